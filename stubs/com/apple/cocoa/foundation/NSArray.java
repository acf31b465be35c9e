// Stand-in for the Cocoa-Java class NSArray: no Cocoa here, just what the program calls.
package com.apple.cocoa.foundation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class NSArray extends NSObject {
    protected final List<Object> items = new ArrayList<>();

    public NSArray() {
    }

    public NSArray(Object object) {
        items.add(checked(object));
    }

    public NSArray(Object[] objects) {
        for (Object object : objects) {
            items.add(checked(object));
        }
    }

    static Object checked(Object object) {
        if (null == object) {
            throw new IllegalArgumentException("attempt to insert nil into an array");
        }
        return object;
    }

    public int count() {
        return items.size();
    }

    public Object objectAtIndex(int index) {
        if (index < 0 || index >= items.size()) {
            throw new ArrayIndexOutOfBoundsException("index " + index + " beyond bounds [0 .. " + (items.size() - 1) + "]");
        }
        return items.get(index);
    }

    // The index of the first object equal to the given one, or Integer.MAX_VALUE (NotFound).
    public int indexOfObject(Object object) {
        int index = items.indexOf(object);
        return index < 0 ? Integer.MAX_VALUE : index;
    }

    public Enumeration objectEnumerator() {
        return Collections.enumeration(new ArrayList<>(items));
    }

    // Sorts by sending the selector to an element with the other as argument (-1, 0, 1 result).
    public NSArray sortedArrayUsingSelector(NSSelector selector) {
        List<Object> sorted = new ArrayList<>(items);
        sorted.sort((a, b) -> compare(selector, a, b));
        return new NSArray(sorted.toArray());
    }

    private static int compare(NSSelector selector, Object a, Object b) {
        if (selector.implementedByObject(a)) {
            return ((Number) selector.invoke(a, b)).intValue();
        }
        // Strings and numbers stand for NSString and NSNumber, whose compare: is Java's natural order.
        if ("compare".equals(selector.name()) && a instanceof Comparable) {
            return Integer.signum(((Comparable) a).compareTo(b));
        }
        throw new IllegalArgumentException(a.getClass().getName() + " does not respond to " + selector.name());
    }

    public boolean equals(Object other) {
        return other instanceof NSArray && items.equals(((NSArray) other).items);
    }

    public int hashCode() {
        return items.hashCode();
    }

    // Old-style property list form, as Cocoa prints it: (a, b, c)
    public String toString() {
        StringBuilder out = new StringBuilder("(");
        for (int i = 0; i < items.size(); i++) {
            out.append(i == 0 ? "" : ", ").append(items.get(i));
        }
        return out.append(")").toString();
    }
}
