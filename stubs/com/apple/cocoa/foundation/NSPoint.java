// Stand-in for the Cocoa-Java class NSPoint: no Cocoa here, just what the program calls.
package com.apple.cocoa.foundation;

public class NSPoint extends NSObject {
    protected float x;
    protected float y;

    public NSPoint() {
    }

    public NSPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }

    public boolean equals(Object other) {
        return other instanceof NSPoint && x == ((NSPoint) other).x && y == ((NSPoint) other).y;
    }

    public int hashCode() {
        return Float.hashCode(x) * 31 + Float.hashCode(y);
    }

    public String toString() {
        return "{" + x + ", " + y + "}";
    }
}
