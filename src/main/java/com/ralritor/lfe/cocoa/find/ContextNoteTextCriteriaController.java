/*
 * Builds a search filter from one criteria row: the constructor loads the
 * ContextNoteTextCriteriaView nib with this object as owner, which fills iConditional and iValue,
 * and makeFilter reads their current state into a ContextNoteCriteriaFilter.
 */
package com.ralritor.lfe.cocoa.find;

import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSTextField;
import com.ralritor.lfe.batchfilter.ContextNoteCriteriaFilter;
import com.ralritor.lfe.batchfilter.CriteriaNodeFilter;

public class ContextNoteTextCriteriaController extends SimpleCriteriaController {
	
	public NSPopUpButton iConditional;
	public NSTextField iValue;
	
	public ContextNoteTextCriteriaController() {
		super("ContextNoteTextCriteriaView");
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
		// The condition goes over as the popup's zero-based position, so reordering popup items in
		// the nib changes its meaning.
		return new ContextNoteCriteriaFilter(iConditional.indexOfSelectedItem(),iValue.stringValue());
	}
	
	
}
