package com.ralritor.lfe.cocoa.editor.traversal;

import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSMutableRange;
import com.apple.cocoa.foundation.NSRange;
import com.ralritor.lfe.cocoa.rendering.TSetTextAttributes;

/**
 * Class used to encapsulate iterating over attributed text by attribute.
 **/
public class AttributeIterator {

    /**
     * Text being searched; only this object is read, and the iterator keeps no copy of it.
     */
    private NSAttributedString mStorage;
    private int mCurrentLocation;
    private String mAttributeNameToIterate;

    public AttributeIterator(String attributeListAsString,
                             NSAttributedString storage,
                             int startLocation)
    {
        mCurrentLocation = startLocation;
        mStorage = storage;
        // The string is used as one attribute name throughout, so each iterator follows a single
        // attribute.
        mAttributeNameToIterate = attributeListAsString;
    }

    /**
     * Returns the next instance of the attribute, searching from the end of
     * the last retrieved range.
     *
     * @return null if done, otherwise info about the requested attribute.
     **/
    public Info next() {
        // deals with one attribute only!
        Info result = null;
        NSMutableRange range = new NSMutableRange();

        while (mCurrentLocation < mStorage.length()) {
            Object value = mStorage.attributeAtIndex(mAttributeNameToIterate,
                                                     mCurrentLocation, range);
            if (null != value) {
                // The returned range comes from getFullAttributeRangeAtLocation, not the effective
                // range filled in above. The search then resumes at its end, so the same run is
                // not returned twice.
                NSRange tmpRange = new NSRange(
                    TSetTextAttributes.getFullAttributeRangeAtLocation(
                        mAttributeNameToIterate, mStorage, mCurrentLocation));
                result = new Info(mAttributeNameToIterate, value, tmpRange);
                mCurrentLocation = tmpRange.maxRange();
                break;
            }
            else if (0 < range.length()) {
                mCurrentLocation = range.maxRange();
            } else {
                ++mCurrentLocation;
            }
        }
        return result;
    }

    /**
     * Used to encapsulate info about the attribute.
     **/
    public class Info {
        /**
         * Info is an inner class, so each instance holds a reference to the iterator that created
         * it.
         */
        public String mAttributeName;
        public Object mAttributeValue;
        public NSRange mRange;

        public Info(String attributeName,
                    Object attributeValue,
                    NSRange range)
        {
            mAttributeName = attributeName;
            mAttributeValue = attributeValue;
            mRange = range;
        }
    }
}
