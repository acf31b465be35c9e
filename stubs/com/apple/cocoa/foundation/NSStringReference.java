// Stand-in for the Cocoa-Java class NSStringReference: no Cocoa here, just what the program calls.
package com.apple.cocoa.foundation;

public class NSStringReference extends NSObject {
    // Cocoa's search options; literal search (2) is what this stand-in always does.
    private static final int CaseInsensitiveSearch = 1;
    private static final int BackwardsSearch = 4;
    private static final int AnchoredSearch = 8;

    // Location of the range returned when nothing is found.
    private static final int NotFound = Integer.MAX_VALUE;

    private final String string;

    public NSStringReference(String string) {
        this.string = string;
    }

    public String string() {
        return string;
    }

    public String substringWithRange(NSRange range) {
        return string.substring(range.location(), range.maxRange());
    }

    public NSRange rangeOfString(String target) {
        return rangeOfString(target, 0, new NSRange(0, string.length()));
    }

    // Finds target within range; comparison is always literal (character by character).
    public NSRange rangeOfString(String target, int options, NSRange range) {
        boolean ignoreCase = 0 != (options & CaseInsensitiveSearch);
        boolean backwards = 0 != (options & BackwardsSearch);
        boolean anchored = 0 != (options & AnchoredSearch);
        int first = range.location();
        int last = range.maxRange() - target.length();
        if (target.length() > 0 && first <= last) {
            int start = backwards ? last : first;
            int end = anchored ? start : (backwards ? first : last);
            int step = backwards ? -1 : 1;
            for (int at = start; backwards ? at >= end : at <= end; at += step) {
                if (string.regionMatches(ignoreCase, at, target, 0, target.length())) {
                    return new NSRange(at, target.length());
                }
            }
        }
        return new NSRange(NotFound, 0);
    }

    public String toString() {
        return string;
    }
}
