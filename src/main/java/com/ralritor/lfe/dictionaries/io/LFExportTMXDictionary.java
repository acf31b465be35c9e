/*
 * Builds a TMX DOM from an LFDictionaryManager and serializes it as UTF-8 XML. export(manager)
 * creates a document whose root holds a header and a body. The header is filled from the settings
 * passed to the constructor; the body has one tu element per translation set and one tuv per
 * translation. The file and Writer overloads pass that document to saveDOM. Each export call sets
 * mDocument and mDictionary, which the create methods use, so those methods need export to have
 * started the document first. The translation unit counter, and a source language found from a
 * dictionary, stay on the instance between exports.
 */
package com.ralritor.lfe.dictionaries.io;

import com.ralritor.lfe.dictionaries.LFDictionaryManager;
import com.ralritor.lfe.dictionaries.LFTranslation;
import com.ralritor.lfe.dictionaries.LFTranslationSet;
import com.ralritor.utils.DebugTimer;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Enumeration;

import org.apache.xerces.dom.DOMImplementationImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** 
 * Writes out a dictionary as a TMX file.
 */
public class LFExportTMXDictionary implements TMXDefinitions
{
    /**
     * The arguments are stored after the instance initializer at the end of the class has set its
     * defaults, so they override those values; segment type stays "block" and admin language stays
     * null unless set later.
     */
    public LFExportTMXDictionary (String inToolName, String inToolVersion, String inUserName, String inDataType, String inOriginalFormat)
    {
        setExportToolName (inToolName);
        setExportToolVersion (inToolVersion);
        setCreatorID (inUserName);
        setDataType (inDataType);
        setOriginalFormat (inOriginalFormat);
    }
    
    public Document export (LFDictionaryManager inDictionary)
    {
        Element     theEL;

        // mDictionary must be set before createHeader, because the header's source and admin
        // languages fall back to the dictionary's first translation set when no source language
        // was set.
        mDocument = createDOM ();
        mDictionary = inDictionary;
        theEL = mDocument.getDocumentElement ();
        theEL.appendChild (createHeader ());
        theEL.appendChild (createBody (inDictionary));
        
        return mDocument;
    }
    
    public void export (LFDictionaryManager inDictionary, String inFilePath)
    {
        Writer      theWriter = null;
        try
        {
            // If the file cannot be opened, the writer stays null, the exception's stack trace is
            // printed and nothing is written. The finally block closes the writer only when it was
            // created, and closing also flushes the buffered output.
            theWriter = new BufferedWriter (new OutputStreamWriter (new FileOutputStream (inFilePath), "UTF-8"));
            export (inDictionary, theWriter);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace ();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace ();
        }
        finally
        {
            if (null != theWriter)
            {
                try { theWriter.close (); } catch (IOException e) { e.printStackTrace (); }
            }
        }
    }
    
    public void export (LFDictionaryManager inDictionary, Writer inWriter)
    {
        saveDOM (export (inDictionary), inWriter);        
    }

    public String getTUID ()
    {
        // The counter is pre-incremented and never reset, so the first unit gets "1"; a dictionary
        // with three sets gets 1, 2 and 3, and a second export on the same instance continues at
        // 4.
        return Integer.toString (++mTUID);
    }
    
    public void saveDOM (Document inDocument, Writer inWriter) 
    {
        // The timer measures serialization only; any serializer exception is printed and the
        // method returns normally.
        DebugTimer.sharedInstance ().start (this);
        try 
        {
            OutputFormat        theOF = new OutputFormat ();
            theOF.setIndenting (true);
            (new XMLSerializer (inWriter, theOF)).serialize (mDocument);
        } catch (Exception e) { e.printStackTrace (); }
        DebugTimer.sharedInstance ().stop (this, "Time to Export TMX File : ");
    }    
    
    public Document createDOM ()
    {
        Document        theDoc = null;
        
        DOMImplementation   theImpl = new DOMImplementationImpl ();
        DocumentType        theDT = null;
        // The root element is created without a namespace or doctype, and its name comes from
        // kTMXTag.
        theDoc = theImpl.createDocument (null, kTMXTag, theDT);
                
        return theDoc;
    }

    public Element createHeader ()
    {
        Element     theEL;
        
        theEL = mDocument.createElement (kHeaderTag);
        
        theEL.setAttribute (kExportToolName, getExportToolName ());
        theEL.setAttribute (kExportToolVersion, getExportToolVersion ());
        theEL.setAttribute (kSegmentType, getSegmentType ());
        theEL.setAttribute (kOriginalFormat, getOriginalFormat ());
        // adminlang falls back to the source language when no admin language was set.
        theEL.setAttribute (kAdminLanguage, getAdminLanguage ());
        theEL.setAttribute (kSourceLanguage, getSourceLanguage ());
        theEL.setAttribute (kDataType, getDataType ());
        theEL.setAttribute (kCreatorID, getCreatorID ());
        
        return theEL;
    }
    
    public Element createBody (LFDictionaryManager inDictionary)
    {
        Element     theEL;
        
        theEL = mDocument.createElement (kBodyTag);
        // Units are written in the order the manager enumerates its translation sets.
        Enumeration theEnum = inDictionary.translationSets ();
        while (theEnum.hasMoreElements ())
        {
            theEL.appendChild (createTranslationUnit ((LFTranslationSet) theEnum.nextElement ()));
        }
        
        return theEL;
    }

