// Stand-in for the Cocoa-Java class NSRunLoop: no Cocoa here, just what the program calls.
package com.apple.cocoa.foundation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// One main run loop shared by every thread. Timers fire only when the event loop calls
// fireDueTimers(), on the event loop's thread.
public class NSRunLoop extends NSObject {
    private static final NSRunLoop mainRunLoop = new NSRunLoop();

    // Each scheduled timer with the modes it was added for; it fires once whatever the modes.
    private final Map<NSTimer, Set<String>> timers = new LinkedHashMap<>();

    public static NSRunLoop currentRunLoop() {
        return mainRunLoop;
    }

    public synchronized void addTimerForMode(NSTimer timer, String mode) {
        timers.computeIfAbsent(timer, t -> new HashSet<>()).add(mode);
    }

    public synchronized void removeTimerForMode(NSTimer timer, String mode) {
        Set<String> modes = timers.get(timer);
        if (null != modes) {
            modes.remove(mode);
            if (modes.isEmpty()) {
                timers.remove(timer);
            }
        }
    }

    // Fires every timer whose time has come. A one-shot timer leaves the run loop before it fires;
    // a repeating one is rescheduled to its next time after now (missed firings are skipped).
    public void fireDueTimers() {
        long now = System.currentTimeMillis();
        List<NSTimer> due = new ArrayList<>();
        synchronized (this) {
            for (NSTimer timer : timers.keySet()) {
                if (timer.fireTime <= now) {
                    due.add(timer);
                }
            }
        }
        for (NSTimer timer : due) {
            synchronized (this) {
                // An earlier callback may have removed it.
                if (!timers.containsKey(timer)) {
                    continue;
                }
                if (timer.repeats()) {
                    long interval = Math.max(1L, timer.intervalMillis());
                    long next = timer.fireTime + interval;
                    if (next <= now) {
                        next = now + interval - (now - timer.fireTime) % interval;
                    }
                    timer.fireTime = next;
                } else {
                    timers.remove(timer);
                }
            }
            try {
                timer.fireNow();
            } catch (RuntimeException e) {
                // As Cocoa does, an exception in a timer is reported and the run loop carries on.
                e.printStackTrace();
            }
        }
    }

    // The earliest fire time of the scheduled timers in System.currentTimeMillis() terms, or
    // Long.MAX_VALUE if there are none.
    public synchronized long nextFireTime() {
        long next = Long.MAX_VALUE;
        for (NSTimer timer : timers.keySet()) {
            next = Math.min(next, timer.fireTime);
        }
        return next;
    }
}
