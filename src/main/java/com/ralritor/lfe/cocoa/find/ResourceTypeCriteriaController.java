/*
 * Criteria row for resource type: the constructor loads the nib, then fills the combo box with
 * each distinct restype attribute found on trans-unit elements of the document, using the
 * inherited updateList loop, which calls back addUniqueListItem for every new value; makeFilter
 * pairs the condition index with the combo box text.
 */
package com.ralritor.lfe.cocoa.find;

import com.apple.cocoa.application.NSComboBox;
import com.apple.cocoa.application.NSPopUpButton;
import com.ralritor.lfe.batchfilter.CriteriaNodeFilter;
import com.ralritor.lfe.batchfilter.ResourceTypeCriteriaFilter;

import org.w3c.dom.Document;

public class ResourceTypeCriteriaController extends SimpleCriteriaController {
	
	public NSPopUpButton iConditional;
	public NSComboBox iValue;
	public Document mDocument;

	public ResourceTypeCriteriaController(Document document) {
		super("ResourceTypeCriteriaView");
		mDocument = document;
		updateListOfResourceTypes(mDocument);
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
		return new ResourceTypeCriteriaFilter(iConditional.indexOfSelectedItem(),iValue.stringValue());
	}
	
	
	public void updateListOfResourceTypes(Document doc) {
		// A null document leaves the combo box as the nib set it up.
		if (doc != null) {
			iValue.removeAllItems();
			
			updateList(doc,"trans-unit","restype");
		}
	}
	
	public void addUniqueListItem(String each) {
		// Receives each distinct value from updateList; without this override the base hook would
		// only print a stack trace.
		iValue.addItemWithObjectValue(each);
	}
	
}
