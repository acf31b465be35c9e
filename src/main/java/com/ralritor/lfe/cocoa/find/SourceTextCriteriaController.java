/*
 * Provides the source-text criteria sub-view, which the superclass loads from the
 * SourceTextCriteriaView nib, and turns its comparison popup and text field into a filter.
 */
package com.ralritor.lfe.cocoa.find;

import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSTextField;
import com.ralritor.lfe.batchfilter.CriteriaNodeFilter;
import com.ralritor.lfe.batchfilter.SourceTextCriteriaFilter;

public class SourceTextCriteriaController extends SimpleCriteriaController {

	public NSPopUpButton iConditional;
	public NSTextField iValue;


	public SourceTextCriteriaController() {
		super("SourceTextCriteriaView");
	}

	public String description() {
		// This text follows the popup title in the row's toString.
		return textFrom(iConditional) + " " + textFrom(iValue);
	}

	public void fromString(String from) {
		// we never have to be able to parse this right now.
		(new Exception("fromString not implemented()")).printStackTrace(); 
	}

	public CriteriaNodeFilter makeFilter() {
		// Passes the selected index of the comparison popup rather than its title, so the order of
		// popup items is what the filter receives.
		return new SourceTextCriteriaFilter(
				iConditional.indexOfSelectedItem(),
				iValue.stringValue()
		);
	}

}
