/*
 * Builds a search filter from one criteria row: the constructor loads the NoteTextCriteriaView nib
 * with this object as owner, filling iConditional and iValue, and makeFilter turns their current
 * state into a NoteTextCriteriaFilter.
 */
package com.ralritor.lfe.cocoa.find;

import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSTextField;
import com.ralritor.lfe.batchfilter.CriteriaNodeFilter;
import com.ralritor.lfe.batchfilter.NoteTextCriteriaFilter;

public class NoteTextCriteriaController extends SimpleCriteriaController {
	
	public NSPopUpButton iConditional;
	public NSTextField iValue;
	
	public NoteTextCriteriaController() {
		super("NoteTextCriteriaView");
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
		// The condition is handed over as a zero-based popup position, not a title.
		return new NoteTextCriteriaFilter(iConditional.indexOfSelectedItem(),iValue.stringValue());
	}
}
