// Stand-in for the Cocoa-Java class NSScreen: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

// One screen of a fixed size.
public class NSScreen extends NSObject {
    private static final NSScreen main = new NSScreen(new NSRect(0, 0, 1440, 900));

    private final NSRect frame;

    private NSScreen(NSRect frame) {
        this.frame = frame;
    }

    public static NSScreen mainScreen() {
        return main;
    }

    public NSRect frame() {
        return new NSRect(frame);
    }
}
