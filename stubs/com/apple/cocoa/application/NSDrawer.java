// Stand-in for the Cocoa-Java class NSDrawer: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

// With nothing to animate, a drawer is only ever closed or open.
public class NSDrawer extends NSResponder {
    public static final int ClosedState = 0;
    public static final int OpenState = 2;

    private int state = ClosedState;

    public NSDrawer() {
    }

    public int state() {
        return state;
    }

    public void open() {
        state = OpenState;
    }

    public void close() {
        state = ClosedState;
    }
}
