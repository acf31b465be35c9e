// Stand-in for the Cocoa-Java class NSWindow: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

import java.util.ArrayList;
import java.util.List;

public class NSWindow extends NSResponder {
    public static final String WindowWillCloseNotification = "NSWindowWillCloseNotification";

    private String title = "";
    private Object delegate;
    private NSWindowController windowController;
    private NSView contentView;
    private NSResponder firstResponder;
    private NSRect frame;
    private NSToolbar toolbar;
    private int level;
    private String representedFilename = "";
    private boolean visible;
    private boolean documentEdited;
    private boolean releasedWhenClosed = true;
    private boolean closing;
    private NSColor backgroundColor;
    private float alphaValue = 1.0f;
    private boolean opaque = true;
    private boolean hasShadow = true;
    private NSUndoManager undoManager;
    private final List<NSWindow> childWindows = new ArrayList<>();

    public NSWindow() {
        frame = new NSRect(100, 100, 480, 360);
    }

    /**
     * The style mask, backing type and defer flag are ignored and the frame is the content rect
     * itself, while Cocoa adds the title bar and border around the content rect.
     */
    public NSWindow(NSRect contentRect, int styleMask, int backingType, boolean defer) {
        frame = new NSRect(contentRect);
    }

    public String title() {
        return title;
    }

    public void setTitle(String title) {
        this.title = (null == title) ? "" : title;
    }

    public Object delegate() {
        return delegate;
    }

    public void setDelegate(Object delegate) {
        this.delegate = delegate;
    }

    public NSWindowController windowController() {
        return windowController;
    }

    public void setWindowController(NSWindowController controller) {
        windowController = controller;
    }

    public NSView contentView() {
        return contentView;
    }

    public void setContentView(NSView view) {
        if (null != contentView) {
            contentView.attachToWindow(null);
        }
        contentView = view;
        if (null != view) {
            view.attachToWindow(this);
        }
    }

    // The window itself when nothing else has been made first responder.
    public NSResponder firstResponder() {
        return (null == firstResponder) ? this : firstResponder;
    }

