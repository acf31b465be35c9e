// Stand-in for the Cocoa-Java class NSText: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

// The settings every text object has; the text itself and the editing live in NSTextView.
public class NSText extends NSView {
    Object delegate;
    boolean editable = true;
    boolean selectable = true;
    private NSColor backgroundColor = NSColor.colorWithCalibratedRGB(1f, 1f, 1f, 1f);
    private NSSize minSize = new NSSize(0f, 0f);
    private NSSize maxSize = new NSSize(Float.MAX_VALUE, Float.MAX_VALUE);
    private boolean verticallyResizable = true;
    private boolean horizontallyResizable;

    public NSText() {
    }

    public NSText(NSRect frame) {
        super(frame);
    }

    // The characters shown; NSTextView answers from its text storage.
    public String string() {
        return "";
    }

    public Object delegate() {
        return delegate;
    }

    public void setDelegate(Object delegate) {
        this.delegate = delegate;
    }

    public void setEditable(boolean flag) {
        editable = flag;
        if (flag) {
            selectable = true;
        }
    }

    public void setSelectable(boolean flag) {
        selectable = flag;
        if (!flag) {
            editable = false;
        }
    }

    public NSColor backgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(NSColor color) {
        backgroundColor = color;
    }

    public NSSize minSize() {
        return minSize;
    }

    public void setMinSize(NSSize size) {
        minSize = size;
    }

    public NSSize maxSize() {
        return maxSize;
    }

    public void setMaxSize(NSSize size) {
        maxSize = size;
    }

    public void setVerticallyResizable(boolean flag) {
        verticallyResizable = flag;
    }

    public void setHorizontallyResizable(boolean flag) {
        horizontallyResizable = flag;
    }
}
