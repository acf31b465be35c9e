package com.ralritor.lfe.cocoa.document.tree;

import com.ralritor.lfe.xliff.XliffMiscellany;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeFilter;

/**
 * Specialised smart folder that only displays translated entries.
 * 
 */
public abstract class TranslatedOnlySmartFolder extends
		SmartFolderCocoaTreeElement {

	public TranslatedOnlySmartFolder(Document in_aDocument,
			NodeFilter in_aNodeFilter) {
		super(in_aDocument, in_aNodeFilter);
	}

	/**
	 * Used to add the Translation Status check
	 */
	protected boolean shouldIncludeTransUnit(Element currentElement) {
		// The node filter is consulted only for units already translated; untranslated units are
		// rejected outright.
		boolean translated = false;
		if (XliffMiscellany.isTransUnitTranslated(currentElement)) {
			translated = super.shouldIncludeTransUnit(currentElement);
		}
		return translated;
	}

}
