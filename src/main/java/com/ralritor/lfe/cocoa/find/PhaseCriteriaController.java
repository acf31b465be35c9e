/*
 * Criteria row for target phase: the constructor loads the nib and then fills the combo box with
 * each distinct phase-name attribute found on target elements of the document. The filling runs
 * through the shared updateList loop in SimpleCriteriaController, which calls back
 * addUniqueListItem for every new value.
 */
package com.ralritor.lfe.cocoa.find;

import com.apple.cocoa.application.NSComboBox;
import com.apple.cocoa.application.NSPopUpButton;
import com.ralritor.lfe.batchfilter.CriteriaNodeFilter;
import com.ralritor.lfe.batchfilter.PhaseCriteriaFilter;

import org.w3c.dom.Document;

public class PhaseCriteriaController extends SimpleCriteriaController {
	
	public NSPopUpButton iConditional;
	public NSComboBox iValue;
	public Document mDocument;

	public PhaseCriteriaController(Document document) {
		super("PhaseCriteriaView");
		mDocument = document;
		updateListOfPhases(mDocument);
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
		return new PhaseCriteriaFilter(iConditional.indexOfSelectedItem(),iValue.stringValue());
	}
	
	
	public void updateListOfPhases(Document doc) {
		// With a null document the combo box keeps whatever items the nib gave it.
		if (doc != null) {
			iValue.removeAllItems();
			
			updateList(doc,"target","phase-name");
		}
	}
	
	public void addUniqueListItem(String each) {
		// Overrides the base hook, which only prints a stack trace, so values from updateList
		// reach the combo box.
		iValue.addItemWithObjectValue(each);
	}
	
}
