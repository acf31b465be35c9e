/*
 * Counts leading whitespace in source and translation; the inherited check warns when the
 * translation starts with fewer whitespace characters.
 */
package com.ralritor.lfe.cocoa.toolbar;

import com.ralritor.lfe.xliff.tree.TSetXElement;

public class MissingStartController extends MissingCharController{

	protected int getOriginalCount( TSetXElement tSet ){
		String text = tSet.getSourceText();

		return countStartSpaces ( text );
	}

	protected int getTranslationCount( TSetXElement tSet ){
		String text = tSet.getTranslationText();

		return countStartSpaces ( text );
	}

	protected int countStartSpaces ( String text ){
		int stringLength = text.length();
		int count = 0;
		char nextChar;

		// Stops at the first non-whitespace character; " \tx" gives 2 and all-whitespace text
		// counts its full length.
		for ( int i = 0; i < stringLength; i++ ){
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
