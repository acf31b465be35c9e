// Stand-in for the Cocoa-Java class NSMenuItem: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

/**
 * Each setter only stores its value, so changing an item redraws nothing. The menu field is kept
 * by NSMenu when the item is added or removed, and it is passed on as the submenu's supermenu.
 */
public class NSMenuItem extends NSObject {
    private String title = "";
    private NSSelector action;
    private String keyEquivalent = "";
    private Object target;
    private int tag;
    private int state = NSCell.OffState;
    private boolean enabled = true;
    private boolean separator;
    private NSImage image;
    private NSMenu submenu;
    private Object representedObject;
    private NSMenu menu;

    public NSMenuItem() {
    }

    public NSMenuItem(String title, NSSelector action, String keyEquivalent) {
        setTitle(title);
        this.action = action;
        setKeyEquivalent(keyEquivalent);
    }

    /** A new separator item each time; a separator is never enabled and has no action. */
    public static NSMenuItem separatorItem() {
        NSMenuItem item = new NSMenuItem();
        item.separator = true;
        item.enabled = false;
        return item;
    }

    public boolean isSeparatorItem() {
        return separator;
    }

    public String title() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title != null ? title : "";
    }

    public NSSelector action() {
        return action;
    }

    public void setAction(NSSelector action) {
        this.action = action;
    }

    public Object target() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    public String keyEquivalent() {
        return keyEquivalent;
    }

    public void setKeyEquivalent(String key) {
        keyEquivalent = key != null ? key : "";
    }

    public int tag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int state() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public NSImage image() {
        return image;
    }

    public void setImage(NSImage image) {
        this.image = image;
    }

    public Object representedObject() {
        return representedObject;
    }

    public void setRepresentedObject(Object object) {
        representedObject = object;
    }

    public boolean hasSubmenu() {
        return submenu != null;
    }

    public NSMenu submenu() {
        return submenu;
    }

    /**
     * Here a new submenu only gets the item's menu as its supermenu. Cocoa also sets the item's
     * action to submenuAction:, which this stub leaves as it was.
     */
    public void setSubmenu(NSMenu submenu) {
        if (this.submenu != null) {
            this.submenu.setSupermenu(null);
        }
        this.submenu = submenu;
        if (submenu != null) {
            submenu.setSupermenu(menu);
        }
    }

    /** The menu the item is in, null while it is in none. */
    public NSMenu menu() {
        return menu;
    }

    void setMenu(NSMenu menu) {
        this.menu = menu;
        if (submenu != null) {
            submenu.setSupermenu(menu);
        }
    }

    public String toString() {
        return separator ? "NSMenuItem(separator)" : "NSMenuItem(" + title + ", tag " + tag + ")";
    }
}
