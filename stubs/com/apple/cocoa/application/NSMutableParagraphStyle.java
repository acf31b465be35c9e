// Stand-in for the Cocoa-Java class NSMutableParagraphStyle: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

/**
 * Each setter stores straight into the inherited NSParagraphStyle field; null tab stops become an
 * empty array.
 */
public class NSMutableParagraphStyle extends NSParagraphStyle {

    public NSMutableParagraphStyle() {
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setBaseWritingDirection(int direction) {
        baseWritingDirection = direction;
    }

    public void setLineBreakMode(int mode) {
        lineBreakMode = mode;
    }

    public void setFirstLineHeadIndent(float indent) {
        firstLineHeadIndent = indent;
    }

    public void setHeadIndent(float indent) {
        headIndent = indent;
    }

    public void setParagraphSpacingBefore(float spacing) {
        paragraphSpacingBefore = spacing;
    }

    public void setTabStops(NSArray tabStops) {
        this.tabStops = null == tabStops ? new NSArray() : tabStops;
    }
}
