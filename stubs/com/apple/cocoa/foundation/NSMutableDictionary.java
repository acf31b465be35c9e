// Stand-in for the Cocoa-Java class NSMutableDictionary: no Cocoa here, just what the program calls.
package com.apple.cocoa.foundation;

public class NSMutableDictionary extends NSDictionary {
    public NSMutableDictionary() {
    }

    public NSMutableDictionary(NSDictionary other) {
        entries.putAll(other.entries);
    }

    public void setObjectForKey(Object value, Object key) {
        put(value, key);
    }

    public void removeObjectForKey(Object key) {
        entries.remove(key);
    }
}
