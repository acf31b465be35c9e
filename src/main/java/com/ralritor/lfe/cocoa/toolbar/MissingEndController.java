/*
 * Counts trailing whitespace in source and translation; the inherited check warns when the
 * translation ends with fewer whitespace characters.
 */
package com.ralritor.lfe.cocoa.toolbar;

import com.ralritor.lfe.xliff.tree.TSetXElement;

public class MissingEndController extends MissingCharController{

	protected int getOriginalCount( TSetXElement tSet ){
		String text = tSet.getSourceText();

		return countEndSpaces ( text );
	}

	protected int getTranslationCount( TSetXElement tSet ){
		String text = tSet.getTranslationText();

		return countEndSpaces ( text );
	}

	protected int countEndSpaces ( String text ){
		int stringLength = text.length();
		int count = 0;
		char nextChar;

		// Walks back from the end and stops at the first non-whitespace character; "ab  \n" gives
		// 3, an empty string 0.
		for ( int i = stringLength - 1; i >= 0; i-- ){
			nextChar = text.charAt( i );
			if ( Character.isWhitespace( nextChar )){
				count++;
			} else {
				break;
			}
		}

		return count;
	}
}
