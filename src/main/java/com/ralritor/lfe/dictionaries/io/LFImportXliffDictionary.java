/*
 * Imports XLIFF translations into a dictionary manager. importDictionary visits every trans-unit
 * element in the document. addTranslation turns each one with non-empty target text into an
 * LFTranslation that pairs its source and target text and locales.
 */
package com.ralritor.lfe.dictionaries.io;

import com.ralritor.lfe.dictionaries.LFDictionaryManager;
import com.ralritor.lfe.dictionaries.LFTranslation;
import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.xml.XMLUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

public class LFImportXliffDictionary extends LFDictionaryImporter
{        
    public LFDictionaryManager importDictionary (LFDictionaryManager ioDictionary, Document inDocument)
    {
        NodeIterator    theNI = XMLUtilities.createNamedElementIterator (inDocument, "trans-unit");
        Element         theElement;
        
        while (null != (theElement = (Element) theNI.nextNode ()))
        {
            addTranslation (theElement, ioDictionary);
        }
        return ioDictionary;
    }
    
    private void addTranslation (Element inTransUnit, LFDictionaryManager ioDictionary)
    {
        // find the target element
        Element         theTargetEl = XMLUtilities.getFirstDirectElement (inTransUnit, "target", false);
        // Units with no target element or an empty target are skipped, so untranslated units add
        // nothing.
        if (null != theTargetEl) 
        {
            String      theTargetText = XMLUtilities.getElementValue (theTargetEl);
            if (0 < theTargetText.length ())
            {
                // Locales come from each element's xml:lang attribute, and without it from the
                // enclosing file's languages.
                Element     theFileEl = XliffMiscellany.getParentFileElement (inTransUnit);
                String      theTargetLocale = theTargetEl.getAttribute ("xml:lang");
                // For example, a target with no xml:lang inside a file element whose
                // target-language is de gets locale de; without either, the locale stays empty.
                if (0 == theTargetLocale.length () && null != theFileEl) { theTargetLocale = theFileEl.getAttribute ("target-language"); }
                // find the source element
                Element     theSourceEl = (Element) (XMLUtilities.getDirectElementsByTagName (inTransUnit, "source")).elementAt (0);
                // extract the text
                String      theSourceText = XMLUtilities.getElementValue (theSourceEl);
                String      theSourceLocale = theSourceEl.getAttribute ("xml:lang");
                if (0 == theSourceLocale.length () && null != theFileEl) { theSourceLocale = theFileEl.getAttribute ("source-language"); }
                ioDictionary.addTranslation (new LFTranslation (theSourceLocale, theSourceText, theTargetLocale, theTargetText));
            }
        }
    }    

    public String getOriginalFormatName ()
    {
        return "Xliff";
    }
}
