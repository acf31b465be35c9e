// Stand-in for the Cocoa-Java class NSWindowController: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

public class NSWindowController extends NSResponder {
    // The nib's "window" outlet.
    private NSWindow window;
    private String windowNibName;
    private boolean nibLoaded;
    private NSDocument document;
    private String windowFrameAutosaveName = "";
    private boolean shouldCascadeWindows = true;

    public NSWindowController(String windowNibName) {
        this.windowNibName = windowNibName;
    }

    // Loads the nib the first time it is asked for, with this controller as its owner.
    public NSWindow window() {
        if (null == window && !nibLoaded && null != windowNibName) {
            nibLoaded = true;
            windowWillLoad();
            NSApplication.loadNibNamed(windowNibName, this);
            if (null != window) {
                window.setWindowController(this);
                windowDidLoad();
            }
        }
        return window;
    }

    public void setWindow(NSWindow newWindow) {
        if (null != window && window != newWindow && window.windowController() == this) {
            window.setWindowController(null);
        }
        window = newWindow;
        if (null != window) {
            window.setWindowController(this);
        }
    }

    protected void windowWillLoad() {
    }

    protected void windowDidLoad() {
    }

    public void showWindow(Object sender) {
        NSWindow shown = window();
        if (null != shown) {
            shown.makeKeyAndOrderFront(sender);
        }
    }

    public void close() {
        if (null != window) {
            window.close();
        }
    }

    // The window has closed: the document lets go of this controller, and closes with its last one.
    void windowDidClose() {
        if (null != document) {
            document.windowControllerDidClose(this);
        }
    }

    public NSDocument document() {
        return document;
    }

    public void setDocument(NSDocument document) {
        this.document = document;
    }

    public void setDocumentEdited(boolean edited) {
        if (null != window) {
            window.setDocumentEdited(edited);
        }
    }

    public void synchronizeWindowTitleWithDocumentName() {
        if (null != document && null != window) {
            window.setTitle(document.displayName());
            window.setRepresentedFilename(document.fileName());
        }
    }

    public void setWindowFrameAutosaveName(String name) {
        windowFrameAutosaveName = (null == name) ? "" : name;
    }

    public void setShouldCascadeWindows(boolean flag) {
        shouldCascadeWindows = flag;
    }
}
