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

    // Applies the font panel's pending change; the panel is never used here, so nothing changes.
    public NSFont convertFont(NSFont font) {
        return font;
    }

    // The font of the current selection as the font panel shows it; nothing has set one here.
    public NSFont selectedFont() {
        return null;
    }

    public void orderFrontFontPanel(Object sender) {
        NSApplication.say("Font");
    }
}
