// Stand-in for the Cocoa-Java class NSTextAttachment: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

// The value of the "NSAttachment" attribute: holds the file wrapper it shows.
public class NSTextAttachment extends NSObject {
    private NSFileWrapper fileWrapper;

    public NSTextAttachment() {
    }

    public NSTextAttachment(NSFileWrapper fileWrapper) {
        this.fileWrapper = fileWrapper;
    }

    public void setFileWrapper(NSFileWrapper fileWrapper) {
        this.fileWrapper = fileWrapper;
    }
}
