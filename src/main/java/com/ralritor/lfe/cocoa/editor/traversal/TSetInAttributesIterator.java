/*
 * Produces the ranges of consecutive elements, each starting at a 'HeadGap' section and ending one
 * character before the following HeadGap. Two named-section iterators walk the same HeadGaps, the
 * tail one kept one section ahead, and each range spans from the head's location to just before
 * the tail's. A move flag makes hasMore and next advance at most once per returned range. next
 * returns the same NSMutableRange each time, so a range kept by a caller is overwritten on the
 * next advance. When either iterator runs out the range becomes null; the last HeadGap never
 * starts a range.
 */
package com.ralritor.lfe.cocoa.editor.traversal;

import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSMutableRange;
import com.apple.cocoa.foundation.NSRange;

/**
 * Class that iterates over element ranges in attributed text, using
 * 'HeadGap' sections to find where the ranges start.
 **/

public class TSetInAttributesIterator {

    private NSAttributedString mStorage;
    NSMutableRange mNextRange = new NSMutableRange();
    private boolean mShouldMoveFlag = true;
    NamedTextSectionIterator mHeadGapIter;
    NamedTextSectionIterator mTailGapIter;
    protected int mStartIndex;
    public TSetInAttributesIterator(NSAttributedString storage)
    {
        mStorage = storage;
        mStartIndex = 0;
        initIterators();
    }

    /**
     * The start index is moved back to the location of a HeadGap found by walking backwards from
     * it, or to 0 if none is found.
     */
    public TSetInAttributesIterator(NSAttributedString storage, int startIndex)
    {
        mStorage = storage;
        mStartIndex = startIndex;
        ReverseNamedTextSectionIterator findStartIter =
            new ReverseNamedTextSectionIterator("HeadGap", mStorage, mStartIndex);
        TextSectionInfo headGap = findStartIter.next();

        mStartIndex = (null == headGap)? 0 : headGap.mValidRange.location();

        initIterators();
    }

    void initIterators() {
        mHeadGapIter = new NamedTextSectionIterator("HeadGap",
                                                    mStorage, mStartIndex);
        // The tail iterator runs one HeadGap ahead: each range ends one character before the next.
        mTailGapIter = new NamedTextSectionIterator("HeadGap",
                                                    mStorage, mStartIndex);
        // This single extra step is what keeps the tail iterator one HeadGap ahead of the head
        // iterator.
        mTailGapIter.next();
        TextSectionInfo headResult = mHeadGapIter.next();
        if (null == headResult) {
            mNextRange = null;
        } else {
            mNextRange.setLocation(headResult.mValidRange.location());
        }

        if (null != mNextRange) {
            TextSectionInfo tailResult = mTailGapIter.next();
            if (null == tailResult) {
                mNextRange = null;
            } else {
                // HeadGaps at 10 and 25 give length 25 - 10 - 1 = 14, covering indexes 10 to 23.
                mNextRange.setLength(tailResult.mValidRange.location()
                                     - mNextRange.location() - 1);
            }
        }
        // Cleared so the first hasMore or next returns this range rather than advancing past it.
        mShouldMoveFlag = false;
    }

    public boolean hasMore() {
        moveOnIfNecessary();
        return null != mNextRange;
    }

    public NSRange next() {
        moveOnIfNecessary();
        // Advancing is deferred to the following hasMore or next call, so the range returned here
        // stays intact until then.
        mShouldMoveFlag = true;
        return mNextRange;
    }

    public Object nextElement() {
        return next();
    }

    public void moveOnIfNecessary() {
        if ((null != mNextRange) && (true == mShouldMoveFlag))
        {
            TextSectionInfo headResult = mHeadGapIter.next();
            TextSectionInfo tailResult = mTailGapIter.next();
            if ((null == headResult) || (null == tailResult)) {
                mNextRange = null;
            } else {
                mNextRange.setLocation(headResult.mValidRange.location());
                // As for the first range: HeadGaps at 40 and 55 give length 14.
                mNextRange.setLength(tailResult.mValidRange.location() -
                                     headResult.mValidRange.location() - 1);
            }
            // Cleared so repeated hasMore calls do not skip ranges.
            mShouldMoveFlag = false;
        }
    }
}
