// Stand-in for the Cocoa-Java class NSColorWell: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

public class NSColorWell extends NSControl {
    private NSColor color;

    public NSColorWell() {
        this(new NSRect(0, 0, 0, 0));
    }

    public NSColorWell(NSRect frame) {
        super(frame);
    }

    public NSColor color() {
        return color;
    }

    public void setColor(NSColor color) {
        this.color = color;
    }
}
