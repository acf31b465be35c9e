// Stand-in for the Cocoa-Java class NSTextField: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

public class NSTextField extends NSControl {
    // The field each window's field editor is editing.
    private static final java.util.Map<NSWindow, NSTextField> editing = new java.util.WeakHashMap<>();

    private boolean sendsActionOnEndEditing;

    public NSTextField() {
        this(new NSRect(0, 0, 0, 0));
    }

    public NSTextField(NSRect frame) {
        super(frame);
        NSTextFieldCell textCell = new NSTextFieldCell();
        textCell.setEditable(true);
        textCell.setBezeled(true);
        textCell.setDrawsBackground(true);
        setCell(textCell);
    }

    public boolean acceptsFirstResponder() {
        return isSelectable();
    }

    // Set in the nib (a cell setting in Cocoa): the field sends its action when its editing ends.
    public void setSendsActionOnEndEditing(boolean flag) {
        sendsActionOnEndEditing = flag;
    }

    // Taking focus, the field gets its window's field editor: the field that had it ends editing.
    public boolean becomeFirstResponder() {
        NSTextField ended = (null == window()) ? null : editing.put(window(), this);
        if (null != ended && ended != this && ended.sendsActionOnEndEditing) {
            ended.sendAction(ended.action(), ended.target());
        }
        return true;
    }

    public boolean isEditable() {
        return cell().isEditable();
    }

    public void setEditable(boolean flag) {
        cell().setEditable(flag);
    }

    public boolean isSelectable() {
        return cell().isSelectable();
    }

    public boolean isBordered() {
        return cell().isBordered();
    }

    public void setBordered(boolean flag) {
        cell().setBordered(flag);
    }

    public boolean isBezeled() {
        return cell().isBezeled();
    }

    public void setBezeled(boolean flag) {
        cell().setBezeled(flag);
    }

    public boolean drawsBackground() {
        return cell() instanceof NSTextFieldCell && ((NSTextFieldCell) cell()).drawsBackground();
    }

    public void setDrawsBackground(boolean flag) {
        if (cell() instanceof NSTextFieldCell) {
            ((NSTextFieldCell) cell()).setDrawsBackground(flag);
        }
    }
}
