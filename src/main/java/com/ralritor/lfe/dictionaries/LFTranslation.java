package com.ralritor.lfe.dictionaries;

/**
 *
 *  The simple elements of a translation dictionary (with a dash of more advanced stuff for matching algorithms)
 *  This object *is* mutable.
 */
public class LFTranslation {
	/**
	 *  The original text for the translation
	 */
	String mOriginalText;
	/**
	 * The locale of the original text
	 */
	String mOriginalLocale;
	/**
	 *  The locale of the translation
	 *
	 */
	String mTranslationLocale;
	/**
	 * The translation itself
	 */
	String mTranslationText;
	/**
	 *  Possible rating for the translation
	 */
	Object mRating;
	/**
	 *  Possible usage count, which would essentially refer to the number of times the translation had been used
	 */
	int mUsageCount;
	/**
	 *  Optional comment about this translation
	 */
	String mComment;
public LFTranslation(String originalLocale,String originalText,String translationLocale,String translationText) {

	mOriginalLocale = originalLocale;
	mOriginalText = originalText;
	mTranslationLocale = translationLocale;
	mTranslationText = translationText;
	// A new translation counts as used once. When LFTranslationSet merges a duplicate, the counts
	// are added, e.g. existing 2 plus incoming 1 gives 3.
	mUsageCount = 1;
	}
	
public String getOriginalText() {
	return mOriginalText;
	}

public String getOriginalLocale() {
	return mOriginalLocale;
	}
	
public String getTranslationLocale() {
	return mTranslationLocale;
	}

public String getTranslationText() {
	return mTranslationText;
	}

/**
 *  This method either gets what was previously set through setRating or returns null
 */
 public Object getRating() {
 	// The rating is an untyped Object and is not interpreted anywhere in this class.
 	return mRating;
	}

/**
 *  Set the rating for this translation
 */
 public void setRating(Object rating) {
 	mRating = rating;
	}
/**
 * Used to keep track of the number of times this translation has been used
 */
public int getUsageCount() {
	return mUsageCount;
	}
/**
 * Set the usage count for this translation
 */

public void setUsageCount(int usageCount) {
	mUsageCount = usageCount;
	}
/**
 *  Get the comment we have for the translation (if any)
 */
public String getComment() {
	return mComment;
}
/**
 * Set a comment that describes the translation (such as where it came from...)
 */
public void setComment(String comment) {
	mComment = comment;
	}

/**
 *  check if this LFTranslation is equivalent to a given LFTranslation
 */
public boolean isEquivalent(LFTranslation aTranslation) {
	// Only the target locale and text are compared. Original text and locale, rating, comment and
	// usage count are ignored. Locales must match as exact strings.
	if (mTranslationLocale.equals(aTranslation.getTranslationLocale()) && 
			(mTranslationText.equals(aTranslation.getTranslationText())))
		return true;
	else return false;
	}	
/**
 *  Check if this LFTranslation is exactly the same as the specified one
 */


public boolean isSame(LFTranslation aTranslation) {
	// Same means equivalent and also equal in original locale and text. This is the test used to
	// merge duplicates in a set.
	return(isEquivalent(aTranslation) && (mOriginalLocale.equals(aTranslation.getOriginalLocale())) && (mOriginalText.equals(aTranslation.getOriginalText())));
	}

public String toString() {
	return "LFTranslation ["+mOriginalLocale+"] '"+mOriginalText+"' --> ["+mTranslationLocale+"] '"+mTranslationText+"'";
	}
}
