/*
 * Returns sections with one required name, walking backwards from a start location. It wraps a
 * NamedTextSectionIterator built with the reverse flag set and passes each next call straight
 * through.
 */
package com.ralritor.lfe.cocoa.editor.traversal;

import com.apple.cocoa.foundation.NSAttributedString;

/**
 * Utility class to return named text sections in reverse order.
 **/
public class ReverseNamedTextSectionIterator {
    private NamedTextSectionIterator mIter;

    public ReverseNamedTextSectionIterator(String requiredSectionName,
                                           NSAttributedString storage,
                                           int startLocation)
    {
        // No end location is given, so the search can run back to the start of the text.
        mIter = new NamedTextSectionIterator(requiredSectionName,
                                             storage,
                                             startLocation,
                                             true);
    }


    /**
     * Returns sections in reverse order.
     **/

    public TextSectionInfo next() {
        return mIter.next();
    }
}
