/*
 * Fills a menu with one flat level of items from an NSDictionary, sorted by key. The keys are the
 * represented objects, and the titles are either the keys or the values. All the work happens in
 * the constructor that fill calls; the instance is not kept.
 */
package com.ralritor.cocoa.menus.fillers;

import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSSelector;

public class DictionaryMenuFiller extends CocoaMenuFiller {
	public DictionaryMenuFiller() {
		System.err.println("use the static method fill() instead of the constructor");
	}
	public static void fill(NSMenu menu, NSDictionary dictionary, boolean displayKeys, NSSelector selector) {
		new DictionaryMenuFiller(menu, dictionary, displayKeys, selector);
	}
	protected DictionaryMenuFiller(NSMenu menu, NSDictionary dictionary, boolean displayKeys, NSSelector selector) {
		super(false);
      setMenu(menu);
		setSelector(selector);
		// Whether the dictionary keys are displayed follows the caller's displayKeys flag.
		start(new DictionaryMenuNode(dictionary, displayKeys));
	}
} // End of DictionaryMenuFiller Class
