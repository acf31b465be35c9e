/*
 * Contract for a store of string preferences, where flush persists the changes and may fail with
 * an I/O error.
 */
package com.ralritor.prefs;

import java.io.IOException;

public interface CrossPlatformPrefs {

	void			setPref			(String inName, String inValue)		;
	String			getPref			(String inName, String inDefValue)	;
	String			getPref			(String inName)						;
	void			setPrefsType	(int inFlavour)						;
	void			flush			()				throws IOException	;
}
