// Stand-in for the Cocoa-Java class NSDate: no Cocoa here, just what the program calls.
package com.apple.cocoa.foundation;

import java.time.Instant;

public class NSDate extends NSObject {
    private final Instant moment;

    // The current date and time.
    public NSDate() {
        moment = Instant.now();
    }

    public String toString() {
        return moment.toString();
    }
}
