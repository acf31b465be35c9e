// Stand-in for the Cocoa-Java class NSHelpManager: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

// Help Viewer is not here: opening a help anchor prints what was asked.
public class NSHelpManager extends NSObject {
    private static NSHelpManager shared;

    private NSHelpManager() {
    }

    public static synchronized NSHelpManager sharedHelpManager() {
        if (null == shared) {
            shared = new NSHelpManager();
        }
        return shared;
    }

    public void openHelpAnchor(String anchor, String book) {
        NSApplication.say("Help: open anchor " + anchor + " in " + book);
    }
}
