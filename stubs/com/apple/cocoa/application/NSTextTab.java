// Stand-in for the Cocoa-Java class NSTextTab: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

// A tab stop value: its type and location.
public class NSTextTab extends NSObject {
    public static final int LeftTabStopType = 0;
    public static final int CenterTabStopType = 2;

    private final int type;
    private final float location;

    public NSTextTab(int type, float location) {
        this.type = type;
        this.location = location;
    }

    public boolean equals(Object other) {
        return other instanceof NSTextTab && type == ((NSTextTab) other).type
                && location == ((NSTextTab) other).location;
    }

    public int hashCode() {
        return 31 * type + Float.floatToIntBits(location);
    }

    public String toString() {
        return (CenterTabStopType == type ? "C" : LeftTabStopType == type ? "L" : "T" + type) + location;
    }
}
