/*
 * Provides the translation-text criteria sub-view, which the superclass loads from the
 * TranslationCriteriaView nib, and builds a filter from its comparison popup and value field.
 */
package com.ralritor.lfe.cocoa.find;

import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSTextField;
import com.ralritor.lfe.batchfilter.CriteriaNodeFilter;
import com.ralritor.lfe.batchfilter.TranslationTextCriteriaFilter;

public class TranslationCriteriaController extends SimpleCriteriaController {

	public NSPopUpButton iConditional;
	public NSTextField iValue;


	public TranslationCriteriaController() {
		super("TranslationCriteriaView");
	}

	public String description() {
		// Used by the owning row's toString after the criteria title.
		return textFrom(iConditional) + " " + textFrom(iValue);
	}

	public void fromString(String from) {
		// we never have to be able to parse this right now.
		(new Exception("fromString not implemented()")).printStackTrace(); 
	}

	public CriteriaNodeFilter makeFilter() {
		// The comparison reaches the filter as a popup index, so reordering the popup's items
		// changes which comparison each index means.
		return new TranslationTextCriteriaFilter(
				iConditional.indexOfSelectedItem(),
				iValue.stringValue()
		);
	}

}