    public Element createTranslationUnit (LFTranslationSet inTS)
    {
        Element     theEL;
        
        theEL = mDocument.createElement (kTranslationUnitTag);
        theEL.setAttribute (kTUID, getTUID ());
        // Each unit carries its own srclang from the set's original locale, which the TMX importer
        // prefers over the header's language when finding the source tuv.
        theEL.setAttribute (kSourceLanguage, inTS.getOriginalLocale ());
        Enumeration theEnum = inTS.translations ();
        while (theEnum.hasMoreElements ())
        {
            theEL.appendChild (createTUV ((LFTranslation) theEnum.nextElement ()));
        }
        
        return theEL;
    }
    
    public Element createTUV (LFTranslation inT)
    {
        Element     theEL;
        
        theEL = mDocument.createElement (kTUVTag);
        // A usage count is written only for a tuv whose locale differs from the original locale.
        // For example, a French translation of English text used 3 times gets usagecount="3",
        // while an English tuv gets none. The TMX importer skips tuvs in the original locale and
        // reads this count back for the others.
        if (false == inT.getTranslationLocale ().equals (inT.getOriginalLocale ()))
        {
            theEL.setAttribute (kUsageCount, Integer.toString (inT.getUsageCount ()));
        }
        theEL.setAttribute (kLanguage, inT.getTranslationLocale ()); 
        theEL.appendChild (createSeg (inT.getTranslationText ()));
        
        return theEL;
    }

    public Element createSeg (String inText)
    {
        Element     theEL;
        
        theEL = mDocument.createElement (kSegTag);
        // The text goes in as a text node, so the serializer escapes markup characters rather than
        // writing them as elements.
        Node        theN = mDocument.createTextNode (inText);
        theEL.appendChild (theN);

        return theEL;
    }
    
    public String getExportToolName ()
    {
        return mExportToolName;
    }
    
    public void setExportToolName (String inName)
    {
        mExportToolName = inName;
    }
    
    public String getExportToolVersion ()
    {
        return mExportToolVersion;
    }
    
    public void setExportToolVersion (String inVersion)
    {
        mExportToolVersion = inVersion;
    }
    
    public String getSegmentType ()
    {
        return mSegmentType;
    }
    
    public void setSegmentType (String inSegmentType)
    {
        mSegmentType = inSegmentType;
    }
    
    public String getAdminLanguage ()
    {
        return ((null != mAdminLanguage) ? mAdminLanguage : getSourceLanguage ());
    }
    
    public void setAdminLanguage (String inLanguage)
    {
        mAdminLanguage = inLanguage;
    }
    
    public String getSourceLanguage ()
    {
        // An empty source language is looked up from the first translation set's original locale
        // and stored. Later calls, including later exports with another dictionary, then return
        // the stored value; with no dictionary or no sets it stays empty.
        if (0 == mSourceLanguage.length ())
        {
            if (null != mDictionary)
            {
                Enumeration     theEnum = mDictionary.translationSets ();
                if (theEnum.hasMoreElements ()) 
                {
                    mSourceLanguage = ((LFTranslationSet) theEnum.nextElement ()).getOriginalLocale ();
                }
            }
        }
        return mSourceLanguage;
    } 

    public void setSourceLanguage (String inLanguage)
    {
        mSourceLanguage = inLanguage;
    }  

    public String getDataType ()
    {
        return mDataType;
    }
    
    public void setDataType (String inType)
    {
        mDataType = inType;
    }
    
    public String getCreatorID ()
    {
        return mCreatorID;
    }
    
    public void setCreatorID (String inID)
    {
        mCreatorID = inID;
    }
    
    public String getOriginalFormat ()
    {
        // Null is turned into an empty string so the header attribute always has a value.
        if (null == mOriginalFormat) 
        {
            mOriginalFormat = "";
        }
        return mOriginalFormat;
    }
    
    public void setOriginalFormat (String inFormat)
    {
        mOriginalFormat = inFormat;
    }
    
    Document        mDocument;          //  The document being built
    LFDictionaryManager mDictionary;        //  The source dictionary
    int             mTUID;              //  Used to count translation units
    String          mExportToolName;    //  The name of the export tool
    String          mExportToolVersion; //  The version of the export tool
    String          mSegmentType;       //  The type of segment, this program is block based
    String          mOriginalFormat;    //  The original dictionary format from which this was created
    String          mAdminLanguage;      //  The language for admin messages
    String          mSourceLanguage;    //  The source language of this dictionary
    String          mDataType;          //  The type of data in this dictionary
    String          mCreatorID;         //  Who created this dictionary

    {
        // Defaults for values the constructor may not supply; this block runs before the
        // constructor body. mAdminLanguage, mOriginalFormat, mDocument and mDictionary start null
        // and mTUID starts at zero.
        mExportToolName = "";
        mExportToolVersion = "";
        mSegmentType = "block";
        mSourceLanguage = "";
        mDataType = "";
        mCreatorID = "";
    }
}
