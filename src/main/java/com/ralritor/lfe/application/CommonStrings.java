/*
 * Common button and check box titles. Each is localized once, when the class initializes, by
 * passing the English text and a usage description to LocUtils.locString.
 */
package com.ralritor.lfe.application;

import com.ralritor.loc.LocUtils;

// ** CommonStrings *************************************************************

public class CommonStrings
{
	public static final String kOK = LocUtils.locString("OK", "Usually the title of a button");
	
	public static final String kCancel = LocUtils.locString("Cancel", "Usually the title of a button");
	
	public static final String kDontShowAgain = LocUtils.locString("Don't Show Again", "Usually the title of a check box");
	
	public static final String kContinue = LocUtils.locString("Continue", "Usually the title of a button");
}
