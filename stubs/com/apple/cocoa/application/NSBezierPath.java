// Stand-in for the Cocoa-Java class NSBezierPath: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

public class NSBezierPath extends NSObject {
    /** Nothing is drawn here. */
    public static void fillRect(NSRect rect) {
    }
}
