/*
 * Walks the 'Xlf.Section' attribute from a start location back toward index 0, returning a section
 * each time the name differs from the last one returned. The constructor clamps the start and
 * records the name already under it, so the first call skips the section containing the start
 * point. Runs of equal attribute values are stepped over in one move, and characters with no
 * section are stepped over one at a time.
 */
package com.ralritor.lfe.cocoa.editor.traversal;

import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSMutableRange;
import com.apple.cocoa.foundation.NSRange;
import com.ralritor.lfe.cocoa.rendering.TSetTextAttributes;

/**
 * Iterator that iterates over 'Xlf.Section' attributed areas of text in
 * _reverse_ order.
 **/

public class ReverseTextSectionIterator implements SectionIteratorInterface {

    private NSAttributedString mStorage;
    private int mCurrentLocation;
    private String mLastSection;

    public ReverseTextSectionIterator(NSAttributedString storage,
                                      int startLocation)
    {
        mCurrentLocation = startLocation;
        mStorage = storage;
        // A start at or past the end moves to the last character; for empty text this gives -1,
        // and next then returns null at once.
        if (storage.length() <= startLocation) {
            mCurrentLocation = storage.length() - 1;
        }

        mLastSection = (mCurrentLocation < 0) ? null :
            (String)mStorage.attributeAtIndex("Xlf.Section",
                                              mCurrentLocation,
                                              null);
        // With no section at the start, the empty name lets the first named section found be
        // returned.
        if (null == mLastSection) {
            mLastSection = "";
        }
    }

    /**
     * Returns next section in reverse order.
     **/
    public TextSectionInfo next() {
        TextSectionInfo result = null;
        NSMutableRange range = new NSMutableRange();


        // Skip through the complete length of the attribute.
        while (0 <= mCurrentLocation) {
            String section =
                (String)mStorage.attributeAtIndex("Xlf.Section",
                                                  mCurrentLocation,
                                                  range);

            if ((null != section) && (!section.equals(mLastSection)))
            {
                // range.location() is the first index of the run of equal values, and the full
                // section range is looked up from there.
                NSRange rangeOfText =
                    TSetTextAttributes.getFullSectionRangeAtLocation(
                        mStorage, range.location());
                result = new TextSectionInfo(section, rangeOfText);
                mLastSection = section;
                break;
            }
            // After a result the location stays inside that run, so the next call sees the same
            // name and steps past it. Jumping to one before the run start skips the run in one
            // step: a run from 10 to 19 moves the location to 9.
            if (null != section) {
                mCurrentLocation = range.location() - 1;
            } else {
                mCurrentLocation = mCurrentLocation - 1;
            }
        }

        return result;
    }
}
