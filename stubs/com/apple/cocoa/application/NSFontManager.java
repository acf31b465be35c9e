// Stand-in for the Cocoa-Java class NSFontManager: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

public class NSFontManager extends NSObject {
    public static final int ItalicFontMask = 1;
    public static final int BoldFontMask = 2;

    private static NSFontManager shared;

    private NSFontManager() {
    }

    public static synchronized NSFontManager sharedFontManager() {
        if (null == shared) {
            shared = new NSFontManager();
        }
        return shared;
    }

    // The face of the same family with the trait added; the font itself when there is none.
    public NSFont convertFontToHaveTrait(NSFont font, int trait) {
        int wanted = font.traits() | trait;
        for (Object[] face : NSFont.Faces) {
            if (face[1].equals(font.familyName()) && wanted == (Integer) face[3]) {
                return new NSFont(face, font.pointSize());
            }
        }
        return font;
    }

    // Applies the font panel's pending change; its choice is a whole font here, so nothing changes.
    public NSFont convertFont(NSFont font) {
        return font;
    }

    private NSFont selectedFont;

    // The font last chosen in the font panel; null until one is.
    public NSFont selectedFont() {
        return selectedFont;
    }

    // The font panel takes its choice from the next input line, a font name and a size
    // ("Times-Bold 14"); it then sends changeFont down the responder chain. An empty line, or a
    // font not installed, chooses nothing.
    public void orderFrontFontPanel(Object sender) {
        NSApplication.say("Font panel");
        String answer = NSApplication.readAnswerLine();
        String[] words = (null == answer) ? new String[0] : answer.trim().split("\\s+");
        NSFont font = (2 == words.length && words[1].matches("\\d+(\\.\\d+)?"))
                ? NSFont.fontWithNameAndSize(words[0], Float.parseFloat(words[1])) : null;
        if (null != font) {
            selectedFont = font;
            NSApplication.sharedApplication().sendActionToTargetFrom(new NSSelector("changeFont", new Class[] { Object.class }), null, this);
        }
    }
}
