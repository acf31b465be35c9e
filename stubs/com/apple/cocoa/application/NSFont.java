// Stand-in for the Cocoa-Java class NSFont: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

// A font value: a face from a small list of installed faces, at a size.
public class NSFont extends NSObject {
    // The installed faces: PostScript name, family, display name, traits (NSFontManager masks).
    static final Object[][] Faces = {
        { "Helvetica", "Helvetica", "Helvetica", 0 },
        { "Helvetica-Oblique", "Helvetica", "Helvetica Oblique", NSFontManager.ItalicFontMask },
        { "Helvetica-Bold", "Helvetica", "Helvetica Bold", NSFontManager.BoldFontMask },
        { "Helvetica-BoldOblique", "Helvetica", "Helvetica Bold Oblique",
                NSFontManager.BoldFontMask | NSFontManager.ItalicFontMask },
        { "Times-Roman", "Times", "Times Roman", 0 },
        { "Times-Italic", "Times", "Times Italic", NSFontManager.ItalicFontMask },
        { "Times-Bold", "Times", "Times Bold", NSFontManager.BoldFontMask },
        { "Times-BoldItalic", "Times", "Times Bold Italic",
                NSFontManager.BoldFontMask | NSFontManager.ItalicFontMask },
        { "Courier", "Courier", "Courier", 0 },
        { "Courier-Oblique", "Courier", "Courier Oblique", NSFontManager.ItalicFontMask },
        { "Courier-Bold", "Courier", "Courier Bold", NSFontManager.BoldFontMask },
        { "Courier-BoldOblique", "Courier", "Courier Bold Oblique",
                NSFontManager.BoldFontMask | NSFontManager.ItalicFontMask },
        { "Monaco", "Monaco", "Monaco", 0 },
        { "LucidaGrande", "Lucida Grande", "Lucida Grande", 0 },
        { "LucidaGrande-Bold", "Lucida Grande", "Lucida Grande Bold", NSFontManager.BoldFontMask },
        { "AmericanTypewriter", "American Typewriter", "American Typewriter", 0 },
        { "AmericanTypewriter-Bold", "American Typewriter", "American Typewriter Bold",
                NSFontManager.BoldFontMask },
    };

    private final Object[] face;
    private final float size;

    NSFont(Object[] face, float size) {
        this.face = face;
        this.size = size;
    }

    // By PostScript or display name; null when no such face is installed. Size 0 means 12.
    public static NSFont fontWithNameAndSize(String name, float size) {
        for (Object[] face : Faces) {
            if (face[0].equals(name) || face[2].equals(name)) {
                return new NSFont(face, size > 0f ? size : 12f);
            }
        }
        return null;
    }

    public static NSFont systemFontOfSize(float size) {
        return new NSFont(Faces[13], size > 0f ? size : 13f);
    }

    public static NSFont boldSystemFontOfSize(float size) {
        return new NSFont(Faces[14], size > 0f ? size : 13f);
    }

    public static NSFont userFontOfSize(float size) {
        return new NSFont(Faces[0], size > 0f ? size : 12f);
    }

    public static NSFont userFixedPitchFontOfSize(float size) {
        return new NSFont(Faces[12], size > 0f ? size : 10f);
    }

    public String fontName() {
        return (String) face[0];
    }

    public String displayName() {
        return (String) face[2];
    }

    public float pointSize() {
        return size;
    }

    String familyName() {
        return (String) face[1];
    }

    int traits() {
        return (Integer) face[3];
    }

    public boolean equals(Object other) {
        return other instanceof NSFont && face == ((NSFont) other).face && size == ((NSFont) other).size;
    }

    public int hashCode() {
        return 31 * face[0].hashCode() + Float.floatToIntBits(size);
    }

    // As Cocoa describes a font: "Helvetica 12.00 pt. P [] (0x...) fobj=..., spc=..."; here name and size.
    public String toString() {
        return face[0] + " " + String.format("%.2f", size) + " pt.";
    }
}
