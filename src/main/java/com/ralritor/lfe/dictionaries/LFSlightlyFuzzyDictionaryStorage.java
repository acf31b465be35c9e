/*
 * Finds translations whose fuzzily stripped original text matches the stripped query, rather than
 * needing an exact key. Stripped forms of the stored originals are built once into an array and
 * reused until addTranslation clears it, so the stripping cost is paid once per change instead of
 * on every lookup.
 */
package com.ralritor.lfe.dictionaries;

import com.ralritor.utils.StringUtilities;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Second version of the in memory dictionary storage engine - compares fuzzily stripped original texts when searching for translatable strings
 */
public class LFSlightlyFuzzyDictionaryStorage extends LFSimpleDictionaryStorage {
	/**
	 * Stripped originals in key-set order; null means stale, and the next lookup rebuilds it.
	 */
	private Object[] mCachedFuzzyOriginals;

public void getTranslationsForText(LFTranslationSet set,String forLocale) {
	String fuzzyOriginal = StringUtilities.fuzzyStripString(set.getOriginalText());
	
	Object[] originalTexts = getCachedFuzzyOriginalTexts();
	// Index i here must pair with index i of the stripped keys, which relies on the map's key and
	// value views iterating in the same order.
	Object[] translationSets = mStorage.values().toArray();
	int originalTextLen = mStorage.size();
	for(int i = 0; i < originalTextLen; i++) {
		if(StringUtilities.newSlightlyFuzzyCompare(fuzzyOriginal,(String)originalTexts[i])) {
			LFTranslationEnumeration translations = ((LFTranslationSet)translationSets[i]).translations(forLocale);
			while(translations.hasMoreElements()) {
				set.addTranslation(translations.nextTranslationElement());
			}
		}
	}
	}
	
	private Object[] getCachedFuzzyOriginalTexts() {
		if(null == mCachedFuzzyOriginals) {
			mCachedFuzzyOriginals = buildFuzzyOriginals();
			}
		return mCachedFuzzyOriginals;
		}
	private Object[] buildFuzzyOriginals() {
		ArrayList cache = new ArrayList(mStorage.size());
		Iterator originalTexts = mStorage.keySet().iterator();
		while(originalTexts.hasNext()) {
			cache.add(StringUtilities.fuzzyStripString((String)originalTexts.next()));
			}
		return cache.toArray();
	}
	
	public void addTranslation(LFTranslation theTranslation) {
		super.addTranslation(theTranslation);
		this.breakCache();
		}
		private void breakCache() {
			mCachedFuzzyOriginals = null;
			}
	
	}
