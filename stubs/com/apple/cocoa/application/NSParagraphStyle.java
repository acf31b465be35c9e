// Stand-in for the Cocoa-Java class NSParagraphStyle: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

import java.util.Objects;

// A paragraph style value; equal when all its settings are equal.
public class NSParagraphStyle extends NSObject {
    public static final int LeftTextAlignment = 0;
    public static final int RightTextAlignment = 1;
    public static final int CenterTextAlignment = 2;
    public static final int LineBreakByWordWrapping = 0;
    public static final int RightToLeftWritingDirection = 1;

    // Languages written right to left (ISO 639 codes).
    private static final String[] RightToLeftLanguages = { "ar", "he", "iw", "fa", "ur", "yi", "ji", "ps", "sd", "ug", "dv", "syr" };

    int alignment = 4; // natural alignment
    int baseWritingDirection = -1; // natural direction
    int lineBreakMode = LineBreakByWordWrapping;
    float firstLineHeadIndent;
    float headIndent;
    float paragraphSpacingBefore;
    NSArray tabStops = defaultTabStops();

    NSParagraphStyle() {
    }

    // Cocoa's default: twelve left tabs, 28 points apart.
    private static NSArray defaultTabStops() {
        Object[] tabs = new Object[12];
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = new NSTextTab(NSTextTab.LeftTabStopType, 28f * (i + 1));
        }
        return new NSArray(tabs);
    }

    // 1 (right to left) for a language written right to left, 0 (left to right) otherwise. The
    // language is a code such as "ar", "he_IL" or "fa-IR".
    public static int defaultWritingDirectionForLanguage(String language) {
        if (null != language) {
            String code = language.split("[_-]")[0].toLowerCase();
            for (String rightToLeft : RightToLeftLanguages) {
                if (rightToLeft.equals(code)) {
                    return RightToLeftWritingDirection;
                }
            }
        }
        return 0;
    }

    public boolean equals(Object other) {
        if (!(other instanceof NSParagraphStyle)) {
            return false;
        }
        NSParagraphStyle that = (NSParagraphStyle) other;
        return alignment == that.alignment && baseWritingDirection == that.baseWritingDirection
                && lineBreakMode == that.lineBreakMode && firstLineHeadIndent == that.firstLineHeadIndent
                && headIndent == that.headIndent && paragraphSpacingBefore == that.paragraphSpacingBefore
                && tabStops.equals(that.tabStops);
    }

    public int hashCode() {
        return Objects.hash(alignment, baseWritingDirection, lineBreakMode, firstLineHeadIndent, headIndent,
                paragraphSpacingBefore, tabStops);
    }

    public String toString() {
        return "Alignment " + alignment + ", LineBreakMode " + lineBreakMode + ", FirstLineHeadIndent "
                + firstLineHeadIndent + ", HeadIndent " + headIndent + ", ParagraphSpacingBefore "
                + paragraphSpacingBefore + ", BaseWritingDirection " + baseWritingDirection + ", Tabs "
                + tabStops;
    }
}
