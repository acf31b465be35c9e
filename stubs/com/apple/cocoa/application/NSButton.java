// Stand-in for the Cocoa-Java class NSButton: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

/** A button's value is its state (OnState 1, OffState 0, MixedState -1); the title is apart. */
public class NSButton extends NSControl {
    private String title = "";
    private String keyEquivalent = "";

    public NSButton() {
        this(new NSRect(0, 0, 0, 0));
    }

    public NSButton(NSRect frame) {
        super(frame);
    }

    public String title() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title != null ? title : "";
    }

    public int state() {
        return cell().state();
    }

    public void setState(int state) {
        cell().setState(state);
    }

    public Object objectValue() {
        return Integer.valueOf(state());
    }

    public void setObjectValue(Object value) {
        setState((int) NSCell.doubleOf(value));
    }

    public String keyEquivalent() {
        return keyEquivalent;
    }

    public void setKeyEquivalent(String key) {
        keyEquivalent = key != null ? key : "";
    }
}
