/*
 * Filters the sections produced by a forward or reverse section iterator and returns only those
 * whose name equals the required name. Each call to next pulls sections from the wrapped iterator
 * until one matches. When an end location is set, skipping a non-matching section whose range ends
 * past it sets a finished flag, and from then on next returns null.
 */
package com.ralritor.lfe.cocoa.editor.traversal;

import com.apple.cocoa.foundation.NSAttributedString;

/**
 * Similar to TextSectionIterator, but returns only sections with a specific name.
 **/
public class NamedTextSectionIterator {

    private SectionIteratorInterface mSectionIter;
    private String mRequiredSectionName;
    /**
     * Marks that no end location was given, which turns the end check off.
     */
    static public final int kInvalidLocation = -1;
    private int mEndLocation = kInvalidLocation;
    /**
     * Once set, next returns null without asking the wrapped iterator again.
     */
    protected boolean mFinishedFlag = false;

    public NamedTextSectionIterator(String requiredSectionName,
                                    NSAttributedString storage,
                                    int startLocation)
    {
        mSectionIter = new TextSectionIterator(storage, startLocation);
        mRequiredSectionName = requiredSectionName;

    }

    public NamedTextSectionIterator(String requiredSectionName,
                                    NSAttributedString storage,
                                    int startLocation,
                                    boolean reverse)
    {
        mRequiredSectionName = requiredSectionName;

        if (reverse) {
            mSectionIter =
                new ReverseTextSectionIterator(storage, startLocation);
        } else {
            mSectionIter = new TextSectionIterator(storage, startLocation);
        }
    }

    /**
     * Returns an iterator that stops when a skipped section's range ends after endLocation.
     **/
    public NamedTextSectionIterator(String requiredSectionName,
                                    NSAttributedString storage,
                                    int startLocation,
                                    int endLocation,
                                    boolean reverse)
    {
        this(requiredSectionName, storage, startLocation, reverse);
        mEndLocation = endLocation;
    }

    public TextSectionInfo next() {
        TextSectionInfo result = null;

        if (false == mFinishedFlag) {
            while (null != (result = mSectionIter.next())) {
                // Only a skipped section can end iteration: a matching section is returned even
                // when it lies past the end location. For example, with end location 50, a skipped
                // section covering 45 to 59 (maxRange 60) stops the iterator.
                if (result.mSectionName.equals(mRequiredSectionName)) {
                    break;
                }
                // Check if we should exit?
                else if ((kInvalidLocation != mEndLocation) &&
                         (result.mValidRange.maxRange() > mEndLocation))
                {
                    mFinishedFlag = true;
                    result = null;
                    break;
                }
            }
        }
        // Null here means either the wrapped iterator ran out or the end location was passed.
        return result;
    }
}
