// Stand-in for the Cocoa-Java class NSProgressIndicator: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

public class NSProgressIndicator extends NSView {
    public static final int ProgressIndicatorBarStyle = 0;

    private double value;
    private boolean indeterminate = true;
    private boolean usesThreadedAnimation;
    private boolean displayedWhenStopped = true;
    private boolean animating;
    private int style = ProgressIndicatorBarStyle;

    public NSProgressIndicator() {
        this(new NSRect(0, 0, 0, 0));
    }

    public NSProgressIndicator(NSRect frame) {
        super(frame);
    }

    public void setDoubleValue(double value) {
        this.value = value;
    }

    public void setIndeterminate(boolean flag) {
        indeterminate = flag;
    }

    public void setUsesThreadedAnimation(boolean flag) {
        usesThreadedAnimation = flag;
    }

    public void setDisplayedWhenStopped(boolean flag) {
        displayedWhenStopped = flag;
    }

    public int style() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Only a flag is set in this stub and nothing is drawn, whereas Cocoa's indicator starts
     * animating on screen.
     */
    public void startAnimation(Object sender) {
        animating = true;
    }

    public void stopAnimation(Object sender) {
        animating = false;
    }

    /** One step of an unthreaded animation: nothing to draw here. */
    public void animate(Object sender) {
    }
}
