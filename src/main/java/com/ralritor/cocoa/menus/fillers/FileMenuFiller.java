package com.ralritor.cocoa.menus.fillers;

import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.foundation.NSSelector;

import java.io.File;
import java.io.FileFilter;

public class FileMenuFiller extends CocoaMenuFiller {
	public static final String kFNotificationName = "FMenuSelected";
	public static final String kFNotificationDataKey = "File";

	public FileMenuFiller(String selectorName) {
		// The action takes one Object argument, the sending menu item.
		this(new NSSelector(selectorName, new Class[] { Object.class }));
	}
		
	public FileMenuFiller(NSSelector selector) {
		super(false);
		setSelector(selector);
		setNotificationName(kFNotificationName);
		setRepresentedObjectKey(kFNotificationDataKey);
	}
	protected void start(NSMenu menu, File directory, String extension, boolean acceptsFolders) {
		setMenu(menu);
		// A missing directory leaves the menu unfilled, but sortFolders still runs on it.
		if (directory.exists()) {
			FileFilter filter = getFilter(extension, acceptsFolders);
			start(new FileDTVNode(directory, filter));
		}
		
		/* file items are moved before folder items, so that the folders
       end up at the bottom of the menu */
    sortFolders(menu);
	}

    /**
     * Moves file items above submenu items. Whenever a submenu item comes right before a file
     * item, the file moves up one place and the scan restarts. For example, [Dir, A, B] becomes
     * [A, Dir, B] and then [A, B, Dir]. The item count never changes, so n stays valid.
     */
    private void sortFolders(NSMenu menu) {
      // if we changed the order at menu item index i, we have to rescan all elements from 0
      for (int i=0, n=menu.numberOfItems()-1; i<n; i++) {
         if (menu.itemAtIndex(i).hasSubmenu() && (!menu.itemAtIndex(i+1).hasSubmenu())) {
            NSMenuItem item = menu.itemAtIndex(i+1);
            menu.removeItem(item);
            menu.insertItemAtIndex(item, i);
            // -1 so that i++ restarts the scan at 0.
            i = -1;
         }
      }
    }

	protected FileFilter getFilter(String extension, boolean acceptsFolders) {
		return new FileExtensionFilter(extension, acceptsFolders);
	}
} // End of FileMenuFiller Class
