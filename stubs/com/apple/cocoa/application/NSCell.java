// Stand-in for the Cocoa-Java class NSCell: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps a cell's value, state, tag, flags and font in plain fields and draws nothing.
 */
public class NSCell extends NSObject {
    public static final int OffState = 0;
    public static final int OnState = 1;

    private static final Pattern LEADING_NUMBER =
        Pattern.compile("^\\s*[-+]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][-+]?\\d+)?");

    private Object objectValue;
    private int state = OffState;
    private int tag;
    private boolean enabled = true;
    private boolean editable;
    private boolean selectable;
    private boolean bordered;
    private boolean bezeled;
    private NSFont font;

    public NSCell() {
    }

    public Object objectValue() {
        return objectValue;
    }

    public void setObjectValue(Object value) {
        objectValue = value;
    }

    public String stringValue() {
        return stringOf(objectValue());
    }

    public void setStringValue(String value) {
        setObjectValue(value);
    }

    public String title() {
        return stringValue();
    }

    public void setTitle(String title) {
        setStringValue(title);
    }

    public int state() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Every cell here keeps the tag given to setTag, starting at 0; in Cocoa a plain NSCell
     * returns -1 and ignores setTag, and only NSActionCell stores a tag.
     */
    public int tag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isSelectable() {
        return selectable || editable;
    }

    public boolean isBordered() {
        return bordered;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public boolean isBezeled() {
        return bezeled;
    }

    public void setBezeled(boolean bezeled) {
        this.bezeled = bezeled;
    }

    public NSFont font() {
        return font;
    }

    public void setFont(NSFont font) {
        this.font = font;
    }

    /** The text of a value: "" for none, the characters of an attributed string. */
    static String stringOf(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof NSAttributedString) {
            return ((NSAttributedString) value).string();
        }
        return value.toString();
    }

    /** A number's value, or the number a text starts with (0 when it starts with none). */
    static double doubleOf(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        Matcher m = LEADING_NUMBER.matcher(stringOf(value));
        return m.find() ? Double.parseDouble(m.group().trim()) : 0;
    }
}
