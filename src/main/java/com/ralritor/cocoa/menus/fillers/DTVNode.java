package com.ralritor.cocoa.menus.fillers;

import com.apple.cocoa.application.NSImage;

/**
 * Tree walked by DifferentTreeView: the first child, then the chain of siblings until null.
 */
public interface DTVNode {
	Object representedObject();
	String name();
	NSImage icon();
	DTVNode getFirstChild();
	DTVNode sibling(); // no more siblings => returns null
} // End of DTVNode Interface
