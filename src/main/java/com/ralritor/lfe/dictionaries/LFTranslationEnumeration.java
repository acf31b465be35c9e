package com.ralritor.lfe.dictionaries;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Using the Enumeration abstraction, we iterate on the translations and return the ones that apply to the target locale requested by the client
 */
public class LFTranslationEnumeration implements Enumeration {
	Iterator iterator;
	String targetLocale;
	LFTranslation nextTranslation;
/**
 *  LFTranslationEnumeration is created from a collection of LFTranslation, so we pick the ones that match the locale specified by the client
 */
public LFTranslationEnumeration(Collection vector,String aTargetLocale) {
	iterator = vector.iterator();
	targetLocale = aTargetLocale;
	// Reads one matching entry ahead so hasMoreElements can answer. The underlying iterator is
	// therefore always one step past the last element returned.
	nextTranslation = getNextTranslation();

return;
	}
public boolean hasMoreElements() {
	return(null != nextTranslation);
	}
/**
 *  Returns the next translation for the target locale, typed as an LFTranslation
 * 
 */
public LFTranslation nextTranslationElement() {
	LFTranslation retVal;
	// Matches the Enumeration contract for an exhausted enumeration.
	if(null == nextTranslation) throw new NoSuchElementException("nextElement called when there are no more translations available for the specifed Locale : "+targetLocale);
	retVal = nextTranslation;
	nextTranslation = getNextTranslation();
return retVal;
	}

public Object nextElement() {
	return nextTranslationElement();
}
/**
 * Skips entries whose locale is not exactly equal to targetLocale. Returns null once the
 * collection is exhausted.
 */
public LFTranslation getNextTranslation() {
	LFTranslation nextTransToReturn = null;
	while(iterator.hasNext()) {
		LFTranslation aTranslation = (LFTranslation) iterator.next();
		if(aTranslation.getTranslationLocale().equals(targetLocale)) { 
			nextTransToReturn = aTranslation; 
			break; 
		} 
	}
	return nextTransToReturn;
	}
}
