package com.ralritor.lfe.dictionaries.io;

import com.ralritor.lfe.dictionaries.LFDictionaryManager;
import com.ralritor.lfe.dictionaries.LFTranslation;
import com.ralritor.xml.XMLUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Each TranslationSet holds a base element with the original text and a tran element with the
 * translation. Each carries its locale in a loc attribute.
 */
public class LFImportAG3Dictionary extends LFDictionaryImporter
{
    public static final String  kTranslationSetTag = "TranslationSet";
    public static final String  kLocaleAttribute = "loc";
    public static final String  kOriginalTextTag = "base";
    public static final String  kTranslationTextTag = "tran";
    
    public LFDictionaryManager importDictionary (LFDictionaryManager ioDictionary, Document inDocument)
    {
        NodeIterator    theNI = XMLUtilities.createNamedElementIterator (inDocument, kTranslationSetTag);
        Node            theN;
        
        while (null != (theN = theNI.nextNode ()))
        {
            Element         theTS = (Element) theN;
            // Only the first base and the first tran under each set are read, so each set adds
            // at most one translation and any others are ignored.
            Element         theOTel = (Element) XMLUtilities.createNamedElementIterator (theTS, kOriginalTextTag).nextNode ();
            // A set without a base element has no original text to translate.
            if (null == theOTel)    { continue; }
            String          theOT = XMLUtilities.getElementValue (theOTel);
            String          theOL = theOTel.getAttribute (kLocaleAttribute);
            Element         theTTel = (Element) XMLUtilities.createNamedElementIterator (theTS, kTranslationTextTag).nextNode ();
            // A set without a tran element has no translation to add.
            if (null == theTTel)    { continue; }
            String          theTT = XMLUtilities.getElementValue (theTTel);
            String          theTL = theTTel.getAttribute (kLocaleAttribute);

            ioDictionary.addTranslation (new LFTranslation (theOL, theOT, theTL, theTT));
        }
        
        return ioDictionary;
    }
    
    public String getOriginalFormatName ()
    {
        return "AG3 WG/AD/LG";
    }
}
