/*
 * Criteria row for note priority: condition and value both come from popups, and makeFilter passes
 * the condition index plus a priority number derived from the value popup's position.
 */
package com.ralritor.lfe.cocoa.find;

import com.apple.cocoa.application.NSPopUpButton;
import com.ralritor.lfe.batchfilter.CriteriaNodeFilter;
import com.ralritor.lfe.batchfilter.NotePriorityCriteriaFilter;

import org.w3c.dom.Document;

public class NotePriorityCriteriaController extends SimpleCriteriaController {
	
	public NSPopUpButton iConditional;
	public NSPopUpButton iValue;
	public Document mDocument;

	public NotePriorityCriteriaController() {
		super("NotePriorityCriteriaView");
	}
	
	public String description() {
		StringBuffer sb = new StringBuffer();
			
		sb.append(textFrom(iConditional));
		sb.append(" ");
		sb.append(textFrom(iValue));
		
		return sb.toString();
	}
	
	public void fromString(String str) {
		new Exception("fromString not implemented()").printStackTrace();
	}
	
	
	/**
	 *	@see com.ralritor.lfe.cocoa.find.SimpleCriteriaController#makeFilter()
	 */
	public CriteriaNodeFilter makeFilter() {
	
		
		return new NotePriorityCriteriaFilter(iConditional.indexOfSelectedItem(),requestedPriorityValue());
	}
	
	protected int requestedPriorityValue() {
		// popup items are numbered from 0, priorities from 1
		return iValue.indexOfSelectedItem()+1;
	}
}
