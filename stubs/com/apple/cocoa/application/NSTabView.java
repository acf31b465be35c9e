// Stand-in for the Cocoa-Java class NSTabView: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds tab items; the selected item's view is the tab view's subview. Selecting asks the
 * delegate (tabViewShouldSelectTabViewItem) and tells it before and after
 * (tabViewWillSelectTabViewItem, tabViewDidSelectTabViewItem), each only if implemented.
 */
public class NSTabView extends NSView {
    private static final Class[] DELEGATE_ARGS = { NSTabView.class, NSTabViewItem.class };

    private final List<NSTabViewItem> items = new ArrayList<>();
    private NSTabViewItem selectedItem;
    private Object delegate;

    public NSTabView() {
        this(new NSRect(0, 0, 0, 0));
    }

    public NSTabView(NSRect frame) {
        super(frame);
    }

    public Object delegate() {
        return delegate;
    }

    public void setDelegate(Object delegate) {
        this.delegate = delegate;
    }

    /** The first item added becomes the selected one. */
    public void addTabViewItem(NSTabViewItem item) {
        items.add(item);
        item.setTabView(this);
        if (selectedItem == null) {
            showItem(item);
        }
    }

    public int indexOfTabViewItemWithIdentifier(Object identifier) {
        for (int i = 0; i < items.size(); i++) {
            if (identifier != null && identifier.equals(items.get(i).identifier())) {
                return i;
            }
        }
        return -1;
    }

    public NSTabViewItem selectedTabViewItem() {
        return selectedItem;
    }

    public void selectTabViewItemAtIndex(int index) {
        selectTabViewItem(items.get(index));
    }

    /** As in Cocoa, an identifier no item has is an error. */
    public void selectTabViewItemWithIdentifier(Object identifier) {
        int index = indexOfTabViewItemWithIdentifier(identifier);
        if (index < 0) {
            throw new IndexOutOfBoundsException("No tab view item with identifier " + identifier);
        }
        selectTabViewItemAtIndex(index);
    }

    public void selectTabViewItem(NSTabViewItem item) {
        if (item == selectedItem) {
            return;
        }
        NSSelector should = new NSSelector("tabViewShouldSelectTabViewItem", DELEGATE_ARGS);
        if (delegate != null && should.implementedByObject(delegate)
                && !((Boolean) should.invoke(delegate, new Object[] { this, item }))) {
            return;
        }
        sendIfImplemented(delegate, "tabViewWillSelectTabViewItem", DELEGATE_ARGS, new Object[] { this, item });
        showItem(item);
        sendIfImplemented(delegate, "tabViewDidSelectTabViewItem", DELEGATE_ARGS, new Object[] { this, item });
    }

    private void showItem(NSTabViewItem item) {
        if (selectedItem != null && selectedItem.view() != null && selectedItem.view().superview() == this) {
            selectedItem.view().removeFromSuperview();
        }
        selectedItem = item;
        if (item.view() != null) {
            addSubview(item.view());
        }
    }
}
