// Stand-in for the Cocoa-Java class NSMutableArray: no Cocoa here, just what the program calls.
package com.apple.cocoa.foundation;

public class NSMutableArray extends NSArray {
    public NSMutableArray() {
    }

    public void addObject(Object object) {
        items.add(checked(object));
    }

    // Removes every occurrence that is equal to the object.
    public void removeObject(Object object) {
        items.removeIf(item -> item.equals(object));
    }
}
