/*
 * Base for format-specific importers. doImport parses a source file into a DOM with
 * readDictionary, then hands the DOM and a dictionary manager to the subclass's importDictionary,
 * which adds the translations and returns the manager. readDictionary replaces the error vault on
 * each call, so the vault reflects only the most recent file read.
 */
package com.ralritor.lfe.dictionaries.io;

import com.ralritor.lfe.dictionaries.LFDictionaryManager;
import com.ralritor.xml.CombinedErrorVault;
import com.ralritor.xml.XMLReadException;
import com.ralritor.xml.XMLUtilities;

import org.w3c.dom.Document;

/**
*   Base class for dictionary importers.
*/
public abstract class LFDictionaryImporter
{
    Document    mDictionaryDOM;
    CombinedErrorVault  mErrorVault;

    public abstract String getOriginalFormatName ();
    public abstract LFDictionaryManager importDictionary (LFDictionaryManager inDictionary, Document inDocument);
        
    public LFDictionaryManager doImport (LFDictionaryManager ioDictionary, String inSourceFile) throws XMLReadException
    {
        LFDictionaryManager   theDM = null;
        
        // A parse error throws XMLReadException out of this method, so no dictionary is created or
        // changed for that file.
        mDictionaryDOM = readDictionary (inSourceFile);
        
        if (false == mErrorVault.hasErrors ())
        {
            // The first file of a conversion passes null and gets a fresh manager; later files
            // merge into the one passed in.
            if (null == ioDictionary)   { ioDictionary = new LFDictionaryManager (); }
            theDM = importDictionary (ioDictionary, mDictionaryDOM);
        }
        return theDM;
    }
    
    public Document readDictionary (String inSourceFile) throws XMLReadException
    {
        Document        dom;
        mErrorVault = new CombinedErrorVault ();
        dom = XMLUtilities.read (inSourceFile, mErrorVault);
        if (mErrorVault.hasErrors ()) { throw new XMLReadException (mErrorVault); }
        return dom;
    }
    
    public boolean hadErrors ()
    {
        return getErrorVault ().hasErrors ();
    }
    
    public CombinedErrorVault getErrorVault ()
    {
        if (null == mErrorVault) { mErrorVault = new CombinedErrorVault (); }
        return mErrorVault;
    }
}
