// Stand-in for the Cocoa-Java class NSToolbar: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

import java.util.ArrayList;
import java.util.List;

/**
 * The items are made when first needed: the delegate's toolbarDefaultItemIdentifiers, each made
 * by the delegate's toolbarItemForItemIdentifier, except Cocoa's standard items (separator,
 * spaces, print) which the toolbar makes itself. An identifier the delegate answers null for is
 * left out.
 */
public class NSToolbar extends NSObject {
    public static final int DisplayModeDefault = 0;

    private final String identifier;
    private Object delegate;
    private boolean allowsUserCustomization;
    private boolean autosavesConfiguration;
    private int displayMode = DisplayModeDefault;
    private List<NSToolbarItem> items;

    public NSToolbar(String identifier) {
        this.identifier = identifier;
    }

    public String identifier() {
        return identifier;
    }

    public Object delegate() {
        return delegate;
    }

    public void setDelegate(Object delegate) {
        this.delegate = delegate;
    }

    public void setAllowsUserCustomization(boolean flag) {
        allowsUserCustomization = flag;
    }

    public void setAutosavesConfiguration(boolean flag) {
        autosavesConfiguration = flag;
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    public NSArray items() {
        return new NSArray(itemList().toArray());
    }

    /** Validates each item, as Cocoa does when the window updates. */
    public void validateVisibleItems() {
        for (NSToolbarItem item : itemList()) {
            item.validate();
        }
    }

    /** What the user's customization does: the delegate makes the item, put in at index. */
    public void insertItemWithItemIdentifierAtIndex(String itemIdentifier, int index) {
        NSToolbarItem item = makeItem(itemIdentifier);
        if (item != null) {
            List<NSToolbarItem> list = itemList();
            list.add(Math.max(0, Math.min(index, list.size())), item);
        }
    }

    /**
     * Stand-in only, for the driver: a click on the item with that identifier. Validated first, as
     * Cocoa keeps it; a disabled item does nothing, an enabled one sends its action to its target
     * (or down the responder chain when it has none).
     */
    public void clickItem(String itemIdentifier) {
        for (NSToolbarItem item : new ArrayList<>(itemList())) {
            if (item.itemIdentifier().equals(itemIdentifier)) {
                item.validate();
                if (!item.isEnabled()) {
                    NSApplication.say("toolbar item disabled: " + item.label());
                } else if (item.action() != null) {
                    NSApplication.sharedApplication().sendActionToTargetFrom(item.action(), item.target(), item);
                }
                return;
            }
        }
        NSApplication.say("no toolbar item " + itemIdentifier);
    }

    private synchronized List<NSToolbarItem> itemList() {
        if (items == null) {
            items = new ArrayList<>();
            NSSelector defaults = new NSSelector("toolbarDefaultItemIdentifiers", new Class[] { NSToolbar.class });
            if (delegate != null && defaults.implementedByObject(delegate)) {
                NSArray identifiers = (NSArray) defaults.invoke(delegate, new Object[] { this });
                for (int i = 0; i < identifiers.count(); i++) {
                    NSToolbarItem item = makeItem((String) identifiers.objectAtIndex(i));
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }

    private NSToolbarItem makeItem(String itemIdentifier) {
        NSToolbarItem item = standardItem(itemIdentifier);
        if (item != null) {
            return item;
        }
        NSSelector make = new NSSelector("toolbarItemForItemIdentifier",
            new Class[] { NSToolbar.class, String.class, Boolean.TYPE });
        if (!make.implementedByObject(delegate)) {
            return null;
        }
        return (NSToolbarItem) make.invoke(delegate, new Object[] { this, itemIdentifier, Boolean.TRUE });
    }

    private static NSToolbarItem standardItem(String itemIdentifier) {
        String label;
        switch (itemIdentifier) {
            case "NSToolbarSeparatorItem":
                label = "Separator";
                break;
            case "NSToolbarSpaceItem":
                label = "Space";
                break;
            case "NSToolbarFlexibleSpaceItem":
                label = "Flexible Space";
                break;
            case "NSToolbarPrintItem":
                label = "Print";
                break;
            default:
                return null;
        }
        NSToolbarItem item = new NSToolbarItem(itemIdentifier);
        item.setPaletteLabel(label);
        if (itemIdentifier.equals("NSToolbarPrintItem")) {
            item.setLabel(label);
            item.setAction(new NSSelector("printDocument", new Class[] { Object.class }));
        }
        return item;
    }
}
