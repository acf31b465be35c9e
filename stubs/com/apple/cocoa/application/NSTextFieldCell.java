// Stand-in for the Cocoa-Java class NSTextFieldCell: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

public class NSTextFieldCell extends NSActionCell {
    private boolean drawsBackground;

    public NSTextFieldCell() {
    }

    public boolean drawsBackground() {
        return drawsBackground;
    }

    public void setDrawsBackground(boolean flag) {
        drawsBackground = flag;
    }
}
