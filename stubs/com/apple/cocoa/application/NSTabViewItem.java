// Stand-in for the Cocoa-Java class NSTabViewItem: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

public class NSTabViewItem extends NSObject {
    private Object identifier;
    private String label = "";
    private NSView view;
    private NSTabView tabView;

    public NSTabViewItem() {
    }

    public Object identifier() {
        return identifier;
    }

    public void setIdentifier(Object identifier) {
        this.identifier = identifier;
    }

    public String label() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label != null ? label : "";
    }

    /** The view shown while the item is selected. */
    public NSView view() {
        return view;
    }

    public void setView(NSView view) {
        this.view = view;
    }

    void setTabView(NSTabView tabView) {
        this.tabView = tabView;
    }
}
