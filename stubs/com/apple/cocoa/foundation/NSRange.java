// Stand-in for the Cocoa-Java class NSRange: no Cocoa here, just what the program calls.
package com.apple.cocoa.foundation;

public class NSRange extends NSObject implements Cloneable {
    protected int location;
    protected int length;

    public NSRange() {
    }

    public NSRange(int location, int length) {
        this.location = location;
        this.length = length;
    }

    public NSRange(NSRange other) {
        this(other.location, other.length);
    }

    public int location() {
        return location;
    }

    public int length() {
        return length;
    }

    public int maxRange() {
        return location + length;
    }

    public boolean isEmpty() {
        return 0 == length;
    }

    // True when the two ranges share at least one position.
    public boolean intersectsRange(NSRange other) {
        return location < other.maxRange() && other.location < maxRange();
    }

    // The smallest range that covers both.
    public NSRange rangeByUnioningRange(NSRange other) {
        int start = Math.min(location, other.location);
        return new NSRange(start, Math.max(maxRange(), other.maxRange()) - start);
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public boolean equals(Object other) {
        return other instanceof NSRange
            && location == ((NSRange) other).location && length == ((NSRange) other).length;
    }

    public int hashCode() {
        return 31 * location + length;
    }

    public String toString() {
        return "{" + location + ", " + length + "}";
    }
}
