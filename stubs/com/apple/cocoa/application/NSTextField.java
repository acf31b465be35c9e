// Stand-in for the Cocoa-Java class NSTextField: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

public class NSTextField extends NSControl {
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

    public boolean isEditable() {
        return cell().isEditable();
    }

    public void setEditable(boolean flag) {
        cell().setEditable(flag);
    }

    public boolean isSelectable() {
        return cell().isSelectable();
    }

    public void setSelectable(boolean flag) {
        cell().setSelectable(flag);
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
