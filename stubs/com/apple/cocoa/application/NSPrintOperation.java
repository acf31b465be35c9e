// Stand-in for the Cocoa-Java class NSPrintOperation: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

// There is no printer: running the operation prints what would be printed (a text view's text)
// and reports failure to the delegate.
public class NSPrintOperation extends NSObject {
    private final NSView view;

    private NSPrintOperation(NSView view) {
        this.view = view;
    }

    public static NSPrintOperation printOperationWithView(NSView view) {
        return new NSPrintOperation(view);
    }

    public NSView view() {
        return view;
    }

    public void runModalOperation(NSWindow docWindow, Object delegate, NSSelector didRunSelector, Object contextInfo) {
        String what = (null == view) ? "nothing" : view.getClass().getSimpleName();
        String where = (null == docWindow) ? "" : " of window \"" + docWindow.title() + "\"";
        NSApplication.say("Print: " + what + where);
        if (view instanceof NSText) {
            NSApplication.say(((NSText) view).string());
        }
        NSApplication.perform(delegate, didRunSelector, new Object[] { this, Boolean.FALSE, contextInfo });
    }
}
