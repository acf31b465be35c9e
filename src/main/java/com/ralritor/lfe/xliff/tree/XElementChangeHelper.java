/*
 * Callbacks the wrappers fire after changing the DOM. Note the argument orders: translationChanged
 * takes (new, old) while translationStateChanged takes (old, new).
 */
package com.ralritor.lfe.xliff.tree;

import org.w3c.dom.Element;

public interface XElementChangeHelper
{	
	
	void noteAdded(Element note);
	void noteChanged(Element note, String oldContent, String newContent);
	void notePriorityChanged(Element note, int oldPriority, int newPriority);
	void noteRemoved(Element note);

	void translationChanged(String newTranslation, String oldTranslation);
	void inlineElementsChanged();
	void warningAdded(Element note);
	void warningRemoved(Element note);
	void translationStateChanged(String oldState, String newState);	
}
