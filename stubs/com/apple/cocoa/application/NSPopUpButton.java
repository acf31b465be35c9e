// Stand-in for the Cocoa-Java class NSPopUpButton: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

/** Items live in the button's menu; the value is the index of the selected item. */
public class NSPopUpButton extends NSButton {
    private NSMenuItem selectedItem;
    private boolean selectionCleared;

    public NSPopUpButton() {
        this(new NSRect(0, 0, 0, 0), false);
    }

    public NSPopUpButton(NSRect frame, boolean pullsDown) {
        super(frame);
        setMenu(new NSMenu());
    }

    public int numberOfItems() {
        return menu().numberOfItems();
    }

    public NSMenuItem itemAtIndex(int index) {
        return menu().itemAtIndex(index);
    }

    public String itemTitleAtIndex(int index) {
        return menu().itemAtIndex(index).title();
    }

    public int indexOfItemWithTitle(String title) {
        return menu().indexOfItemWithTitle(title);
    }

    public int indexOfItemWithRepresentedObject(Object object) {
        return menu().indexOfItemWithRepresentedObject(object);
    }

    /**
     * The chosen item; when none was chosen or it has left the menu, the first item (unless the
     * selection was cleared).
     */
    public NSMenuItem selectedItem() {
        if (selectedItem != null && menu().indexOfItem(selectedItem) >= 0) {
            return selectedItem;
        }
        return selectionCleared || numberOfItems() == 0 ? null : itemAtIndex(0);
    }

    public int indexOfSelectedItem() {
        NSMenuItem item = selectedItem();
        return item != null ? menu().indexOfItem(item) : -1;
    }

    /** An index of -1 clears the selection. */
    public void selectItemAtIndex(int index) {
        selectItem(index < 0 ? null : itemAtIndex(index));
    }

    public void selectItem(NSMenuItem item) {
        selectedItem = item;
        selectionCleared = item == null;
    }

    public Object objectValue() {
        return Integer.valueOf(indexOfSelectedItem());
    }

    public void setObjectValue(Object value) {
        selectItemAtIndex((int) NSCell.doubleOf(value));
    }
}
