// Stand-in for the Cocoa-Java class NSScrollView: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

/** The document view is the scroll view's (only) content subview. */
public class NSScrollView extends NSView {
    private NSView documentView;

    public NSScrollView() {
        this(new NSRect(0, 0, 0, 0));
    }

    public NSScrollView(NSRect frame) {
        super(frame);
    }

    public NSView documentView() {
        return documentView;
    }

    public void setDocumentView(NSView view) {
        if (documentView != null && documentView.superview() == this) {
            documentView.removeFromSuperview();
        }
        documentView = view;
        if (view != null) {
            addSubview(view);
        }
    }
}
