/*
 * Runs a dictionary conversion on its own thread. threadedConvert stores the source files,
 * destination path and publisher, then starts the thread. Its run method announces the start
 * through the shared PublicationCenter, calls convert, and announces the end. convert feeds each
 * file through the importer given at construction into one LFDictionaryManager, then hands that
 * manager to LFExportTMXDictionary. A read error arrives as an XMLReadException; its error vault
 * is kept here, sent with the finished notification, and can be queried afterwards through
 * getErrorVault and hadErrors.
 */
package com.ralritor.lfe.dictionaries.io;

import com.ralritor.lfe.dictionaries.LFDictionaryManager;
import com.ralritor.lfe.prefs.UtilityPrefs;
import com.ralritor.publications.PublicationCenter;
import com.ralritor.utils.LFStoppableThread;
import com.ralritor.xml.CombinedErrorVault;
import com.ralritor.xml.XMLReadException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Reads dictionary files through an importer and outputs the data as a TMX file.
 */
public class LFDictionaryConverter extends LFStoppableThread
{
    /**
     * Notification names published through PublicationCenter; kConverterKey is the map key under
     * which the converter itself is sent.
     */
    public static final String kDictionaryConversionStarted = "kDictionaryConversionStarted";
    public static final String kConverterKey = "ConverterKey";
    public static final String kDictionaryConversionFinished = "kDictionaryConversionFinished";

    public Vector   mSourceFiles;
    public String   mDestinationFile;
    Object          mPublisher;
    LFDictionaryImporter        mImporter;
    CombinedErrorVault          mErrorVault;

    public LFDictionaryConverter (LFDictionaryImporter inImporter)
    {
        mImporter = inImporter;
    }
    
    public void threadedConvert (Vector inSourceFiles, String inDestinationFile, Object inPublisher)
    {
        // These fields must be set before start, because run reads them rather than taking
        // arguments.
        mSourceFiles = inSourceFiles;
        mDestinationFile = inDestinationFile;
        mPublisher = inPublisher;
        start ();
    }
    
    public void run ()
    {
        HashMap     ht = new HashMap<> ();
        // The same map object goes with both notifications; the error vault entry is added to it
        // after the started notification has been sent.
        ht.put (kConverterKey, this);
        PublicationCenter.sharedInstance ().publish (kDictionaryConversionStarted, mPublisher, ht);
        try
        {
            convert (mSourceFiles, mDestinationFile);
        }
        catch (XMLReadException theException) 
        {
            // A read error in any file propagates out of convert's loop, so no export happens; the
            // importer's vault is kept so the finished notification can report it.
            mErrorVault = theException.getErrorVault ();
        }
        // getErrorVault creates an empty vault when none was caught, so this entry is never null.
        ht.put ("kErrorVault", getErrorVault ());
        PublicationCenter.sharedInstance ().publish (kDictionaryConversionFinished, mPublisher, ht);
    }

    /**
     * Each file merges into the manager returned for the previous one, and the first import
     * creates it; a file that fails to import (null) leaves the manager as it was. A stop request
     * is checked after each file finishes and skips the export, as does having nothing imported.
     */
    public void convert (Vector inSourceFiles, String inDestinationFile) throws XMLReadException   
    {
        LFDictionaryManager       theDM = null;
        Enumeration     theEnum = inSourceFiles.elements ();

        while (theEnum.hasMoreElements ())
        {
            LFDictionaryManager   theNextDM = mImporter.doImport (theDM, (String) theEnum.nextElement ());
            if (null != theNextDM)  { theDM = theNextDM; }
            if (wasAskedToStop ())  { break; }
        }
        
        // The creator tag is the default user name followed by the email in brackets, so user name
        // U and email E give "U [E]"; when no email is stored, the non-empty placeholder default
        // is bracketed instead.
        String          theTMXtag = UtilityPrefs.userPrefs ().getDefaultUsername ();            
        String          theEmail = UtilityPrefs.userPrefs ().getPref ("User.EmailAddress", "*Set Email address in Preferences*");
        if (0 < theEmail.length ())
            theTMXtag += (" [" + theEmail + "]");

        if (false == wasAskedToStop () && null != theDM)
        {
            (new LFExportTMXDictionary ("LocFactoryEditor TMX Export", "1.0", 
                                        theTMXtag, UtilityPrefs.userPrefs ().getPref ("General.defaultTMXDataType", "macres"),
                                        mImporter.getOriginalFormatName ())).export (theDM, inDestinationFile);
        }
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
    
    public String getDestinationFile ()
    {
        return mDestinationFile;
    }
}
