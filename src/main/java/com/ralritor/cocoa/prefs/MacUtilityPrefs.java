/*
 * Extends the shared preference helpers with Mac types. Fonts, rectangles, window frames and
 * colours are each split over several keys, made from a caller's prefix plus a fixed suffix, and
 * each key is read back with the matching part of a default. Plain objects go straight to the
 * MacCPPrefsImpl helper, so the inherited helper must be of that type. One shared instance is made
 * on the first call to sharedPrefs.
 */
package com.ralritor.cocoa.prefs;

import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSDocument;
import com.apple.cocoa.application.NSFont;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSUserDefaults;
import com.ralritor.lfe.prefs.UtilityPrefs;

public class MacUtilityPrefs extends UtilityPrefs {

	// Key constants
	private static final String RED = ".red";
	private static final String GREEN = ".green";
	private static final String BLUE = ".blue";
	private static final String ALPHA = ".alpha";
	public static final String kLastDocumentKey = "LastDocument";

	/**
	 * Created on the first sharedPrefs call and reused afterwards.
	 */
	static MacUtilityPrefs mSingletonPrefs = null;

	public MacUtilityPrefs() {
		super();
	}

	public static MacUtilityPrefs sharedPrefs() {
		if (null == mSingletonPrefs) {
			mSingletonPrefs = new MacUtilityPrefs();
		}
		return mSingletonPrefs;
	}

	protected MacCPPrefsImpl getMacPrefsHelper() {
		// Throws ClassCastException if the inherited helper is not a MacCPPrefsImpl.
		return (MacCPPrefsImpl) super.getPrefsHelper();
	}

	public void setPref(String idKey, NSFont font) {

		setPref(idKey + ".fontname", font.fontName());
		// The point size is truncated to an int, so a 12.5 point font is stored as 12.
		setPref(idKey + ".fontsize", (int) font.pointSize());
	}

	public NSFont getPref(String keyPrefix, NSFont defaultFont) {
		String fontName = getPref(keyPrefix + ".fontname", defaultFont.fontName());
		int fontSize = getPref(keyPrefix + ".fontsize", (int) defaultFont.pointSize());

		NSFont result = NSFont.fontWithNameAndSize(fontName, fontSize);
		// fontWithNameAndSize gives null when no font has the stored name; the default font is
		// then used whole, at its own size.
		if (null == result) {
			System.out.println("Prefs : Couldn't find font '" + fontName + "' at size " + fontSize + " substituting " + defaultFont);
			result = defaultFont;
		}
		return result;
	}

	public void setPref(String idKey, NSWindow window) {

		setPref(idKey + ".frame", window.frame());
	}

	public class WindowPrefsInfo {

		public NSRect mWindowFrame = new NSRect(0, 0, 400, 400);
	}

	public void getPrefsForWindow(String idKey, NSWindow window, WindowPrefsInfo info) {

		NSRect result = null;

		// With nothing stored, the window gets the frame from WindowPrefsInfo: 400 by 400 at the
		// origin.
		result = getPref(idKey + ".frame", info.mWindowFrame);
		window.setFrame(result, false);
	}

	public void rememberLastDocument(NSDocument doc) {

		setPref(kLastDocumentKey, doc.fileName());
	}

	public void setPref(String idKey, NSRect rect) {

		// Each value is truncated to an int, so an x of 10.7 is stored as 10.
		setPref(idKey + ".x", (int) rect.x());
		setPref(idKey + ".y", (int) rect.y());
		setPref(idKey + ".w", (int) rect.width());
		setPref(idKey + ".h", (int) rect.height());

	}

	public NSRect getPref(String idKey, NSRect defaultRect) {

		NSRect result = null;

		// Each edge value is looked up separately, with the matching field of defaultRect as its
		// fallback.
		int x = getPref(idKey + ".x", (int) defaultRect.x());
		int y = getPref(idKey + ".y", (int) defaultRect.y());
		int w = getPref(idKey + ".w", (int) defaultRect.width());
		int h = getPref(idKey + ".h", (int) defaultRect.height());

		result = new NSRect(x, y, w, h);

		if (null == result) {
			result = defaultRect;
		}
		return result;
	}

	public void setObjectForKey(String key, Object obj) {
		getMacPrefsHelper().setObjectForKey(obj, key);

	}

	public Object getObjectForKey(String key, Object defaultobj) {
		Object result = getMacPrefsHelper().getObjectForKey(key);
		if (null == result) {
			// A missing object is saved with the default, so the next call returns it even when
			// passed a different default.
			setObjectForKey(key, defaultobj);
			result = defaultobj;
		}
		return result;
	}

	public NSColor getPref(String keyPrefix, NSColor defaultColor) {

		NSColor result = defaultColor;

		// Each component is read under its own suffixed key, with the default colour's matching
		// component as its fallback.
		result = NSColor.colorWithDeviceRGB(getPref(keyPrefix + RED, defaultColor.redComponent()), getPref(keyPrefix + GREEN, defaultColor.greenComponent()), getPref(keyPrefix + BLUE, defaultColor.blueComponent()), getPref(keyPrefix + ALPHA, defaultColor.alphaComponent()));

		if (null == result) {
			result = defaultColor;
		}

		return result;
	}

	public NSArray getPref(String key, NSArray defaultArray) {

		// TODO : Refactor into a MacCPPrefsImpl method that uses a
		// localised try..catch

		NSArray result = null;

		try {
			// This reads the standard defaults directly, not through the helper. Any exception,
			// such as a stored value that is not an NSArray, leaves the result null, so the
			// default is returned.
			result = (NSArray) NSUserDefaults.standardUserDefaults().objectForKey(key);
		} catch (Exception e) {
		}

		if (null == result) {
			result = defaultArray;
		}

		return result;
	}

	public void setPref(String keyPrefix, NSColor value) {

		setPref(keyPrefix + RED, value.redComponent());
		setPref(keyPrefix + GREEN, value.greenComponent());
		setPref(keyPrefix + BLUE, value.blueComponent());
		setPref(keyPrefix + ALPHA, value.alphaComponent());
	}
}
