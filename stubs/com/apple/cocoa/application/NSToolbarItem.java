// Stand-in for the Cocoa-Java class NSToolbarItem: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

public class NSToolbarItem extends NSObject {
    private final String itemIdentifier;
    private String label = "";
    private String paletteLabel = "";
    private String toolTip;
    private NSView view;
    private NSImage image;
    private Object target;
    private NSSelector action;
    private boolean enabled = true;
    private NSSize minSize;
    private NSSize maxSize;
    private int tag;

    public NSToolbarItem(String itemIdentifier) {
        this.itemIdentifier = itemIdentifier;
    }

    public String itemIdentifier() {
        return itemIdentifier;
    }

    public String label() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label != null ? label : "";
    }

    public void setPaletteLabel(String label) {
        paletteLabel = label != null ? label : "";
    }

    public void setToolTip(String toolTip) {
        this.toolTip = toolTip;
    }

    public NSView view() {
        return view;
    }

    public void setView(NSView view) {
        this.view = view;
    }

    public NSImage image() {
        return image;
    }

    public void setImage(NSImage image) {
        this.image = image;
    }

    public Object target() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    public NSSelector action() {
        return action;
    }

    public void setAction(NSSelector action) {
        this.action = action;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMinSize(NSSize size) {
        minSize = size;
    }

    public void setMaxSize(NSSize size) {
        maxSize = size;
    }

    public int tag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    /**
     * What the toolbar does before showing an image item: the target's validateToolbarItem
     * decides, else the item is enabled when its target implements the action. Items with a view
     * or without target and action are left alone.
     */
    public void validate() {
        // An item without a target is left alone here, whereas Cocoa looks for a validator down
        // the responder chain.
        if (view != null || target == null || action == null) {
            return;
        }
        NSSelector validator = new NSSelector("validateToolbarItem", new Class[] { NSToolbarItem.class });
        if (validator.implementedByObject(target)) {
            setEnabled(((Boolean) validator.invoke(target, new Object[] { this })).booleanValue());
        } else {
            setEnabled(action.implementedByObject(target));
        }
    }
}
