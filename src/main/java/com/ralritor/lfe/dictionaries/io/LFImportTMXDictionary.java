package com.ralritor.lfe.dictionaries.io;

import com.ralritor.lfe.dictionaries.LFDictionaryManager;
import com.ralritor.lfe.dictionaries.LFTranslation;
import com.ralritor.utils.DebugTimer;
import com.ralritor.xml.XMLUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Reads a TMX file into a dictionary manager.
 */
public class LFImportTMXDictionary extends LFDictionaryImporter implements TMXDefinitions
{   
    public LFImportTMXDictionary ()
    {
        super ();
    }
    
    /**
     * mDictionaryDOM must hold this same document, since the header language is read from it and
     * not from inDocument; doImport ensures this. Any exception ends the loop and is printed, and
     * the units merged so far are kept.
     */
    public LFDictionaryManager importDictionary (LFDictionaryManager ioDictionary, Document inDocument)
    {
        DebugTimer.sharedInstance ().start (this);
        try
        {
            String                  theSourceLanguage = getSourceLanguageFromHeader ();
            NodeIterator            theTUI = XMLUtilities.createNamedElementIterator (inDocument, kTranslationUnitTag);
            Node                    theTU;
            // while not end of translation units
            while (null != (theTU = theTUI.nextNode ()))
            {
                Element                     theTUel = (Element) theTU;
                // Units with no TUV in their source language are skipped entirely.
                Element                     theTUV = getSourceTUV (theTUel, theSourceLanguage);
                if (null != theTUV)
                {
                    String              theOL = theTUV.getAttribute (kLanguage);    // original locale
                    String              theOT = getTextFromAllSegs (theTUV);       // original text
                    
                    // All TUVs are passed on, the source one included, and addTranslation drops
                    // those in the original locale. A unit in three languages therefore adds two
                    // translations.
                    NodeIterator        theTUVI = XMLUtilities.createNamedElementIterator (theTUel, kTUVTag);
                    Node                theTUV2;
                    // while not end of TUVs
                    while (null != (theTUV2 = theTUVI.nextNode ()))
                    {
                        addTranslation (ioDictionary, theOL, theOT, (Element) theTUV2);
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace (); }
        DebugTimer.sharedInstance ().stop (this, "Time to import TMX dictionary: ");
        
        return ioDictionary;
    }
    
    public void addTranslation (LFDictionaryManager ioDictionary, String inOriginalLocale, String inOriginalText, 
                                              Element inTUV)
    {
        String              theTL = inTUV.getAttribute (kLanguage);    // translation locale
        if (false == theTL.equals (inOriginalLocale)) 
        {
            // set the translation in the dictionary
            String          theTT = getTextFromAllSegs (inTUV);
            
            LFTranslation   theTrans = new LFTranslation (inOriginalLocale, inOriginalText, 
                                                            theTL, theTT);
            // The exporter writes the usage count, so merging adds the counts read back.
            String          theCount = inTUV.getAttribute (kUsageCount);
            if (0 < theCount.length ())     { theTrans.setUsageCount (Integer.parseInt (theCount)); }
            ioDictionary.addTranslation (theTrans);
        }
    }
    
    public Element getSourceTUV (Element inTU, String inSourceLanguage)
    {
        // find the source TUV by the source language attribute of the TU
        Element         theSourceTUV = null;
        // A srclang on the unit overrides the header value. The first TUV whose xml:lang matches
        // wins.
        String          theSL = inTU.getAttribute (kSourceLanguage);
        // if the TU has no source language attribute use the one from the header
        if (0 == theSL.length ())   { theSL = inSourceLanguage; }
        NodeIterator    theTUVI = XMLUtilities.createNamedElementIterator (inTU, kTUVTag);
        Node            theNode;
        
        // while not end of TUVs
        while (null != (theNode = theTUVI.nextNode ()))
        {
                // get the xml:lang attribute from the TUV
            if ((((Element) theNode).getAttribute (kLanguage)).equals (theSL))
            {
                theSourceTUV = (Element) theNode;
                break;
            }
        }
        
        return theSourceTUV;
    }
    
    public String getSourceLanguageFromHeader ()
    {
        // get the source language from the header
        Element     theRootEL = mDictionaryDOM.getDocumentElement ();
        NodeList    theList = theRootEL.getElementsByTagName (kHeaderTag);
        // Takes the first header element. When it has no srclang the result is "", which then
        // matches only TUVs without xml:lang.
        return (((Element) theList.item (0)).getAttribute (kSourceLanguage));
    }
    
    public String getTextFromAllSegs (Element inTUV)
    {
        // collect the text from all SEGs for this TUV and return it
        String              theText = "";
        NodeIterator        theSegI = XMLUtilities.createNamedElementIterator (inTUV, kSegTag);
        Node                theSegN;
        // Segments are joined with no separator, so "Hello " and "world" give "Hello world".
        while (null != (theSegN = theSegI.nextNode ()))
            theText += XMLUtilities.getElementValue ((Element) theSegN);
        return theText;
    }

    public String getOriginalFormatName ()
    {
        return "TMX";
    }
}
