package com.ralritor.lfe.dictionaries;

import java.util.Enumeration;

/**
 * Storage behind LFDictionaryManager. Swapping the implementation through setStorage changes where
 * translations live without changing callers.
 */
public interface DictionaryStorage
{    
    // when the engine needs to get the translations for some text it calls this.  The translations
    // found are added to the translation set passed in as the first paramiter.
	public void getTranslationsForText(LFTranslationSet translationSet, String originalText);
    
    // when the model needs to add a translation to the dictionary
    public void addTranslation(LFTranslation newTranslation);
    
    // when someone wants to get at the dictionary in bulk.  They call this and get an enumeration of
    // LFTranslationSet objects.
    public Enumeration translationSets();
    
    // how many entries do we have?
    public int countEntries();
}
