// Stand-in for the Cocoa-Java class NSPanel: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

public class NSPanel extends NSWindow {
    public static final int OKButton = 1;
    public static final int CancelButton = 0;

    public NSPanel() {
    }

    // Panels serve the main window; they never become main themselves.
    public boolean canBecomeMainWindow() {
        return false;
    }
}
