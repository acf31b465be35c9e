// Stand-in for the Cocoa-Java class NSSize: no Cocoa here, just what the program calls.
package com.apple.cocoa.foundation;

public class NSSize extends NSObject {
    protected float width;
    protected float height;

    public NSSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public boolean equals(Object other) {
        return other instanceof NSSize && width == ((NSSize) other).width && height == ((NSSize) other).height;
    }

    public int hashCode() {
        return Float.hashCode(width) * 31 + Float.hashCode(height);
    }

    public String toString() {
        return "{" + width + ", " + height + "}";
    }
}
