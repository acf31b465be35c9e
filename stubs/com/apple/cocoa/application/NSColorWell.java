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

    // A click opens the colour panel, which takes its choice from the next input line: red, green,
    // blue and alpha from 0 to 1 ("1 0 0 1"). The well takes the colour and sends its action; an
    // empty line chooses nothing.
    public void performClick(Object sender) {
        NSApplication.say("Colour panel");
        String answer = NSApplication.readAnswerLine();
        String[] words = (null == answer) ? new String[0] : answer.trim().split("\\s+");
        if (isEnabled() && 4 == words.length) {
            setColor(NSColor.colorWithCalibratedRGB(Float.parseFloat(words[0]), Float.parseFloat(words[1]),
                    Float.parseFloat(words[2]), Float.parseFloat(words[3])));
            sendAction(action(), target());
        }
    }
}
