/*
 * Reads a vocabulary XML document from a file or Reader and answers XMLVocabulary queries from it.
 * Construction parses once: a recorded parse error raises VocabParseException. Otherwise the
 * header supplies the name, description, ctype prefix, safe namespace and file extensions, and the
 * body fills one info map per element entry and per attribute entry. Each info map holds the
 * entry's XML attributes keyed by name, plus an optional description. An entry carrying a default
 * attribute becomes the fallback map for names that have no entry of their own.
 */
package com.ralritor.loc.xml;

import com.ralritor.xml.CombinedErrorVault;
import com.ralritor.xml.XMLUtilities;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.traversal.NodeIterator;

public class XMLVocabularyFile implements XMLVocabulary{
	protected static final String 		kHeaderTag 					= "header" ;
	protected static final String 		kSafeNameSpaceTag 			= "xliff-safe-namespace" ;
	protected static final String 		kCTypePrefixTag 				= "xliff-ctype-prefix" ;
	protected static final String 		kNameTag 					= "name" ;
	protected static final String 		kDescriptionTag 			= "description" ;
	protected static final String 		kFileTag 					= "file-extension" ;
	
	protected static final String 		kBodyTag 					= "body" ;
	protected static final String 		kElementTag					= "element" ;
	protected static final String 		kAttributeTag 				= "attribute" ;

	protected static final String 		kNameAttribute 				= "name" ;
	protected static final String 		kTypeAttribute 				= "type" ;
	protected static final String 		kDefaultAttribute			= "default" ;
	protected static final String 		kURIAttribute				= "uri" ;

	protected static final String 		kBlockTypeAttributeValue 	= "block" ;
	protected static final String 		kInlineTypeAttributeValue 	= "inline" ;
	protected static final String 		kIgnoreTypeAttributeValue	= "ignore" ;
	protected static final String 		kWrapperTypeAttributeValue	= "wrapper" ;
	protected static final String 		kLocalisableTypeAttributeValue = "localise" ;

	/**
	 * Shares the info maps with XML attribute names, so a description sub-element's text replaces
	 * any entry attribute that is itself named description.
	 */
	protected static final Object 		kDescriptionKey 			= kDescriptionTag ;

	
	
	/**
	 * These defaults stay unless the header's xliff-safe-namespace or xliff-ctype-prefix element
	 * overrides them.
	 */
	protected String mXliffSafeNameSpace 	= "tsv";
	protected String mXliffSafeNameSpaceURI 	= "http://www.vendor.example/xliff/tsv";
	protected String mCTypePrefix 			= "x-";

	
	private String mName ;
	private String mDescription ;

	private ArrayList mFileExtensions	= new ArrayList();
	private HashMap mElements 	= new HashMap() 	;
	private HashMap mAttributes 	= new HashMap() 	;
	
	/**
	 * Fallback maps taken from body entries marked default; they stay null until such an entry is
	 * read, and a later default entry replaces an earlier one.
	 */
	private HashMap mUnknownElementsDefaultValues = null ;
	private HashMap mUnknownAttributesDefaultValues = null ;

	/**
	 * Set to the same string as mName when the header is read.
	 */
	private String mDataType = "" ;

	
	// Vocabulary definition
	//
	public XMLVocabularyFile(String vocabularyFileName) 
	throws 	UnsupportedEncodingException, FileNotFoundException, VocabParseException, VocabMissingInfoException  {
	   // The file bytes are decoded as UTF-8 before parsing.
	   this (new InputStreamReader( new FileInputStream(vocabularyFileName), "UTF-8")) ;
	}
	
	public XMLVocabularyFile(Reader vocabularyReader) throws VocabParseException, VocabMissingInfoException {
		parseVocabulary(vocabularyReader) ;
	}
	
	/**
	 * @see com.ralritor.loc.xml.XMLVocabulary#getElementType(java.lang.String)
	 */
	public int getElementType(String name) {
		// Unlisted names fall back to the default map; with neither an entry nor a default, the
		// null map yields kLocalisableType.
		Map 	localisationInformation = (Map)mElements.get(name) ;
		return getElementTypeFromInfo(localisationInformation != null?localisationInformation:mUnknownElementsDefaultValues) ;
	}
	
	private int getElementTypeFromInfo(Map localisationInformation){
		// A map with no type, or with block, localise or any unknown value, yields
		// kLocalisableType (1); only inline, ignore and wrapper map to 3, 4 and 2.
		int result = kLocalisableType ;
		if (null != localisationInformation) {
			String localisationType = (String)localisationInformation.get(kTypeAttribute) ;
			if (localisationType != null) {
				if (localisationType.equals(kInlineTypeAttributeValue)) {
					result = kInlineType ;
				} else if (localisationType.equals(kIgnoreTypeAttributeValue)) {
					result = kIgnoreType ;
				} else if (localisationType.equals(kWrapperTypeAttributeValue)) {
					result = kWrapperType ;
				}				
			}
		}
		return result ;
	}
	
