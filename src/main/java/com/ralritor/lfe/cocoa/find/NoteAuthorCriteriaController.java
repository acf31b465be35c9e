/*
 * Criteria row that matches on note author: the constructor loads the nib and then fills the combo
 * box with the distinct from attribute values of every note element in the document. makeFilter
 * pairs the selected condition index with the combo box's current text, which may be a listed
 * author or text the user typed.
 */
package com.ralritor.lfe.cocoa.find;

import com.apple.cocoa.application.NSComboBox;
import com.apple.cocoa.application.NSPopUpButton;
import com.ralritor.lfe.batchfilter.CriteriaNodeFilter;
import com.ralritor.lfe.batchfilter.NoteAuthorCriteriaFilter;
import com.ralritor.xml.XMLUtilities;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

public class NoteAuthorCriteriaController extends SimpleCriteriaController {
	
	public NSPopUpButton iConditional;
	public NSComboBox iValue;
	public Document mDocument;

	public NoteAuthorCriteriaController(Document document) {
		super("NoteAuthorCriteriaView");
		mDocument = document;
		// Runs after super has loaded the nib, so iValue is connected by then; the author list
		// reflects the document only as it was at construction.
		updateListOfAuthors(mDocument);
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
		return new NoteAuthorCriteriaFilter(iConditional.indexOfSelectedItem(),iValue.stringValue());
	}
	
	public void updateListOfAuthors(Document document) {
		NodeIterator notes = XMLUtilities.createNamedElementIterator(document,"note");
		iValue.removeAllItems();
		
		Element note;
		Vector authors = new Vector();
		
		while (null != (note = (Element)notes.nextNode())) {
			String author = note.getAttribute("from");
			
				// The vector remembers values already added, so each author appears once, in the
				// order first met in the document.
				if (false == authors.contains(author)) {
					authors.add(author);
					iValue.addItemWithObjectValue(author);
				}
			}
	}
}
