/*
 * Points the properties-based preference store at a plist file in the user's Preferences folder,
 * expanding the tilde to the home directory.
 */
package com.ralritor.cocoa.prefs;

import com.apple.cocoa.foundation.NSPathUtilities;
import com.ralritor.prefs.JavaPrefsPropertiesImpl;

class MacJavaPrefsPropertiesImpl extends JavaPrefsPropertiesImpl {

	public MacJavaPrefsPropertiesImpl() {
		super(NSPathUtilities.stringByExpandingTildeInPath("~/Library/Preferences/xed.plist"));
	}
}
