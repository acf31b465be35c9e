// Stand-in for the Cocoa-Java class NSRect: no Cocoa here, just what the program calls.
package com.apple.cocoa.foundation;

public class NSRect extends NSObject {
    protected float x;
    protected float y;
    protected float width;
    protected float height;

    public NSRect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public NSRect(NSRect other) {
        this(other.x, other.y, other.width, other.height);
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public NSPoint origin() {
        return new NSPoint(x, y);
    }

    public boolean isEqualToRect(NSRect other) {
        return x == other.x && y == other.y && width == other.width && height == other.height;
    }

    public boolean equals(Object other) {
        return other instanceof NSRect && isEqualToRect((NSRect) other);
    }

    public int hashCode() {
        return ((Float.hashCode(x) * 31 + Float.hashCode(y)) * 31 + Float.hashCode(width)) * 31 + Float.hashCode(height);
    }

    public String toString() {
        return "{{" + x + ", " + y + "}, {" + width + ", " + height + "}}";
    }
}
