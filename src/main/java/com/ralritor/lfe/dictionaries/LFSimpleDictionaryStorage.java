/*
 * Stores translations in memory, grouping them into one LFTranslationSet per original text and
 * keying each set by that text. Additions merge into an existing set or create a new one. Lookups
 * copy translations from a stored set into a set supplied by the caller, either by exact key or by
 * fuzzy comparison against every key.
 */
package com.ralritor.lfe.dictionaries;

import com.ralritor.utils.IteratorAsEnumeration;
import com.ralritor.utils.StringUtilities;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class LFSimpleDictionaryStorage implements DictionaryStorage
{
    /**
     * Declared as HashMap but holds a LinkedHashMap, so iteration follows insertion order.
     */
    HashMap mStorage;
    
    public LFSimpleDictionaryStorage() {
        // Keeps the order the texts were added in, so the first set is the first one added.
        mStorage = new LinkedHashMap();
    }

    public void getTranslationsForText(LFTranslationSet translationsSet, String text) {
        // The key is the caller's set's original text; the text argument only selects translations
        // within the found set.
        LFTranslationSet translationSet = (LFTranslationSet) mStorage.get(
            translationsSet.getOriginalText());
        
        // With no stored set for that text, the caller's set is left unchanged.
        if (null != translationSet) {
            for (LFTranslationEnumeration e = translationSet.translations(text); e.hasMoreElements(); ) {
                translationsSet.addTranslation(e.nextTranslationElement());
            }
        }
        return;
    }

    public void getFuzzyTranslationsForText(LFTranslationSet translationsSet, String text) {
        // this can move to a global function.  To support it all we need is to be able to access all the keys
        // and retrieve them as an array.
        String makeFuzzy = translationsSet.getOriginalText();
        // Keys and values come from the same map in the same order, so index x pairs each key with
        // its own set.
        Object[] keys = mStorage.keySet().toArray();
        Object[] values = mStorage.values().toArray();
        
        for(int x=0, size=mStorage.size(); x < size; x++) {
            // Any key that compares as fuzzily equal contributes translations, so several stored
            // sets can add to one result.
            if(StringUtilities.makeFuzzyAndCompare(makeFuzzy, (String)keys[x])) {
                for (LFTranslationEnumeration e = ((LFTranslationSet)values[x]).translations(text); e.hasMoreElements(); ) {
                    translationsSet.addTranslation(e.nextTranslationElement());
                }
            }
        }
        return;
    }

    public void addTranslation(LFTranslation newTranslation) {
        // Translations with an empty original text are dropped without a trace.
        if (newTranslation.getOriginalText().length() > 0) {
            LFTranslationSet translationSet = (LFTranslationSet) mStorage.get(
                    newTranslation.getOriginalText());
            
            if (null != translationSet) {
                // The translation joins the existing set whatever its original locale; the set
                // keeps the locale of the first translation added.
                translationSet.addTranslation(newTranslation);
            }
            else {
                translationSet = new LFTranslationSet(newTranslation.getOriginalLocale(), newTranslation.getOriginalText());
                translationSet.addTranslation(newTranslation);
                mStorage.put(newTranslation.getOriginalText(), translationSet);
            }
        }
    }
    
    public Enumeration translationSets() {
        // Enumerates the sets, not single translations, in insertion order.
        return new IteratorAsEnumeration(mStorage.values().iterator());
    }

    public int countEntries() {
        return mStorage.size();
    }
    
    public String toString() {
        StringBuffer buf = new StringBuffer();
        Collection values = mStorage.values();
        
        // The count is written both before and after the list of sets.
        buf.append("Dictionary contains " + countEntries() + " items");
        for(Iterator iter = values.iterator(); iter.hasNext(); ) {
            buf.append((LFTranslationSet)iter.next());
            buf.append("\n");
        }
        buf.append("Dictionary contains " + countEntries() + " items");
        
        return buf.toString();
    }

}
