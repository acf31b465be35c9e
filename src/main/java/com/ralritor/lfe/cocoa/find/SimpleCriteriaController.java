/*
 * Common base for one criteria row. The constructor loads the named nib with the new object as
 * owner, so iRootView and the subclass outlets are filled before any subclass constructor code
 * after super runs. Subclasses supply description, which toString returns, and makeFilter.
 * textFrom formats popup and text field values for descriptions, and updateList together with the
 * addUniqueListItem hook fills a choice list from a document.
 */
package com.ralritor.lfe.cocoa.find;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSView;
import com.ralritor.lfe.batchfilter.CriteriaNodeFilter;
import com.ralritor.xml.XMLUtilities;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

public abstract class SimpleCriteriaController {
	
	public SimpleCriteriaController(String nibName) {
	    // A failed load is only reported with a printed stack trace; construction goes on and the
	    // outlets stay null.
	    if (false == NSApplication.loadNibNamed(nibName, this)) {
			new Exception("Couldn't load nib "+nibName).printStackTrace();
		}
	}
		
	/**
	 *	Create a description of the settings in this controller
	 */
	public abstract String description();
	
	/**
	 *	Set up the settings in this controller from a string description
	 */
	public abstract void fromString(String str);
	
	public String toString() {
		return description();
	}
	
	public NSView rootView() {
		return iRootView;
	}
	
	public abstract CriteriaNodeFilter makeFilter();
	
	/**
	 * Uses the selected item's title rather than its index, so descriptions read as the user sees
	 * them.
	 */
	String textFrom(NSPopUpButton button) {
		String result = 
			button.itemTitleAtIndex(button.indexOfSelectedItem());
		
		return result;
	}
	
	/**
	 * Wraps the value in double quotes, so abc becomes "abc"; combo boxes also land here because
	 * NSComboBox extends NSTextField.
	 */
	String textFrom(NSTextField field) {
		StringBuffer sb = new StringBuffer();
	
		sb.append("\"");
		sb.append(field.stringValue());
		sb.append("\"");
	
		return sb.toString();
	}
	
	/**
	 * Visits every element named tagName, reads attribName from each and calls addUniqueListItem
	 * once per distinct value, in first-seen order.
	 */
	public void updateList(Document doc, String tagName, String attribName ) {
		NodeIterator units = XMLUtilities.createNamedElementIterator(doc,tagName);
		
		Element unit;
		Vector types = new Vector();
		
		while (null != (unit  = (Element)units.nextNode())) {
			String type = unit.getAttribute(attribName);
			
				if (false == types.contains(type)) {
					types.add(type);
					addUniqueListItem(type);
			}
		}
	}
	
	/**
	 * Default hook; subclasses that call updateList override it to receive each value.
	 */
	public void addUniqueListItem(String type) {
		new Exception("addUniqueListItem should be overridden").printStackTrace();
	}
	
	
	
	/******************************************************************************
	*	
	*				 @@@@@@@@@@@@@@@@@@@@@@ View @@@@@@@@@@@@@@@@@@@@@@
	*
	*******************************************************************************/
    public NSView iRootView;
}
