// Stand-in for the Cocoa-Java class NSActionCell: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

public class NSActionCell extends NSCell {
    public NSActionCell() {
    }
}
