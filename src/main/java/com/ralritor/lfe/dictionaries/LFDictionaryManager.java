/*
 * Holds a dictionary of translations by passing every call on to a replaceable DictionaryStorage,
 * which is an LFSimpleDictionaryStorage under the no-argument constructor. A lazily created shared
 * instance exists, but independent managers can also be built.
 */
package com.ralritor.lfe.dictionaries;

import java.util.Enumeration;

/*
 * Dictionary manager can be instantiated to hold a dictionary of translations,
 * kept in a DictionaryStorage.
*/

public class LFDictionaryManager
{
    DictionaryStorage mStorage;
    
    ///////////////////////////////////////////////////////////////////////////
    // Static Data
    
    private static LFDictionaryManager mSharedInstance;

    ///////////////////////////////////////////////////////////////////////////
    // Constructors
    
    static public LFDictionaryManager sharedInstance() {
        if(null == mSharedInstance)
            mSharedInstance = new LFDictionaryManager();
        return mSharedInstance;
    }
    
    /**
     * Lets the caller choose the storage back end.
     */
    public LFDictionaryManager(DictionaryStorage storage) {
        super();
        mStorage = storage;
    }
    
    public LFDictionaryManager() {
        super();
        mStorage = new LFSimpleDictionaryStorage();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public Interface
    
    public void getTranslationsForText(LFTranslationSet trSet, String pathToRemove) {
        // The second argument is passed on as the text; the simple storage looks up by the set's
        // original text instead.
        mStorage.getTranslationsForText(trSet, pathToRemove);
    }
    
    public void addTranslation(LFTranslation newTranslation) {
        mStorage.addTranslation(newTranslation);
    }
    
    /**
     * Replaces the storage outright, so entries in the old storage are no longer reachable through
     * this manager.
     */
    public void setStorage(DictionaryStorage storage) {
        mStorage = storage;
    }

    public Enumeration translationSets() {
        return mStorage.translationSets();
    }
    
    public int countEntries() {
        return mStorage.countEntries();
    }
    
    public String toString() {
        return mStorage.toString();
    }
}
