// Stand-in for the Cocoa-Java class NSResponder: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

public class NSResponder extends NSObject {
    private NSResponder nextResponder;
    private NSMenu menu;

    public NSResponder() {
    }

    public NSResponder nextResponder() {
        return nextResponder;
    }

    /** Performs the action here if this object implements it, else asks the next responder. */
    public boolean tryToPerform(NSSelector action, Object argument) {
        if (action == null) {
            return false;
        }
        if (action.implementedByObject(this)) {
            action.invoke(this, new Object[] { argument });
            return true;
        }
        NSResponder next = nextResponder();
        return next != null && next.tryToPerform(action, argument);
    }

    public boolean acceptsFirstResponder() {
        return false;
    }

    public boolean becomeFirstResponder() {
        return true;
    }

    public boolean resignFirstResponder() {
        return true;
    }

    // Events nobody handles travel up the responder chain, as in Cocoa.
    public void mouseDown(NSEvent event) {
        if (nextResponder() != null) {
            nextResponder().mouseDown(event);
        }
    }

    public void mouseDragged(NSEvent event) {
        if (nextResponder() != null) {
            nextResponder().mouseDragged(event);
        }
    }

    public void keyDown(NSEvent event) {
        if (nextResponder() != null) {
            nextResponder().keyDown(event);
        }
    }

    /**
     * What the input manager does with key events: command keys (return, tab, backtab, delete)
     * become doCommandBySelector, other characters insertText, each sent only when implemented.
     */
    public void interpretKeyEvents(NSArray events) {
        for (int i = 0; i < events.count(); i++) {
            String characters = ((NSEvent) events.objectAtIndex(i)).characters();
            if (characters == null || characters.length() == 0) {
                continue;
            }
            String command = commandForCharacters(characters);
            if (command != null) {
                NSSelector commandSelector = new NSSelector(command, new Class[] { Object.class });
                NSSelector doCommand = new NSSelector("doCommandBySelector", new Class[] { NSSelector.class });
                if (doCommand.implementedByObject(this)) {
                    doCommand.invoke(this, new Object[] { commandSelector });
                } else {
                    tryToPerform(commandSelector, this);
                }
            } else {
                NSSelector insert = new NSSelector("insertText", new Class[] { Object.class });
                if (insert.implementedByObject(this)) {
                    insert.invoke(this, new Object[] { characters });
                }
            }
        }
    }

    private static String commandForCharacters(String characters) {
        switch (characters) {
            case "\r":
            case "\n":
            case "\u0003":
                return "insertNewline";
            case "\t":
                return "insertTab";
            case "\u0019":
                return "insertBacktab";
            case "\u007f":
            case "\b":
                return "deleteBackward";
            default:
                return null;
        }
    }

    public NSUndoManager undoManager() {
        return nextResponder() != null ? nextResponder().undoManager() : null;
    }

    public NSMenu menu() {
        return menu;
    }

    public void setMenu(NSMenu menu) {
        this.menu = menu;
    }

    /** Calls a method found through the selector (used across the stand-in for delegates). */
    static Object invoke(NSSelector selector, Object target, Object[] args) {
        return selector.invoke(target, args);
    }

    /** Calls the named method on the object if it implements it; answers whether it did. */
    static boolean sendIfImplemented(Object target, String name, Class[] types, Object[] args) {
        if (target == null) {
            return false;
        }
        NSSelector selector = new NSSelector(name, types);
        if (!selector.implementedByObject(target)) {
            return false;
        }
        selector.invoke(target, args);
        return true;
    }
}
