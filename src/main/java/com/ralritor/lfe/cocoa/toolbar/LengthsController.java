/*
 * Counts the full lengths of source and translation, so the inherited warning shows when the
 * translation is shorter.
 */
package com.ralritor.lfe.cocoa.toolbar;

import com.ralritor.lfe.xliff.tree.TSetXElement;

public class LengthsController extends MissingCharController {

	protected int getOriginalCount( TSetXElement tSet ){
		return tSet.getSourceText().length();
	}

	protected int getTranslationCount( TSetXElement tSet ){
		return tSet.getTranslationText().length();
	}

}
