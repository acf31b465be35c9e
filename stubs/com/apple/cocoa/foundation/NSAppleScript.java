// Stand-in for the Cocoa-Java class NSAppleScript: no Cocoa here, just what the program calls.
package com.apple.cocoa.foundation;

import com.apple.cocoa.application.NSApplication;

// AppleScript is a Mac host program and is not rebuilt: executing says what was asked and fails
// the way AppleScript does when it cannot run a script.
public class NSAppleScript extends NSObject {
    private static final int errOSASystemError = -1750;

    private final String source;

    public NSAppleScript(String source) {
        this.source = source;
    }

    // Returns null and fills errorInfo, as a failed script does.
    public NSAppleEventDescriptor execute(NSMutableDictionary errorInfo) {
        NSApplication.say("AppleScript: " + summary());
        if (null != errorInfo) {
            errorInfo.setObjectForKey("AppleScript is not available on this system.", "NSAppleScriptErrorMessage");
            errorInfo.setObjectForKey("AppleScript is not available.", "NSAppleScriptErrorBriefMessage");
            errorInfo.setObjectForKey(Integer.valueOf(errOSASystemError), "NSAppleScriptErrorNumber");
        }
        return null;
    }

    // The first non-blank line of the source, with a mark if more follows.
    private String summary() {
        String text = (null == source) ? "" : source.strip();
        int end = text.indexOf('\n');
        return (end < 0) ? text : text.substring(0, end).strip() + " …";
    }
}
