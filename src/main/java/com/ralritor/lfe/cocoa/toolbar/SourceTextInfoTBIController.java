/*
 * Supplies a translation set's source text to TextInfoTBIController and shows its number of linked
 * elements in a separate field.
 */
package com.ralritor.lfe.cocoa.toolbar;

import com.apple.cocoa.application.NSTextField;
import com.ralritor.lfe.xliff.tree.TSetXElement;

public class SourceTextInfoTBIController extends TextInfoTBIController {

	public	NSTextField					iCopiesCountDisplay;

	protected String getText ( TSetXElement tSet ){
		return tSet.getSourceText();
	}

	/**
		Shows the number of linked copies of the translation set
	 */
	protected void updateExtraInfo( TSetXElement tSet, String originalString ){
		// The count is the size of the list returned by getLinkedElements.
		iCopiesCountDisplay.setIntValue( tSet.getLinkedElements().size() );
	}

}
