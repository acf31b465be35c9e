/*
 * Builds a search filter from one criteria row: the constructor loads the
 * AlternateTranslationCriteriaView nib with this object as owner, which fills iConditional and
 * iValue, and makeFilter reads their current state into an AlternateTranslationCriteriaFilter.
 */
package com.ralritor.lfe.cocoa.find;

import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSTextField;
import com.ralritor.lfe.batchfilter.AlternateTranslationCriteriaFilter;
import com.ralritor.lfe.batchfilter.CriteriaNodeFilter;

public class AlternateTranslationCriteriaController extends SimpleCriteriaController{
	
	public NSPopUpButton iConditional;
	public NSTextField iValue;
	
	public AlternateTranslationCriteriaController() {
		super("AlternateTranslationCriteriaView");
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
		// The condition is passed as the popup's zero-based position, not its title, so the item
		// order in the nib decides which condition is meant.
		return new AlternateTranslationCriteriaFilter(iConditional.indexOfSelectedItem(),iValue.stringValue());
	}
}
