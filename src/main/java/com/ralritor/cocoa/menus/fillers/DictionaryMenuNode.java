/*
 * Presents a dictionary as a two-level DTVNode tree. The root yields the first entry, and each
 * entry yields the next one by index. The keys are sorted once in the root and the values are
 * gathered in the same order. Both arrays are shared by all nodes, so index i pairs key i with its
 * value.
 */
package com.ralritor.cocoa.menus.fillers;

import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableArray;
import com.ralritor.lfe.cocoa.utils.CocoaUtils;

public class DictionaryMenuNode implements DTVNode {
	NSArray mAllObjects;
	NSArray mAllKeys;
	int mIndex;
	boolean mDisplayKeys;
	boolean mRootNode;
	public DictionaryMenuNode(NSDictionary dictionary, boolean displayKeys) {
		mAllKeys = CocoaUtils.sortArray(dictionary.allKeys());
		NSMutableArray objects = new NSMutableArray();
		for (int i = 0; i < mAllKeys.count(); i++) {
			objects.addObject(dictionary.objectForKey(mAllKeys.objectAtIndex(i)));
		}
		mAllObjects = objects;
		mIndex = 0;
		mDisplayKeys = displayKeys;
		mRootNode = true;
	}
	protected DictionaryMenuNode(NSArray allObjects, NSArray allKeys, int index, boolean displayKeys) {
		mAllObjects = allObjects;
		mAllKeys = allKeys;
		mIndex = index;
		mDisplayKeys = displayKeys;
		mRootNode = false;
	}
	public DTVNode getFirstChild() {
		DTVNode result = null;
		
		// Only the root has children, so entry nodes are leaves; an empty dictionary gives a root
		// with no children.
		if (mRootNode && mAllObjects.count() > 0) {
			result = new DictionaryMenuNode(mAllObjects, mAllKeys, 0, mDisplayKeys);
		}
		return result;
	}
	public DTVNode sibling() {
		DTVNode result = null;

		// With three entries, index 1 yields index 2 and index 2 yields null.
		if (mIndex < (mAllObjects.count() - 1)) {
			result = new DictionaryMenuNode(mAllObjects, mAllKeys, mIndex + 1, mDisplayKeys);
		}
		return result;
	}
	public Object representedObject() {
		return mAllKeys.objectAtIndex(mIndex);
	}
	public String name() {
		// The cast requires the dictionary values, or with displayKeys its keys, to be strings.
		return (String) (mDisplayKeys ? mAllKeys : mAllObjects).objectAtIndex(mIndex);
	}
	public NSImage icon() {
		return null;
	}
} // End of DictionaryMenuNode Class
