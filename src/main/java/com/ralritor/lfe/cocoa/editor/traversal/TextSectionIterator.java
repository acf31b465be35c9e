/*
 * Walks the 'Xlf.Section' attribute forward from a start location to the end of the text,
 * returning a TextSectionInfo each time the section name differs from the last one returned. Runs
 * of equal attribute values are skipped in one step using the effective range, and characters with
 * no section advance one at a time.
 */
package com.ralritor.lfe.cocoa.editor.traversal;

import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSMutableRange;
import com.apple.cocoa.foundation.NSRange;
import com.ralritor.lfe.cocoa.rendering.TSetTextAttributes;

/**
 * Iterator that iterates over 'Xlf.Section' attributed areas of text in
 * forward order.
 **/
public class TextSectionIterator implements SectionIteratorInterface {

    private NSAttributedString mStorage;
    private int mCurrentLocation;
    private int mMaxLocation;
    private String mLastSection;

    public TextSectionIterator(NSAttributedString storage, int startLocation) {
        mCurrentLocation = startLocation;
        mStorage = storage;
        // For empty text this is -1, so the loop in next never runs.
        mMaxLocation = storage.length() - 1;
        // Starting with an empty name lets the section under the start location be returned by the
        // first call.
        mLastSection = "";
    }

    /**
     * Returns next section... in forward order.
     **/
    @Override
    public TextSectionInfo next() {
        TextSectionInfo result = null;
        NSMutableRange range = new NSMutableRange();

        // Skip through the complete length of the attribute.
        while (mCurrentLocation <= mMaxLocation) {
            String section =
                (String)mStorage.attributeAtIndex("Xlf.Section",
                                                  mCurrentLocation,
                                                  range);

            if ((null != section) && (!section.equals(mLastSection)))
            {
                NSRange rangeOfText =
                    TSetTextAttributes.getFullSectionRangeAtLocation(
                        mStorage, mCurrentLocation);
                result = new TextSectionInfo(section, rangeOfText);
                mLastSection = section;
                break;
            }
            if (null != section) {
                // After a result the location stays inside the run, so the next call sees the same
                // name and skips the run: a run from 5 to 12 moves the location to 13.
                mCurrentLocation = range.maxRange();
            } else {
                ++mCurrentLocation;
            }
        }

        return result;
    }


}
