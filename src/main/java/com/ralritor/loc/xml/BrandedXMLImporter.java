/*
 * Imports XML files into an XLIFF document, delegating namespace, prefix, element typing,
 * attribute localisability, name, file extensions and data type to a pluggable vocabulary object.
 * The vocabulary must be set through the three-argument constructor or setVocabulary before any
 * delegating method runs, or that call throws a NullPointerException. importFiles stores the
 * locales and then hands the paths to the inherited convert. Subclasses can override
 * isLocalisableAttribute and generateAttributeNote to change how attributes are treated and
 * described.
 */
package com.ralritor.loc.xml;

import com.ralritor.lfe.cocoa.app.Importer;
import com.ralritor.loc.LocUtils;
import com.ralritor.utils.StringUtilities;
import com.ralritor.xml.CombinedErrorVault;

import java.io.IOException;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BrandedXMLImporter extends XMLToXliffConverterBase implements Importer
{   
	protected XMLVocabulary mVocabularyHelper;
	
	/** Initialises an importer with a vocabulary */
    public BrandedXMLImporter (XMLVocabulary vocabularyHelper, String sourceLocale, String targetLocale)
    {
        // Chains to the locale constructor first, so the superclass is set up before the
        // vocabulary is stored.
        this (sourceLocale, targetLocale);
		mVocabularyHelper = vocabularyHelper;
    }

	public BrandedXMLImporter (String sourceLocale, String targetLocale)
    {
        super (sourceLocale, targetLocale);
    }
	
	/**
	 * The vocabulary stays null here, so setVocabulary must be called before use.
	 */
	public BrandedXMLImporter ()
	{
	}
	
	public void setVocabulary (XMLVocabulary vocabularyHelper)
	{
		mVocabularyHelper = vocabularyHelper;
	}

	public String	getSafeNameSpaceURI ()
	{
		return mVocabularyHelper.getSafeNameSpaceURI();
	}
	
	public String	getSafeNameSpace ()
	{
		return mVocabularyHelper.getSafeNameSpace();
	}

	public String	getCTypePrefix ()
	{
		return mVocabularyHelper.getCTypePrefix();
	}	

	/**
	 * Classifies by the node name alone, which is the qualified name including any prefix.
	 */
	public int	    getElementType (Element element)
	{
		return mVocabularyHelper.getElementType (element.getNodeName());		
	}
	
	/**
	 * The owner element is ignored here, and only the attribute and owner names reach the
	 * vocabulary.
	 */
	protected boolean isLocalisableAttribute (String attributeName, String attributeOwnerName, Element owner)
	{
		return mVocabularyHelper.isLocalisableAttribute (attributeName, attributeOwnerName);
	}
	
	/** Generate the comment that should go in the &ltnote> tag */
	protected String generateAttributeNote (String attributeName, String attributeValue, String ownerName, Element owner)
	{
		// In its unlocalised form, ownerName "div" gives "This attribute is attached to : <div>.".
		String note = StringUtilities.format
												(
													LocUtils.locString (
														"This attribute is attached to : <{0}>.",
														"{0} is replaced by an XML element name.  An html example would 'div' or 'span' or 'body' etc."),											
											 		ownerName
												);
												
		// For a trans-unit owner the id is appended with no separator, e.g. id 7 gives
		// "...<trans-unit>.id = 7".
		if (owner.getNodeName().equals("trans-unit"))
		{
            String format = LocUtils.locString("id = {0}", "{0} will be replaced by the value of an XML id attribute.");
			note += StringUtilities.format(format, owner.getAttribute("id"));
		}
		
		return note;
	}
	
	public String getName()
	{
		return mVocabularyHelper.getName();
	}
	public List getFileExtensions()
	{
		return mVocabularyHelper.getFileExtensions();
	}	

	public boolean canImportMultipleFiles ()
	{
		return true;
	}
	
	public boolean canImportFolders()
	{
		return true;
	}
	
	/**
	 * Locales passed here overwrite any given to a constructor before conversion starts.
	 */
	public Document		importFiles (String name, List paths, String sourceLocale, String targetLocale) throws IOException
	{
		setSourceLocale (sourceLocale);
		setTargetLocale (targetLocale);
		
        // A fresh error vault is created for each call and is not handed back to the caller.
        Document doc = convert(paths, name, new CombinedErrorVault());
		return doc;
	}	
	
	public String		getDataType()
	{
		return mVocabularyHelper.getDataType();
	}
}
