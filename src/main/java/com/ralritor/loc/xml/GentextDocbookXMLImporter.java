/*
 * Imports DocBook XML, loading its vocabulary at construction from a DocBookVocabulary.xml
 * resource in the main application bundle. It changes untranslatable-element handling for gentext
 * and dingbat elements: their trans-unit loses its translate attribute and takes the key attribute
 * as source and the text attribute as target. Attributes on these two elements are never treated
 * as localisable.
 */
package com.ralritor.loc.xml;

import com.apple.cocoa.foundation.NSBundle;
import com.ralritor.xml.XMLUtilities;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

import org.w3c.dom.Element;

public class GentextDocbookXMLImporter extends BrandedXMLImporter
{	
	public static final String kGenTextElementName		= "gentext";
	public static final String kGentextKeyAttribute		= "key";
	public static final String kGentextTextAttribute	= "text";
	public static final String kDingbatElementName		= "dingbat";
	
	
	/**
	 * Construction throws one of these exceptions if the vocabulary resource is missing or cannot
	 * be read or parsed.
	 */
	public GentextDocbookXMLImporter () throws FileNotFoundException, UnsupportedEncodingException, XMLVocabularyFile.VocabParseException, XMLVocabularyFile.VocabMissingInfoException
	{
		setVocabulary(createVocabulary());
	}
	
	protected XMLVocabulary createVocabulary() throws FileNotFoundException, UnsupportedEncodingException, XMLVocabularyFile.VocabParseException, XMLVocabularyFile.VocabMissingInfoException
	{
		String fileName = NSBundle.mainBundle().pathForResource("DocBookVocabulary", "xml");
        // pathForResource returns null when the bundle has no such resource, so the exception
        // message is null too.
        if (null == fileName) 
        {
            throw new FileNotFoundException(fileName);
        }
        return new XMLVocabularyFile(fileName);
	}	
	
	/** Creates a xliff element for an element that has the unlocalisable flag set in vocab helper. */
	protected Element createXliffElementForUntranslatableElement (Element untranslatableElement)
	{
		Element transUnit = super.createXliffElementForUntranslatableElement (untranslatableElement);
		
		// Names match case-insensitively here, whereas isLocalisableAttribute uses exact,
		// case-sensitive equals.
		if ((0 == untranslatableElement.getNodeName().compareToIgnoreCase(kGenTextElementName)) ||
				(0 == untranslatableElement.getNodeName().compareToIgnoreCase(kDingbatElementName)))
		{
			// Dropping translate, if present, stops the unit being flagged as untranslatable.
			transUnit.removeAttribute("translate");				
			if (untranslatableElement.hasAttribute(kGentextKeyAttribute))
			{
				// The key becomes the source text, e.g. key "Note" gives source "Note"; without a
				// key the source stays as the superclass built it.
				XMLUtilities.setElementValue (XMLUtilities.getFirstDirectElement(transUnit, "source", true), untranslatableElement.getAttribute(kGentextKeyAttribute));															
			}
			if (untranslatableElement.hasAttribute (kGentextTextAttribute))
			{
				// The text attribute fills the target in the same way, so a gentext with both
				// attributes arrives as a source and target pair.
				XMLUtilities.setElementValue (XMLUtilities.getFirstDirectElement(transUnit, "target", true), untranslatableElement.getAttribute(kGentextTextAttribute));			
			}	
		}
		
		return transUnit;
	}
		
	protected boolean isLocalisableAttribute (String attributeName, String attributeOwnerName, Element owner)
	{
		if (attributeOwnerName.equals(kGenTextElementName) || attributeOwnerName.equals(kDingbatElementName))
		{
			return false;
		}
		else
		{
			return super.isLocalisableAttribute (attributeName, attributeOwnerName, owner);
		}
	}	
}
