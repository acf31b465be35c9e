/*
 * Turns the combined text from StringDifferences into a styled attributed string. The base style
 * covers all of the text, then extra attributes are laid over the deleted ranges and the added
 * ranges.
 */
package com.ralritor.cocoa.utils;

import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableAttributedString;
import com.apple.cocoa.foundation.NSRange;
import com.ralritor.lfe.cocoa.utils.CocoaUtils;
import com.ralritor.utils.StringDifferences;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.math.IntRange;

public class AttributedStringDifferences extends StringDifferences {

	protected NSMutableAttributedString attributedText;

	public AttributedStringDifferences(List nodes, String[] propsToCompare, String[] textNodeNames) {
		super(nodes, propsToCompare, textNodeNames);
	}

	/**
	 * Returns an attributed string of the combined text, with additions and
	 * deletions marked with the supplied attributes.
	 */
	public NSAttributedString getCombinedTextUsingAttributes(NSDictionary baseStyle, NSDictionary addStyle, NSDictionary delStyle) {
		attributedText = new NSMutableAttributedString(getCombinedText(), baseStyle);
		// Deletions are styled before additions, so where ranges overlap, the addition attributes
		// win for any key that both styles set.
		CocoaUtils.addAttributesForRanges(attributedText, delStyle, getCombinedTextDeletions());
		CocoaUtils.addAttributesForRanges(attributedText, addStyle, getCombinedTextAdditions());
		// The same object stays in attributedText and is replaced on each call.
		return attributedText;
	}

	private void addAttributeForRanges(NSMutableAttributedString str, NSDictionary style, List ranges) {
		Iterator it = ranges.iterator();
		while (it.hasNext()) {
			IntRange range = (IntRange) it.next();
			// IntRange bounds are inclusive, so a range of 3 to 5 becomes an NSRange at location 3
			// with length 3.
			str.addAttributesInRange(style, new NSRange(range.getMinimumInteger(), range.getMaximumInteger() - range.getMinimumInteger() + 1));
		}
	}

}
