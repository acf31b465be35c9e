// Stand-in for the Cocoa-Java class NSImageView: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

/** The image is the view's value. */
public class NSImageView extends NSControl {
    public NSImageView() {
        this(new NSRect(0, 0, 0, 0));
    }

    public NSImageView(NSRect frame) {
        super(frame);
    }

    public NSImage image() {
        return objectValue() instanceof NSImage ? (NSImage) objectValue() : null;
    }

    public void setImage(NSImage image) {
        setObjectValue(image);
    }
}
