// Stand-in for the Cocoa-Java class NSBrowser: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

/** Only held in an outlet by the program. */
public class NSBrowser extends NSControl {
    public NSBrowser() {
        this(new NSRect(0, 0, 0, 0));
    }

    public NSBrowser(NSRect frame) {
        super(frame);
    }
}
