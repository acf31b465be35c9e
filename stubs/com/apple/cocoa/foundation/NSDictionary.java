// Stand-in for the Cocoa-Java class NSDictionary: no Cocoa here, just what the program calls.
package com.apple.cocoa.foundation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

public class NSDictionary extends NSObject {
    // Insertion order is kept, so enumerations come out in the order entries were added.
    protected final Map<Object, Object> entries = new LinkedHashMap<>();

    public NSDictionary() {
    }

    public NSDictionary(Object value, Object key) {
        put(value, key);
    }

    public NSDictionary(Object[] values, Object[] keys) {
        if (values.length != keys.length) {
            throw new IllegalArgumentException("values and keys differ in count");
        }
        for (int i = 0; i < keys.length; i++) {
            put(values[i], keys[i]);
        }
    }

    void put(Object value, Object key) {
        if (null == key || null == value) {
            throw new IllegalArgumentException("attempt to insert nil " + (null == key ? "key" : "value"));
        }
        entries.put(key, value);
    }

    public int count() {
        return entries.size();
    }

    public Object objectForKey(Object key) {
        return entries.get(key);
    }

    // Key-value coding on a dictionary reads the entry of that name.
    public Object valueForKey(String key) {
        return entries.get(key);
    }

    public NSArray allKeys() {
        return new NSArray(entries.keySet().toArray());
    }

    public NSArray allValues() {
        return new NSArray(entries.values().toArray());
    }

    public Enumeration keyEnumerator() {
        return Collections.enumeration(new ArrayList<>(entries.keySet()));
    }

    // Dictionaries are equal when they hold the same keys with equal values.
    public boolean equals(Object other) {
        return other instanceof NSDictionary && entries.equals(((NSDictionary) other).entries);
    }

    public int hashCode() {
        return entries.hashCode();
    }

    // Old-style property list form, as Cocoa prints it: {key = value; }
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<Object, Object> entry : entries.entrySet()) {
            out.append(entry.getKey()).append(" = ").append(entry.getValue()).append("; ");
        }
        return out.append("}").toString();
    }
}
