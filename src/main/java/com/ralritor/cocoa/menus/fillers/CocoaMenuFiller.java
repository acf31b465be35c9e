/*
 * Builds NSMenu items from a DTVNode tree that DifferentTreeView walks. Each node becomes an item
 * titled by getName, with the node's icon, its represented object and the configured selector as
 * action. Top-level nodes go into the menu passed to setMenu, which must be set before start; a
 * child goes into its parent item's submenu. Subclasses change titles or icons by overriding
 * getName and getIcon.
 */
package com.ralritor.cocoa.menus.fillers;

import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.foundation.NSSelector;

public class CocoaMenuFiller extends DifferentTreeView {
	public static final String kCMFRepresentedObjectKey = "representedObject";
	public static final String kCMFItemSelectedNotificationName = "CMenuFillerItemSelected";
	protected NSMenu mMenu;
	protected String mNotificationName = kCMFItemSelectedNotificationName ;
	protected String mRepresentedObjectKey = kCMFRepresentedObjectKey;
	NSSelector mMenuItemSelector = null;

    protected CocoaMenuFiller() {
		(new Exception("Don't use CocoaMenuFiller constructor")).printStackTrace();
	}
	public CocoaMenuFiller(boolean recursion) {
		super(recursion);
	}
	public void setMenu(NSMenu menu) {
		mMenu = menu;
	}
   public void setSelector(NSSelector selector) {
      mMenuItemSelector = selector;
   }    
	public void setRepresentedObjectKey(String theRepresentedObjectKey) {
		mRepresentedObjectKey = theRepresentedObjectKey;
	}
   public void setNotificationName(String theName) {
      mNotificationName = theName;
   }
	protected Object addNode(DTVNode node, DTVNode parent, Object itemObject) {
		NSMenuItem item = null;
		// A null item object means there is no parent item, so the node goes in the top menu;
		// otherwise itemObject is the NSMenuItem returned for the parent.
		if (null == itemObject) {
			item = addMenuItem(mMenu, node);
		} else {
			item = addSubmenuItem((NSMenuItem) itemObject, node);
		}
		
		return item;
	}
	protected NSMenuItem addMenuItem(NSMenu menu, DTVNode node) {
		NSMenuItem item = new NSMenuItem(getName(node), getMenuSelectionSelector(), "");
		
		NSImage image = getIcon(node);
		if (null != image) {
			item.setImage(image);
		}
		item.setRepresentedObject(node.representedObject());
		menu.addItem(item);
		
		return item;
	}
	protected NSSelector getMenuSelectionSelector() {
		return mMenuItemSelector;
   }
	protected NSMenuItem addSubmenuItem(NSMenuItem parent, DTVNode node) {
		NSMenu menu;
		// Reusing an existing submenu keeps all children of one item together instead of replacing
		// the submenu for each child.
		if (parent.hasSubmenu()) {
			menu = parent.submenu();
		} else {
			menu = new NSMenu();
			parent.setSubmenu(menu);
		}
		
		return addMenuItem(menu, node);
	}
	protected String getName(DTVNode node) {
		return node.name();
	}
	public NSImage getIcon(DTVNode node) {
		return node.icon();
	}
}
