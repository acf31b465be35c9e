/*
 * Holds the translations of one original text, starting with an identity entry that maps the text
 * to itself in its own locale, so entry 0 supplies the original text and locale. Lookups filter by
 * target locale through LFTranslationEnumeration, and adding merges duplicates into usage counts
 * instead of growing the list.
 */
package com.ralritor.lfe.dictionaries;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The translations known for one original text; the first entry is the original text itself
 */
public class LFTranslationSet {
		
		Vector mTranslations;
		
		
		public LFTranslationSet(String originalLocale,String originalText) {
			// Because source and target locale match, translations(originalLocale) also yields
			// this identity entry.
			LFTranslation translation = new LFTranslation(originalLocale,originalText,originalLocale,originalText);
			mTranslations = new Vector();
			mTranslations.add(translation);
			}
		
		public boolean hasTranslations(String forTargetLocale) {
			return((new LFTranslationEnumeration(mTranslations,forTargetLocale)).hasMoreElements());
			}
		public LFTranslationEnumeration translations(String forTargetLocale) {
			return (new LFTranslationEnumeration(mTranslations,forTargetLocale));
			}
		public Enumeration translations() {
			return mTranslations.elements();
			}
		public void addTranslation(LFTranslation aTranslation) {
				boolean iDidntFindAnExistingTranslation = true;
				// Only entries in the same target locale can pass isSame, so the enumeration
				// narrows the search to them.
				LFTranslationEnumeration existingTranslations =  new LFTranslationEnumeration(mTranslations,aTranslation.getTranslationLocale());
				while(existingTranslations.hasMoreElements()) {
					LFTranslation existingTranslation = existingTranslations.nextTranslationElement();
					if(existingTranslation.isSame(aTranslation)) {
						iDidntFindAnExistingTranslation = false;
						// A repeat adds its count instead of a new entry: an existing count of 1
						// plus an incoming 1 becomes 2.
						existingTranslation.setUsageCount((existingTranslation.getUsageCount() + aTranslation.getUsageCount()));
						break;
						}
					}
				if(iDidntFindAnExistingTranslation)
					mTranslations.add(aTranslation);		
			}
		public void removeTranslation(String translationLocale, String translationText) {
			LFTranslationEnumeration existingTranslations =  new LFTranslationEnumeration(mTranslations,translationLocale);
			// Matches are gathered first and removed afterwards, so the vector is not changed
			// while the enumeration's iterator walks it.
			Vector matchingTranslations = new Vector();
			while(existingTranslations.hasMoreElements()) {
				LFTranslation existingTranslation = existingTranslations.nextTranslationElement();
				if(existingTranslation.getTranslationLocale().equals(translationLocale) && existingTranslation.getTranslationText().equals(translationText))
					matchingTranslations.add(existingTranslation);
				}
			mTranslations.removeAll(matchingTranslations);
			}
		public String getOriginalText() { 
			// Reads the identity entry created by the constructor.
			return ((LFTranslation)mTranslations.elementAt(0)).getOriginalText();
			}
			
		public String getOriginalLocale() {
			return ((LFTranslation)mTranslations.elementAt(0)).getOriginalLocale();
			}

		public String toString() {
			// Shows entry 1 when a translation has been added after the identity entry.
			String firstTranslation = mTranslations.size() > 1 ? ((LFTranslation)mTranslations.elementAt(1)).mTranslationText : "";
			return "LFTranslationSet '"+getOriginalText()+"' -> '"+firstTranslation+"\u2026'";
			}

}
