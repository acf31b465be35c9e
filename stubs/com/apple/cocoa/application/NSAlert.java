// Stand-in for the Cocoa-Java class NSAlert: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

import java.util.ArrayList;
import java.util.List;

// Buttons are numbered from 1000 in the order they were added; the answer line picks the first,
// second or third button with 1, 0 or -1, as for NSAlertPanel.
public class NSAlert extends NSObject {
    private static final int FirstButtonReturn = 1000;

    private final List<String> buttons = new ArrayList<>();
    private String messageText = "";
    private String informativeText = "";
    private int alertStyle;

    public NSAlert() {
    }

    public void addButtonWithTitle(String title) {
        buttons.add(title);
    }

    public void setMessageText(String text) {
        messageText = (null == text) ? "" : text;
    }

    public void setInformativeText(String text) {
        informativeText = (null == text) ? "" : text;
    }

    public void setAlertStyle(int style) {
        alertStyle = style;
    }

    private int ask() {
        List<String> shown = new ArrayList<>(buttons);
        if (shown.isEmpty()) {
            shown.add("OK");
        }
        int answer = NSAlertPanel.ask(messageText, informativeText, shown);
        int index = (NSAlertPanel.DefaultReturn == answer) ? 0 : (NSAlertPanel.AlternateReturn == answer) ? 1 : 2;
        return FirstButtonReturn + index;
    }

    // The sheet is answered at once; the delegate then gets (alert, button code, context).
    public void beginSheet(NSWindow window, Object modalDelegate, NSSelector didEndSelector, Object contextInfo) {
        int code = ask();
        NSApplication.perform(modalDelegate, didEndSelector, new Object[] { this, code, contextInfo });
    }
}
