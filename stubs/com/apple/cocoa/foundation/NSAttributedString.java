// Stand-in for the Cocoa-Java class NSAttributedString: no Cocoa here, just what the program calls.
package com.apple.cocoa.foundation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NSAttributedString extends NSObject {
    public static final String FontAttributeName = "NSFont";
    public static final String ForegroundColorAttributeName = "NSColor";
    public static final String BaselineOffsetAttributeName = "NSBaselineOffset";

    // One run per stretch of characters with the same attributes. The runs cover the text
    // exactly, in order; neighbouring runs never hold equal attributes. A run's attribute map is
    // never changed once made, so runs may share maps.
    static final class Run {
        int start;
        int length;
        final Map<String, Object> attributes;

        Run(int start, int length, Map<String, Object> attributes) {
            this.start = start;
            this.length = length;
            this.attributes = attributes;
        }

        int end() {
            return start + length;
        }
    }

    static final Map<String, Object> NO_ATTRIBUTES = Collections.emptyMap();

    final StringBuilder text = new StringBuilder();
    final ArrayList<Run> runs = new ArrayList<>();
    private String cachedString;

    public NSAttributedString() {
    }

    public NSAttributedString(String string) {
        this(string, null);
    }

    public NSAttributedString(String string, NSDictionary attributes) {
        text.append(string);
        if (text.length() > 0) {
            runs.add(new Run(0, text.length(), mapOf(attributes)));
        }
    }

    public int length() {
        return text.length();
    }

    public String string() {
        if (null == cachedString) {
            cachedString = text.toString();
        }
        return cachedString;
    }

    public NSStringReference stringReference() {
        return new NSStringReference(string());
    }

    // The attributes of the character at index; effectiveRange (may be null) gets the whole run of
    // characters with the same attributes.
    public NSDictionary attributesAtIndex(int index, NSMutableRange effectiveRange) {
        Run run = runs.get(runIndexAt(index));
        if (null != effectiveRange) {
            effectiveRange.setLocation(run.start);
            effectiveRange.setLength(run.length);
        }
        return dictionaryOf(run.attributes);
    }

    // The value of one attribute (null when absent). As in Cocoa, effectiveRange (may be null) gets
    // a stretch around index where that value holds, not necessarily the longest one: here the run
    // of characters whose attributes are all the same, as attributesAtIndex gives it.
    public Object attributeAtIndex(String name, int index, NSMutableRange effectiveRange) {
        Run run = runs.get(runIndexAt(index));
        if (null != effectiveRange) {
            effectiveRange.setLocation(run.start);
            effectiveRange.setLength(run.length);
        }
        return run.attributes.get(name);
    }

    public NSAttributedString attributedSubstringWithRange(NSRange range) {
        checkRange(range.location(), range.length());
        NSAttributedString result = new NSAttributedString();
        result.text.append(text, range.location(), range.maxRange());
        result.runs.addAll(slice(range.location(), range.length()));
        return result;
    }

    // Equal when the characters and the attributes of every character are equal.
    public boolean equals(Object other) {
        if (!(other instanceof NSAttributedString)) {
            return false;
        }
        NSAttributedString that = (NSAttributedString) other;
        if (!string().equals(that.string()) || runs.size() != that.runs.size()) {
            return false;
        }
        for (int i = 0; i < runs.size(); i++) {
            Run mine = runs.get(i);
            Run theirs = that.runs.get(i);
            if (mine.length != theirs.length || !mine.attributes.equals(theirs.attributes)) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        return string().hashCode();
    }

    public String toString() {
        return string();
    }

    // ---- shared machinery for the mutable subclass ----

    void textChanged() {
        cachedString = null;
    }

    void checkRange(int location, int length) {
        if (location < 0 || length < 0 || location + length > text.length()) {
            throw new IndexOutOfBoundsException("range {" + location + ", " + length
                    + "} out of bounds; string length " + text.length());
        }
    }

    // Index of the run holding the character at index.
    int runIndexAt(int index) {
        if (index < 0 || index >= text.length()) {
            throw new IndexOutOfBoundsException("index " + index + " out of bounds; string length "
                    + text.length());
        }
        int low = 0;
        int high = runs.size() - 1;
        while (low < high) {
            int middle = (low + high + 1) >>> 1;
            if (runs.get(middle).start <= index) {
                low = middle;
            } else {
                high = middle - 1;
            }
        }
        return low;
    }

    // Copies of the runs over [location, location + length), with starts relative to location.
    List<Run> slice(int location, int length) {
        List<Run> result = new ArrayList<>();
        if (0 == length) {
            return result;
        }
        int end = location + length;
        for (int i = runIndexAt(location); i < runs.size() && runs.get(i).start < end; i++) {
            Run run = runs.get(i);
            int from = Math.max(run.start, location);
            int to = Math.min(run.end(), end);
            result.add(new Run(from - location, to - from, run.attributes));
        }
        return result;
    }

    static Map<String, Object> mapOf(NSDictionary dictionary) {
        if (null == dictionary || 0 == dictionary.count()) {
            return NO_ATTRIBUTES;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        NSArray keys = dictionary.allKeys();
        for (int i = 0; i < keys.count(); i++) {
            Object key = keys.objectAtIndex(i);
            map.put((String) key, dictionary.objectForKey(key));
        }
        return map;
    }

    static NSDictionary dictionaryOf(Map<String, Object> map) {
        return new NSDictionary(map.values().toArray(), map.keySet().toArray());
    }
}