    public boolean makeFirstResponder(NSResponder responder) {
        NSResponder current = firstResponder();
        if (responder == current || (null == responder && current == this)) {
            return true;
        }
        if (current != this && !current.resignFirstResponder()) {
            return false;
        }
        if (null == responder || responder == this) {
            firstResponder = null;
            return true;
        }
        if (!responder.becomeFirstResponder()) {
            firstResponder = null;
            return false;
        }
        firstResponder = responder;
        return true;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Always true here because no style is kept; Cocoa answers false for a window with neither
     * title bar nor resize bar.
     */
    public boolean canBecomeKeyWindow() {
        return true;
    }

    public boolean canBecomeMainWindow() {
        return true;
    }

    public void makeKeyAndOrderFront(Object sender) {
        orderFront(sender);
        makeKeyWindow();
        makeMainWindow();
    }

    public void orderFront(Object sender) {
        closing = false;
        if (!visible) {
            visible = true;
            NSApplication.say("window: " + title);
            // As Cocoa does when a window comes up: the first view that takes the keyboard gets it.
            if (firstResponder() == this) {
                NSView first = firstKeyView(contentView());
                if (null != first) {
                    makeFirstResponder(first);
                }
            }
        }
        NSApplication.sharedApplication().windowOrderedFront(this);
    }

    private static NSView firstKeyView(NSView view) {
        if (null == view || view.isHidden()) {
            return null;
        }
        if (view.acceptsFirstResponder()) {
            return view;
        }
        NSArray subviews = view.subviews();
        for (int i = 0; i < subviews.count(); i++) {
            NSView found = firstKeyView((NSView) subviews.objectAtIndex(i));
            if (null != found) {
                return found;
            }
        }
        return null;
    }

    public void makeKeyWindow() {
        if (visible && canBecomeKeyWindow()) {
            NSApplication.sharedApplication().windowBecomesKey(this);
        }
    }

    public void makeMainWindow() {
        if (visible && canBecomeMainWindow() && !NSApplication.sharedApplication().isSheet(this)) {
            NSApplication.sharedApplication().windowBecomesMain(this);
        }
    }

    public void orderOut(Object sender) {
        if (visible) {
            visible = false;
            NSApplication.sharedApplication().windowWentAway(this, false);
        }
    }

    // Asks the delegate (windowShouldClose), beeping when it refuses, and for the last window of an
    // edited document the user (Save, Don't Save, Cancel); then closes.
    public void performClose(Object sender) {
        Object answer = NSApplication.callDelegate(delegate, "windowShouldClose", new Class[] { Object.class }, new Object[] { this });
        if (answer instanceof Boolean && !((Boolean) answer).booleanValue()) {
            NSApplication.beep();
            return;
        }
        NSDocument document = (null == windowController) ? null : windowController.document();
        if (null == document || document.shouldCloseWindowController(windowController)) {
            close();
        }
    }

    public void close() {
        if (closing) {
            return;
        }
        closing = true;
        postWindowEvent("WillClose");
        visible = false;
        NSApplication.sharedApplication().windowWentAway(this, true);
        if (null != windowController) {
            windowController.windowDidClose();
        }
    }

    // Tells the delegate (windowDidBecomeKey, windowWillClose, ...) and posts NSWindow<event>Notification.
    NSNotification postWindowEvent(String event) {
        NSNotification note = new NSNotification("NSWindow" + event + "Notification", this, null);
        NSApplication.callDelegate(delegate, "window" + event, new Class[] { NSNotification.class }, new Object[] { note });
        NSNotificationCenter.defaultCenter().postNotification(note);
        return note;
    }

    // The window, then its delegate.
    public boolean tryToPerform(NSSelector action, Object argument) {
        return super.tryToPerform(action, argument) || NSApplication.perform(delegate, action, new Object[] { argument });
    }

    // The delegate's undo manager if it gives one, else the document's, else the window's own.
    public NSUndoManager undoManager() {
        Object fromDelegate = NSApplication.callDelegate(delegate, "windowWillReturnUndoManager", new Class[] { NSWindow.class }, new Object[] { this });
        if (fromDelegate instanceof NSUndoManager) {
            return (NSUndoManager) fromDelegate;
        }
        if (null != windowController && null != windowController.document()) {
            return windowController.document().undoManager();
        }
        if (null == undoManager) {
            undoManager = new NSUndoManager();
        }
        return undoManager;
    }

    // The Undo and Redo menu items' actions: the window's undo manager undoes or redoes.
    public void undo(Object sender) {
        undoManager().undo();
    }

    public void redo(Object sender) {
        undoManager().redo();
    }

    public void setDocumentEdited(boolean edited) {
        // Only records the flag; Cocoa also marks the close button to show unsaved changes.
        documentEdited = edited;
    }

    public void setRepresentedFilename(String path) {
        representedFilename = (null == path) ? "" : path;
    }

    public NSRect frame() {
        return frame;
    }

    /**
     * The display flag is ignored, since nothing is drawn.
     */
    public void setFrame(NSRect newFrame, boolean display) {
        NSRect old = frame;
        frame = new NSRect(newFrame);
        if (old.x() != frame.x() || old.y() != frame.y()) {
            postWindowEvent("DidMove");
        }
        if (old.width() != frame.width() || old.height() != frame.height()) {
            postWindowEvent("DidResize");
        }
    }

    /**
     * The animate flag is ignored, so the frame changes at once, where Cocoa animates the change.
     */
    public void setFrame(NSRect newFrame, boolean display, boolean animate) {
        setFrame(newFrame, display);
    }

    public void setFrameOrigin(NSPoint origin) {
        setFrame(new NSRect(origin.x(), origin.y(), frame.width(), frame.height()), true);
    }

    public void center() {
        NSRect screen = NSScreen.mainScreen().frame();
        float x = screen.x() + (screen.width() - frame.width()) / 2;
        float y = screen.y() + (screen.height() - frame.height()) * 2 / 3;
        setFrameOrigin(new NSPoint(x, y));
    }

    // Cocoa's saved form: the window frame, then the screen frame, as whole numbers.
    public String stringWithSavedFrame() {
        NSRect screen = NSScreen.mainScreen().frame();
        return Math.round(frame.x()) + " " + Math.round(frame.y()) + " " + Math.round(frame.width()) + " " + Math.round(frame.height())
            + " " + Math.round(screen.x()) + " " + Math.round(screen.y()) + " " + Math.round(screen.width()) + " " + Math.round(screen.height());
    }

    public void setFrameFromString(String saved) {
        String[] parts = (null == saved) ? new String[0] : saved.trim().split("\\s+");
        if (parts.length < 4) {
            return;
        }
        try {
            setFrame(new NSRect(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3])), true);
        } catch (NumberFormatException e) {
            // Cocoa ignores a string it cannot read.
        }
    }

    // There is no mouse: it stays where it was last put, at the window's origin.
    public NSPoint mouseLocationOutsideOfEventStream() {
        // Always the origin, wherever the pointer is; Cocoa gives the pointer's current position
        // in window coordinates.
        return new NSPoint(0, 0);
    }

    // Base (window) coordinates are relative to the window's origin.
    public NSPoint convertBaseToScreen(NSPoint point) {
        return new NSPoint(point.x() + frame.x(), point.y() + frame.y());
    }

    // ordered: 1 above the window, -1 below it
    public void addChildWindow(NSWindow child, int ordered) {
        // The ordering is ignored and the child is only remembered; in Cocoa it is placed above or
        // below this window and moves with it.
        if (null != child && !childWindows.contains(child)) {
            childWindows.add(child);
        }
    }

    public void setToolbar(NSToolbar toolbar) {
        this.toolbar = toolbar;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isReleasedWhenClosed() {
        return releasedWhenClosed;
    }

    public void setReleasedWhenClosed(boolean flag) {
        releasedWhenClosed = flag;
    }

    public void setBackgroundColor(NSColor color) {
        backgroundColor = color;
    }

    public void setAlphaValue(float value) {
        alphaValue = value;
    }

    public void setOpaque(boolean flag) {
        opaque = flag;
    }

    public void setHasShadow(boolean flag) {
        hasShadow = flag;
    }
}
