/*
 * Counts configured special characters in source and translation; the inherited check warns when
 * the translation contains fewer.
 */
package com.ralritor.lfe.cocoa.toolbar;

import com.ralritor.lfe.prefs.UtilityPrefs;
import com.ralritor.lfe.xliff.tree.TSetXElement;

public class MissingSpecialsController extends MissingCharController{
	/**
	 * Read once from the General.SpecialCharacters preference when the class loads, with this
	 * literal as default; later preference changes are not picked up.
	 */
	protected final static String		mSpecialChars =
									UtilityPrefs.userPrefs().getPref(
										"General.SpecialCharacters",
										"@%^&*()_+#\u00a7\u00b6" );

	protected int getOriginalCount( TSetXElement tSet ){
		String text = tSet.getSourceText();

		return countSpecialChars ( text );
	}

	protected int getTranslationCount( TSetXElement tSet ){
		String text = tSet.getTranslationText();

		return countSpecialChars ( text );
	}

	
	protected int countSpecialChars( String text ){
		int stringLength = text.length();
		int count = 0;
		char nextChar;

		// Every character is tested and repeats count each time; with the default set "(a)#" gives
		// 3.
		for ( int i = stringLength - 1; i >= 0; i-- ){
			nextChar = text.charAt( i );
			if ( -1 != mSpecialChars.indexOf( nextChar ) ){
				count++;
			} 
		}

		return count;

	}
}
