package com.ralritor.lfe.cocoa.editor.traversal;

import com.apple.cocoa.foundation.NSRange;

/**
 * Utility class - small wrapper around two kinds of data.
 **/
public class TextSectionInfo {
    public String mSectionName;
    /**
     * Built fresh by the iterators for each section they return.
     */
    public NSRange mValidRange;

    public TextSectionInfo(String sectionName, NSRange validRange) {
        mSectionName = sectionName;
        mValidRange = validRange;
    }
}
