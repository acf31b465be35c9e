/*
 * Reads a property-list file, such as a strings file, into an NSDictionary and hands it to
 * DictionaryMenuFiller.fill, so the menu gets one item per entry, sorted by key. The two-argument
 * fill shows the values as titles and sets no action selector.
 */
package com.ralritor.cocoa.menus.fillers;

import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.foundation.NSData;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSPropertyListSerialization;
import com.apple.cocoa.foundation.NSSelector;

import java.io.File;

public class StringsFileMenuFiller extends DictionaryMenuFiller {
	public StringsFileMenuFiller() {
		(new Exception("Don't use this constructor")).printStackTrace();
	}
	public static void fill(NSMenu menu, File file, boolean displayKeys, NSSelector selector) {
		DictionaryMenuFiller.fill(menu, (NSDictionary) NSPropertyListSerialization.propertyListFromData(new NSData(file), 0, new int[] { 1, 2 },  new String[] { "this is" , "crappy!" }), displayKeys, selector); 
	} 
	public static void fill(NSMenu menu, File file) {
		fill(menu, file, false, null);
	}
} // End of StringsFileMenuFiller Class
