// Stand-in for the Cocoa-Java class NSMutableRect: no Cocoa here, just what the program calls.
package com.apple.cocoa.foundation;

public class NSMutableRect extends NSRect {
    public NSMutableRect(NSRect other) {
        super(other);
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
