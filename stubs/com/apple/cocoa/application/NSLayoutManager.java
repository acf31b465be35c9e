// Stand-in for the Cocoa-Java class NSLayoutManager: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// There is no real layout: a glyph is a character, a line fragment is one line of the text (up to
// and including its newline), every line is LineHeight high and every character CharacterWidth
// wide.
public class NSLayoutManager extends NSObject {
    static final float LineHeight = 14f;
    static final float CharacterWidth = 7f;
    static final float Baseline = 11f;

    private NSTextStorage textStorage;
    private final List<NSTextContainer> textContainers = new ArrayList<>();
    private Object delegate;
    private int[] lineStarts;

    NSLayoutManager() {
    }

    NSTextStorage textStorage() {
        return textStorage;
    }

    void setTextStorage(NSTextStorage storage) {
        textStorage = storage;
        lineStarts = null;
    }

    void addTextContainer(NSTextContainer container) {
        textContainers.add(container);
        container.setLayoutManager(this);
    }

    public void setDelegate(Object delegate) {
        this.delegate = delegate;
    }

    public NSRange glyphRangeForCharacterRange(NSRange characterRange, NSMutableRange actualCharacterRange) {
        if (null != actualCharacterRange) {
            actualCharacterRange.setLocation(characterRange.location());
            actualCharacterRange.setLength(characterRange.length());
        }
        return new NSRange(characterRange.location(), characterRange.length());
    }

    public int numberOfGlyphs() {
        return null == textStorage ? 0 : textStorage.length();
    }

    // The line holding the glyph; effectiveGlyphRange (may be null) gets that line's glyphs.
    public NSRect lineFragmentRectForGlyphAtIndex(int glyphIndex, NSMutableRange effectiveGlyphRange) {
        int[] starts = lineStarts();
        int line = lineAt(glyphIndex);
        if (null != effectiveGlyphRange) {
            int end = line + 1 < starts.length ? starts[line + 1] : textStorage.length();
            effectiveGlyphRange.setLocation(starts[line]);
            effectiveGlyphRange.setLength(end - starts[line]);
        }
        return new NSRect(0f, line * LineHeight, containerWidth(), LineHeight);
    }

    // Relative to the origin of the glyph's line fragment.
    public NSPoint locationForGlyphAtIndex(int glyphIndex) {
        int line = lineAt(glyphIndex);
        return new NSPoint((glyphIndex - lineStarts()[line]) * CharacterWidth, Baseline);
    }

    // The character nearest to a point in the text's own coordinates.
    int characterIndexForPoint(float x, float y) {
        int[] starts = lineStarts();
        int line = Math.max(0, Math.min(starts.length - 1, (int) Math.floor(y / LineHeight)));
        int end = line + 1 < starts.length ? starts[line + 1] - 1 : textStorage.length();
        int index = starts[line] + Math.max(0, Math.round(x / CharacterWidth));
        return Math.min(index, end);
    }

    // ---- called by the text storage ----

    void textStorageEdited(int location, int oldLength, int newLength) {
        lineStarts = null;
        for (NSTextContainer container : new ArrayList<>(textContainers)) {
            NSTextView view = container.textView();
            if (null != view) {
                view.textStorageEdited(location, oldLength, newLength);
            }
        }
    }

    // After an edit has been processed: the text views settle their selection, then the delegate
    // hears that layout was invalidated and has completed again for every container.
    void textStorageDidProcessEditing() {
        for (NSTextContainer container : new ArrayList<>(textContainers)) {
            NSTextView view = container.textView();
            if (null != view) {
                view.textStorageDidProcessEditing();
            }
        }
        if (null != delegate) {
            NSSelector invalidated = new NSSelector("layoutManagerDidInvalidateLayout",
                    new Class[] { NSLayoutManager.class });
            if (invalidated.implementedByObject(delegate)) {
                invalidated.invoke(delegate, this);
            }
            NSSelector completed = new NSSelector("layoutManagerDidCompleteLayoutForTextContainer",
                    new Class[] { NSLayoutManager.class, NSTextContainer.class, boolean.class });
            if (completed.implementedByObject(delegate)) {
                for (NSTextContainer container : new ArrayList<>(textContainers)) {
                    completed.invoke(delegate, new Object[] { this, container, Boolean.TRUE });
                }
            }
        }
    }

    // ---- line geometry ----

    private float containerWidth() {
        return textContainers.isEmpty() ? 0f : textContainers.get(0).width();
    }

    private int[] lineStarts() {
        if (null == lineStarts) {
            String text = null == textStorage ? "" : textStorage.string();
            int[] starts = new int[16];
            int count = 0;
            starts[count++] = 0;
            for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) {
                if (count == starts.length) {
                    starts = Arrays.copyOf(starts, count * 2);
                }
                starts[count++] = i + 1;
            }
            lineStarts = Arrays.copyOf(starts, count);
        }
        return lineStarts;
    }

    private int lineAt(int glyphIndex) {
        int[] starts = lineStarts();
        int found = Arrays.binarySearch(starts, Math.max(0, glyphIndex));
        return found >= 0 ? found : -found - 2;
    }
}
