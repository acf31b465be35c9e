// Stand-in for the Cocoa-Java class NSMenu: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NSMenu extends NSObject {
    private String title = "";
    private final List<NSMenuItem> items = new ArrayList<>();
    private NSMenu supermenu;

    public NSMenu() {
    }

    public String title() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title != null ? title : "";
    }

    public void setSupermenu(NSMenu menu) {
        supermenu = menu;
    }

    public void addItem(NSMenuItem item) {
        insertItemAtIndex(item, items.size());
    }

    /** As in Cocoa, an item can be in one menu only: remove it from the other menu first. */
    public void insertItemAtIndex(NSMenuItem item, int index) {
        if (item.menu() != null) {
            throw new IllegalArgumentException("Item to be inserted into menu already is in another menu: " + item);
        }
        if (index < 0 || index > items.size()) {
            throw new IndexOutOfBoundsException("Menu index " + index + " beyond " + items.size());
        }
        items.add(index, item);
        item.setMenu(this);
    }

    public void removeItem(NSMenuItem item) {
        int index = indexOfItem(item);
        if (index >= 0) {
            removeItemAtIndex(index);
        }
    }

    public void removeItemAtIndex(int index) {
        items.remove(index).setMenu(null);
    }

    public int numberOfItems() {
        return items.size();
    }

    public NSMenuItem itemAtIndex(int index) {
        return items.get(index);
    }

    /** Looks in this menu only, not in submenus. */
    public NSMenuItem itemWithTag(int tag) {
        int index = indexOfItemWithTag(tag);
        return index >= 0 ? items.get(index) : null;
    }

    public NSMenuItem itemWithTitle(String title) {
        int index = indexOfItemWithTitle(title);
        return index >= 0 ? items.get(index) : null;
    }

    public int indexOfItem(NSMenuItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfItemWithTag(int tag) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).tag() == tag) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfItemWithTitle(String title) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).title().equals(title)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfItemWithRepresentedObject(Object object) {
        for (int i = 0; i < items.size(); i++) {
            if (Objects.equals(items.get(i).representedObject(), object)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * What choosing the item does: a disabled item or one without an action does nothing; the
     * action goes to the item's target, or with no target down the responder chain.
     */
    public void performActionForItemAtIndex(int index) {
        NSMenuItem item = itemAtIndex(index);
        if (!item.isEnabled() || item.action() == null) {
            return;
        }
        NSApplication.sharedApplication().sendActionToTargetFrom(item.action(), item.target(), item);
    }

    /**
     * The menu pops up until the user chooses: its items are printed, and the answer line names
     * one by index or title (an empty line or the end of input dismisses the menu).
     */
    public static void popUpContextMenu(NSMenu menu, NSEvent event, NSView view) {
        NSApplication.say("Menu:");
        for (int i = 0; i < menu.numberOfItems(); i++) {
            NSMenuItem item = menu.itemAtIndex(i);
            if (!item.isSeparatorItem()) {
                NSApplication.say("  " + i + " " + item.title() + (item.isEnabled() ? "" : " (disabled)"));
            }
        }
        String answer = NSApplication.readAnswerLine();
        if (answer == null || answer.trim().isEmpty()) {
            return;
        }
        answer = answer.trim();
        int index = menu.indexOfItemWithTitle(answer);
        if (index < 0) {
            try {
                index = Integer.parseInt(answer);
            } catch (NumberFormatException e) {
                index = -1;
            }
        }
        if (index >= 0 && index < menu.numberOfItems()) {
            menu.performActionForItemAtIndex(index);
        }
    }
}