	/**
	 * @see com.ralritor.loc.xml.XMLVocabulary#isLocalisableAttribute(java.lang.String, java.lang.String)
	 */
	public boolean isLocalisableAttribute(String elementName, String attributeName) {
		// The key is elementName, matched against the name of attribute entries, so attributeName
		// takes no part and all attributes of one element share the answer: ignore gives false,
		// any other type gives true.
		Map 	localisationInformation = (Map)mAttributes.get(elementName) ;
		return getElementTypeFromInfo(localisationInformation != null?localisationInformation:mUnknownAttributesDefaultValues) != kIgnoreType ;
	}

	protected void parseVocabulary (Reader vocabularyReader)
	throws VocabParseException, VocabMissingInfoException {

		//Parse the vocabulary into a Document
		//
		CombinedErrorVault vault = new CombinedErrorVault() ;
		
		// The vault collects parse errors; any recorded error stops construction before the header
		// is read.
		Document vocabularyDocument = XMLUtilities.parse(vocabularyReader, vault) ;
		if (vault.hasErrors()) {
			throw new VocabParseException(vault) ;
		}
		
		// Header before body: a missing header or name throws VocabMissingInfoException, and the
		// body is then never read.
		initHeaderInfo(vocabularyDocument) ;
		initBodyInfo(vocabularyDocument) ;
	}
	
	protected void initHeaderInfo(Document vocabularyDocument) throws VocabMissingInfoException {
		// Header Info
		//
		Element header = XMLUtilities.getFirstDirectElement(vocabularyDocument.getDocumentElement(), kHeaderTag, true) ;
		if (null == header) {
			throw new VocabMissingInfoException(kHeaderTag, null) ;
		}
		// Only the name is required, all other info is optional
		//				
		initVocabularyNameFromHeader(header) ;
		initVocabularyDescriptionFromHeader(header) ;
		initCTypePrefixFromHeader(header) ;
		initNameSpaceFromHeader(header) ;
		initFileExtensionsFromHeader(header) ;
	}
	
	private void initVocabularyDescriptionFromHeader(Element header) {
		String description = XMLUtilities.getValueFor(header, kDescriptionTag) ;
		// A missing description becomes an empty string, so getDescription returns empty text
		// rather than null.
		mDescription = description != null ? description : "";
	}
	
	private void initVocabularyNameFromHeader(Element header) throws VocabMissingInfoException {
		// The header's name element supplies both the name and the data type.
		mName = mDataType = XMLUtilities.getValueFor(header, kNameTag) ;
		if (null == mName) {
			throw new VocabMissingInfoException(kNameTag, null) ;
		}
	}

	private void initCTypePrefixFromHeader(Element header) {
		String cTypePrefix = XMLUtilities.getValueFor(header, kCTypePrefixTag) ;
		if (null != cTypePrefix) {
			mCTypePrefix = cTypePrefix ;
		}
	}

	private void initNameSpaceFromHeader(Element header) {
		// The name and uri attributes override their defaults independently; whichever is absent
		// keeps its default value.
		Element nameSpace = XMLUtilities.getFirstDirectElement(header, kSafeNameSpaceTag, true ) ;
		if (null != nameSpace) {
			if (nameSpace.hasAttribute(kNameAttribute)) {
				mXliffSafeNameSpace = nameSpace.getAttribute(kNameAttribute) ;
			} 
			if (nameSpace.hasAttribute(kURIAttribute)) {
				mXliffSafeNameSpaceURI = nameSpace.getAttribute(kURIAttribute) ;
			}
		}
	}
	
	private void initBodyInfo(Document vocabularyDocument) {
		// Body info
		//
		Element body = XMLUtilities.getFirstDirectElement(vocabularyDocument.getDocumentElement(), kBodyTag, true) ;
		// Element entries are read first, then attribute entries, and each goes into its own map.
		addElementsFromBody(body) ;
		addAttributeElementsFromBody(body) ;		
		
	}

	private void addAttributeElementsFromBody(Element body) {
		NodeIterator attributeElementsIterator = XMLUtilities.createNamedElementIterator(body, kAttributeTag) ;
		Element 	attributeElement = null ;
		while (null != (attributeElement = (Element)attributeElementsIterator.nextNode()) ) {
			addAttributeElement(attributeElement) ;
		}
	}
	
	/**
	 * A repeated name overwrites the map stored for the earlier entry.
	 */
	private void addAttributeElement(Element element) {
		HashMap info 	= gatherInformation(element) ;
		/* Default template or named entry */
		if (isDefaultValuesTemplate(element)) {
			mUnknownAttributesDefaultValues = info ;
		} else {
			mAttributes.put(element.getAttribute(kNameAttribute), info) ;
		}
	}
	
	private void addElementsFromBody(Element body) {
		NodeIterator elementsIterator = XMLUtilities.createNamedElementIterator(body, kElementTag) ;
		Element 	elementNode = null ;
		while (null != (elementNode = (Element)elementsIterator.nextNode()) ) {
			addElement(elementNode) ;
		}
	}

