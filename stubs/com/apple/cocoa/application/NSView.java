// Stand-in for the Cocoa-Java class NSView: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

import java.util.ArrayList;
import java.util.List;

public class NSView extends NSResponder {
    // Autoresizing mask bits.
    public static final int WidthSizable = 2;

    // NSWindow's ordering constants, used by addSubview.
    private static final int ABOVE = 1;
    private static final int BELOW = -1;

    private NSRect frame;
    private NSView superview;
    private final List<NSView> subviews = new ArrayList<>();
    private NSWindow window;
    private boolean hidden;
    private boolean needsDisplay;
    private int autoresizingMask;

    public NSView() {
        this(new NSRect(0, 0, 0, 0));
    }

    public NSView(NSRect frame) {
        this.frame = frame != null ? frame : new NSRect(0, 0, 0, 0);
    }

    public NSRect frame() {
        return frame;
    }

    public void setFrame(NSRect frame) {
        this.frame = frame;
    }

    public void setFrameOrigin(NSPoint origin) {
        frame = new NSRect(origin.x(), origin.y(), frame.width(), frame.height());
    }

    /** The view's own coordinates: its frame's size at the origin. */
    public NSRect bounds() {
        return new NSRect(0, 0, frame.width(), frame.height());
    }

    /**
     * Converts a point from the other view's coordinates (the window's when it is null) to this
     * view's: frame origins add up from each view to the window (no flipped views here).
     */
    public NSPoint convertPointFromView(NSPoint point, NSView view) {
        NSPoint from = view != null ? view.originInWindow() : new NSPoint(0, 0);
        NSPoint to = originInWindow();
        return new NSPoint(point.x() + from.x() - to.x(), point.y() + from.y() - to.y());
    }

    private NSPoint originInWindow() {
        float x = 0;
        float y = 0;
        for (NSView view = this; view != null; view = view.superview) {
            x += view.frame.x();
            y += view.frame.y();
        }
        return new NSPoint(x, y);
    }

    public NSView superview() {
        return superview;
    }

    public NSArray subviews() {
        return new NSArray(subviews.toArray());
    }

    public void addSubview(NSView view) {
        addSubview(view, ABOVE, null);
    }

    /**
     * Places the view above (NSWindow.Above, 1) or below (NSWindow.Below, -1) the other view; when
     * the other view is not a subview, above or below all of them.
     */
    public void addSubview(NSView view, int place, NSView otherView) {
        if (view.superview != null) {
            view.superview.subviews.remove(view);
        }
        int index = otherView != null ? subviews.indexOf(otherView) : -1;
        if (index < 0) {
            index = place == BELOW ? 0 : subviews.size();
        } else if (place != BELOW) {
            index++;
        }
        subviews.add(index, view);
        view.superview = this;
        view.attachToWindow(window);
    }

    public void removeFromSuperview() {
        if (superview != null) {
            superview.subviews.remove(this);
            superview = null;
            attachToWindow(null);
        }
    }

    public void removeFromSuperviewWithoutNeedingDisplay() {
        removeFromSuperview();
    }

    /** The window the view is in: set for a window's content view and everything inside it. */
    public NSWindow window() {
        return window;
    }

    /**
     * Stand-in hook for NSWindow: a window calls this on its content view (with null when the view
     * leaves it); subviews follow.
     */
    void attachToWindow(NSWindow newWindow) {
        window = newWindow;
        for (NSView subview : subviews) {
            subview.attachToWindow(newWindow);
        }
    }

    /** Superview, else the window for the content view (unless set explicitly). */
    public NSResponder nextResponder() {
        NSResponder next = super.nextResponder();
        if (next != null) {
            return next;
        }
        return superview != null ? superview : window;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int autoresizingMask() {
        return autoresizingMask;
    }

    public void setAutoresizingMask(int mask) {
        autoresizingMask = mask;
    }

    public void setNeedsDisplay(boolean flag) {
        needsDisplay = flag;
    }

    /** Nothing is drawn here; displaying just clears the pending redraw. */
    public void display() {
        needsDisplay = false;
    }

    public void drawRect(NSRect rect) {
    }

    /** The contextual menu for a click: the view's menu. */
    public NSMenu menuForEvent(NSEvent event) {
        return menu();
    }
}
