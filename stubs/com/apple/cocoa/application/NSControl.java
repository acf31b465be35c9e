// Stand-in for the Cocoa-Java class NSControl: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

/** A control keeps its value, tag, enabled flag and font in its cell, and its target/action. */
public class NSControl extends NSView {
    private NSCell cell;
    private Object target;
    private NSSelector action;

    public NSControl() {
        this(new NSRect(0, 0, 0, 0));
    }

    public NSControl(NSRect frame) {
        super(frame);
        cell = new NSActionCell();
    }

    public NSCell cell() {
        return cell;
    }

    public void setCell(NSCell cell) {
        this.cell = cell;
    }

    public NSCell selectedCell() {
        return cell();
    }

    public Object objectValue() {
        return cell().objectValue();
    }

    public void setObjectValue(Object value) {
        cell().setObjectValue(value);
    }

    public String stringValue() {
        return NSCell.stringOf(objectValue());
    }

    public void setStringValue(String value) {
        setObjectValue(value);
    }

    public int intValue() {
        return (int) NSCell.doubleOf(objectValue());
    }

    public void setIntValue(int value) {
        setObjectValue(Integer.valueOf(value));
    }

    public float floatValue() {
        return (float) NSCell.doubleOf(objectValue());
    }

    public void setFloatValue(float value) {
        setObjectValue(Float.valueOf(value));
    }

    public void setDoubleValue(double value) {
        setObjectValue(Double.valueOf(value));
    }

    public int tag() {
        return cell().tag();
    }

    public void setTag(int tag) {
        cell().setTag(tag);
    }

    public boolean isEnabled() {
        return cell().isEnabled();
    }

    public void setEnabled(boolean enabled) {
        cell().setEnabled(enabled);
    }

    public NSFont font() {
        return cell().font();
    }

    public void setFont(NSFont font) {
        cell().setFont(font);
    }

    public Object target() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    public NSSelector action() {
        return action;
    }

    public void setAction(NSSelector action) {
        this.action = action;
    }

    /** Sends the action with this control as sender, through the application (Cocoa's path). */
    public boolean sendAction(NSSelector action, Object target) {
        return NSApplication.sharedApplication().sendActionToTargetFrom(action, target, this);
    }

    /** A click: nothing happens on a disabled control; otherwise the action is sent. */
    public void performClick(Object sender) {
        if (isEnabled()) {
            sendAction(action(), target());
        }
    }
}
