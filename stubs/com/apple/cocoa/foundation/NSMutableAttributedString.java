// Stand-in for the Cocoa-Java class NSMutableAttributedString: no Cocoa here, just what the program calls.
package com.apple.cocoa.foundation;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

public class NSMutableAttributedString extends NSAttributedString {

    public NSMutableAttributedString() {
    }

    public NSMutableAttributedString(String string) {
        super(string);
    }

    public NSMutableAttributedString(String string, NSDictionary attributes) {
        super(string, attributes);
    }

    // The new characters take the attributes of the first replaced character or, when nothing is
    // replaced, of the character before the range (the one after it at the very start).
    public void replaceCharactersInRange(NSRange range, String string) {
        checkRange(range.location(), range.length());
        Map<String, Object> attributes = NO_ATTRIBUTES;
        if (text.length() > 0) {
            int from = range.length() > 0 || 0 == range.location() ? range.location() : range.location() - 1;
            attributes = runs.get(runIndexAt(Math.min(from, text.length() - 1))).attributes;
        }
        NSAttributedString replacement = new NSAttributedString();
        replacement.text.append(string);
        if (string.length() > 0) {
            replacement.runs.add(new Run(0, string.length(), attributes));
        }
        replace(range.location(), range.length(), replacement);
    }

    public void replaceCharactersInRange(NSRange range, NSAttributedString string) {
        checkRange(range.location(), range.length());
        replace(range.location(), range.length(), string);
    }

    public void deleteCharactersInRange(NSRange range) {
        checkRange(range.location(), range.length());
        replace(range.location(), range.length(), new NSAttributedString());
    }

    public void insertAttributedStringAtIndex(NSAttributedString string, int index) {
        checkRange(index, 0);
        replace(index, 0, string);
    }

    public void appendAttributedString(NSAttributedString string) {
        replace(text.length(), 0, string);
    }

    public void setAttributedString(NSAttributedString string) {
        replace(0, text.length(), string);
    }

    public void setAttributesInRange(NSDictionary attributes, NSRange range) {
        final Map<String, Object> replacement = mapOf(attributes);
        changeAttributes(range, old -> replacement);
    }

    public void addAttributesInRange(NSDictionary attributes, NSRange range) {
        final Map<String, Object> added = mapOf(attributes);
        changeAttributes(range, old -> {
            Map<String, Object> result = new LinkedHashMap<>(old);
            result.putAll(added);
            return result;
        });
    }

    public void addAttributeInRange(String name, Object value, NSRange range) {
        if (null == value) {
            throw new IllegalArgumentException("addAttributeInRange: nil value for " + name);
        }
        changeAttributes(range, old -> {
            Map<String, Object> result = new LinkedHashMap<>(old);
            result.put(name, value);
            return result;
        });
    }

    public void removeAttributeInRange(String name, NSRange range) {
        changeAttributes(range, old -> {
            if (!old.containsKey(name)) {
                return old;
            }
            Map<String, Object> result = new LinkedHashMap<>(old);
            result.remove(name);
            return result;
        });
    }

    // Called after every change: characters [location, location + oldLength) became
    // [location, location + newLength). The text storage uses it for its edit processing.
    protected void noteEdit(int location, int oldLength, int newLength) {
    }

    // ---- the two primitives every change goes through ----

    private void replace(int location, int length, NSAttributedString replacement) {
        // Copy first: the replacement may be this very string.
        String newText = replacement.string();
        List<Run> newRuns = replacement.slice(0, newText.length());
        int first = splitAt(location);
        int last = splitAt(location + length);
        runs.subList(first, last).clear();
        for (Run run : newRuns) {
            run.start += location;
        }
        runs.addAll(first, newRuns);
        int delta = newText.length() - length;
        for (int i = first + newRuns.size(); i < runs.size(); i++) {
            runs.get(i).start += delta;
        }
        text.replace(location, location + length, newText);
        textChanged();
        mergeAround(first - 1, first + newRuns.size());
        noteEdit(location, length, newText.length());
    }

    private void changeAttributes(NSRange range, UnaryOperator<Map<String, Object>> change) {
        checkRange(range.location(), range.length());
        if (0 == range.length()) {
            return;
        }
        int first = splitAt(range.location());
        int last = splitAt(range.maxRange());
        for (int i = first; i < last; i++) {
            Run run = runs.get(i);
            runs.set(i, new Run(run.start, run.length, change.apply(run.attributes)));
        }
        mergeAround(first - 1, last);
        noteEdit(range.location(), range.length(), range.length());
    }

    // Makes a run boundary at position; returns the index of the run starting there (or the run
    // count at the end of the text).
    private int splitAt(int position) {
        if (position >= text.length()) {
            return runs.size();
        }
        int at = runIndexAt(position);
        Run run = runs.get(at);
        if (run.start == position) {
            return at;
        }
        runs.set(at, new Run(run.start, position - run.start, run.attributes));
        runs.add(at + 1, new Run(position, run.end() - position, run.attributes));
        return at + 1;
    }

    // Joins neighbouring runs with equal attributes among the runs first..last (indexes clamped).
    private void mergeAround(int first, int last) {
        int i = Math.max(first, 0);
        int end = Math.min(last, runs.size() - 1);
        while (i < end) {
            Run run = runs.get(i);
            Run next = runs.get(i + 1);
            if (run.attributes.equals(next.attributes)) {
                runs.set(i, new Run(run.start, run.length + next.length, run.attributes));
                runs.remove(i + 1);
                end--;
            } else {
                i++;
            }
        }
    }
}
