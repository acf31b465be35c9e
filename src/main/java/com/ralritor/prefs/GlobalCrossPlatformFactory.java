/*
 * Static factory methods that return a new preferences object and a new localisation utility
 * object on each call.
 */
package com.ralritor.prefs;

import com.ralritor.cocoa.prefs.MacCPPrefsImpl;
import com.ralritor.cocoa.utils.MacLocUtils;
import com.ralritor.loc.LocUtilsBridgeInterface;

//
// Creates the platform-specific implementations; currently always the Cocoa ones.
//

public class GlobalCrossPlatformFactory {

	/**
	 * Flavour codes; getCurrentFlavour returns kCocoa.
	 */
	public static int kCocoa=1;
	public static int kPureJava=2;

	public static CrossPlatformPrefs createPrefsObject () {

		return new MacCPPrefsImpl ();
	}

	public int getCurrentFlavour () { return kCocoa; }

	public static LocUtilsBridgeInterface createLocUtils () {

		return new MacLocUtils ();
	}
}
