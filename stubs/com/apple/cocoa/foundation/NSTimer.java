// Stand-in for the Cocoa-Java class NSTimer: no Cocoa here, just what the program calls.
package com.apple.cocoa.foundation;

public class NSTimer extends NSObject {
    private final long intervalMillis;
    private final Object target;
    private final NSSelector selector;
    private final Object userInfo;
    private final boolean repeats;
    // In System.currentTimeMillis() terms; the run loop reads and advances it.
    long fireTime;

    // Due `seconds` after it is made; it fires only once added to the run loop.
    public NSTimer(double seconds, Object target, NSSelector selector, Object userInfo, boolean repeats) {
        this.intervalMillis = Math.max(0L, Math.round(seconds * 1000.0));
        this.target = target;
        this.selector = selector;
        this.userInfo = userInfo;
        this.repeats = repeats;
        this.fireTime = System.currentTimeMillis() + intervalMillis;
    }

    public Object userInfo() {
        return userInfo;
    }

    boolean repeats() {
        return repeats;
    }

    long intervalMillis() {
        return intervalMillis;
    }

    // Sends the selector to the target, with the timer as argument if the selector takes one.
    void fireNow() {
        if (0 == selector.parameterCount()) {
            selector.invoke(target, new Object[0]);
        } else {
            selector.invoke(target, this);
        }
    }
}
