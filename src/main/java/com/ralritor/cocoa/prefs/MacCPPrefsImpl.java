/*
 * Stores string and object preferences in the user's standard NSUserDefaults for the
 * CrossPlatformPrefs interface. Values are held by the defaults object and are written out only
 * when flush is called.
 */
package com.ralritor.cocoa.prefs;

import com.apple.cocoa.foundation.NSUserDefaults;
import com.ralritor.prefs.CrossPlatformPrefs;

import java.io.IOException;

public class MacCPPrefsImpl implements CrossPlatformPrefs {

	NSUserDefaults mDefaults;

	public MacCPPrefsImpl() {
		mDefaults = NSUserDefaults.standardUserDefaults();
	}

	public String getPref(String id) {
		String result = null;
		Object obj = mDefaults.objectForKey(id);
		if (null != obj) {
			// The cast throws ClassCastException if a non-string object was stored under this key,
			// for example through setObjectForKey.
			result = (String) obj;
		}
		return result;
	}

	public void setPref(String id, String value) {
		mDefaults.setObjectForKey(value, id);
	}

	public String getPref(String id, String defaultvalue) {
		String result = getPref(id);
		if (result == null) {
			// A missing key is saved with the default, so later reads find it without a default.
			setPref(id, defaultvalue);
			result = defaultvalue;
		}
		return result;
	}

	public void setPrefsType(int o) {
		System.err.println("setPrefsType is not implemented in MacCPPrefsImpl");
	}

	public void setObjectForKey(Object id, String key) {
		mDefaults.setObjectForKey(id, key);
	}

	public Object getObjectForKey(String key) {
		return mDefaults.objectForKey(key);
	}

	public void flush() throws IOException {
		// synchronize returns false when the defaults could not be saved, and that is reported as
		// an IOException.
		if (false == mDefaults.synchronize()) { throw new IOException("Failed to sync prefs to disc"); }
	}

}