	private void addElement(Element element) {
		HashMap info 	= gatherInformation(element) ;
		/* Default template or named entry */
		if (isDefaultValuesTemplate(element)) {
			mUnknownElementsDefaultValues = info ;
		} else {
			mElements.put(element.getAttribute(kNameAttribute), info) ;
		}
	}
	
	private boolean isDefaultValuesTemplate(Element info) {
		// Only the presence of default matters, not its value, so default="no" still marks the
		// entry as the fallback template.
		return info.hasAttribute(kDefaultAttribute) ;
	}
	
	private HashMap gatherInformation(Element info) {
		// For an entry element with name="p", type="inline" and a description child, the map
		// becomes {name=p, type=inline, description=<child text>}.
		HashMap 	result = new HashMap() ;
		NamedNodeMap 	elementAttributes = info.getAttributes() ;
		int 			elementAttributesCount = elementAttributes.getLength() ;
		for (int atPos = 0 ; atPos < elementAttributesCount ; atPos++) {
			Attr attr = (Attr)elementAttributes.item(atPos) ;
			result.put(attr.getName(), attr.getValue()) ;
		}

		// check sub-element for description
		String description = XMLUtilities.getValueFor(info, kDescriptionTag) ;
		if (null != description) {
			result.put(kDescriptionKey, description) ;
		}

		return result ;
	}
	
	private void initFileExtensionsFromHeader(Element header) {
		NodeIterator extensionsIterator = XMLUtilities.createNamedElementIterator(header, kFileTag) ;
		
		Element 	extension = null ;
		while (null != (extension = (Element)extensionsIterator.nextNode()) ) {
			// Each file-extension element's text is appended in document order, and duplicates are
			// kept.
			mFileExtensions.add(XMLUtilities.getElementValue(extension)) ;
		}
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	public String getName() {
		return mName ;
	}

	/**
	 * @see com.ralritor.loc.xml.XMLVocabulary#getDataType()
	 */
	public String getDataType() {
		return mDataType;
	}

	public String toString(){
		// Builds a debug dump: the name and description, the comma-separated extensions, the
		// namespace settings, then each element map and each attribute map on its own line in
		// HashMap iteration order.
		StringBuffer debugString = new StringBuffer() ;
		
		debugString.append("XMLVocabulary, ").append ("Name='").append(getName()).append("', \"").append(getDescription()).append("\"\n") ;
		
		debugString.append("Extensions={") ;
		Iterator extensionsIter = mFileExtensions.iterator() ;
		while (extensionsIter.hasNext()) {
			debugString.append((String)extensionsIter.next()) ;
			if (extensionsIter.hasNext()) {
				debugString.append(", ") ;
			}
		}
		debugString.append("}\n") ;
		
		debugString.append("prefix=\"").append(getCTypePrefix()).append("\" ns=\"").append(getSafeNameSpace()).append("\" \"").append(getSafeNameSpaceURI()).append("\"\n") ;

		Collection values = mElements.values() ;		
		Iterator it = values.iterator() ;
		while (it.hasNext()) {
			debugString.append(((Map)it.next()).toString()) ;
			debugString.append("\n") ;
		}
		values = mAttributes.values() ;
		it = values.iterator() ;
		while (it.hasNext()) {
			debugString.append(((Map)it.next()).toString()) ;
			debugString.append("\n") ;
		}
		
		return debugString.toString() ; 
	}


	public String getSafeNameSpaceURI() {
		return mXliffSafeNameSpaceURI;
	}
	/**
	 * @see com.ralritor.loc.xml.XMLVocabulary#getSafeNameSpace()
	 */
	public String getSafeNameSpace() {
		return mXliffSafeNameSpace;
	}
	/**
	 * @see com.ralritor.loc.xml.XMLVocabulary#getCTypePrefix()
	 */
	public String getCTypePrefix() {
		return mCTypePrefix;
	}
	
	public List getFileExtensions() {
		// Returns the internal list itself, so a caller's changes alter this vocabulary.
		return mFileExtensions;
	}
	
	/**
	 * An inner, non-static class, so each instance is tied to an enclosing XMLVocabularyFile; it
	 * carries the vault that recorded the parse errors.
	 */
	public class VocabParseException extends Exception {
		private CombinedErrorVault mErrorVault ;
		
		public VocabParseException(CombinedErrorVault vault) {
			mErrorVault = vault ;
		}
		
		public CombinedErrorVault getErrorVault() {
			return mErrorVault ;
		}
	}

	/**
	 * Names the header item that was absent; both throws in this class pass header or name as the
	 * element and null as the attribute.
	 */
	public class VocabMissingInfoException extends Exception {
		private String mMissingElementName ;
		private String mMissingAttributeName ;
		
		public VocabMissingInfoException(String elementName, String attributeName) {
			mMissingAttributeName = attributeName ;
			mMissingElementName = elementName ;
		}
		
		public String getMissingAttributeName() {
			return mMissingAttributeName ;
		}
		
		public String getMissingElementName() {
			return mMissingElementName ;
		}
	}
}
