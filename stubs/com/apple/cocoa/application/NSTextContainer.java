// Stand-in for the Cocoa-Java class NSTextContainer: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

// Links a text view to its layout manager; the width only feeds the line fragment rectangles.
public class NSTextContainer extends NSObject {
    private NSLayoutManager layoutManager;
    private NSTextView textView;
    private final float width;

    NSTextContainer(float width) {
        this.width = width;
    }

    NSLayoutManager layoutManager() {
        return layoutManager;
    }

    void setLayoutManager(NSLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    NSTextView textView() {
        return textView;
    }

    void setTextView(NSTextView textView) {
        this.textView = textView;
    }

    float width() {
        return width;
    }
}
