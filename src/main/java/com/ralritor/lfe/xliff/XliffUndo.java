package com.ralritor.lfe.xliff;

import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.lfe.xliff.tree.XliffElementFactory;

import org.w3c.dom.Element;

public class XliffUndo {
	
	protected void undoNoteAdded(Element note) {
		// Has to remove the element it put in the addNote() method. For the
		// moment, this is an associated note.
		TSetXElement element =
			(TSetXElement) XliffElementFactory.createElement((Element) note.getParentNode());
		element.removeNote(note);
	}
	
	/**
	 * from is the note to put back; element is the TSet element that should own it again.
	 */
	protected Element undoNoteRemoved(Element from,
									  Element element) {
		// Has to re-add the note we just removed.
		TSetXElement tSetElement =
			(TSetXElement) XliffElementFactory.createElement(element);
		
		return tSetElement.addNote(from);
	}
	
	protected void undoTranslationSet(Element element,
									  String theOldTranslation) {
		new TSetXElement(element)
			.setTranslation(theOldTranslation);
	}
}
