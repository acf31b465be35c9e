// Stand-in for the Cocoa-Java class NSMutableRange: no Cocoa here, just what the program calls.
package com.apple.cocoa.foundation;

public class NSMutableRange extends NSRange {
    public NSMutableRange() {
    }

    public NSMutableRange(int location, int length) {
        super(location, length);
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
