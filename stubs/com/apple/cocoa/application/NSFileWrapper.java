// Stand-in for the Cocoa-Java class NSFileWrapper: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

// Holds the path of the file it wraps (none for an empty wrapper) and the icon it shows.
public class NSFileWrapper extends NSObject {
    private String path;
    private NSImage icon;

    public NSFileWrapper() {
    }

    public NSFileWrapper(String path, boolean forSerialization) {
        this.path = path;
    }

    public void setIcon(NSImage icon) {
        this.icon = icon;
    }
}
