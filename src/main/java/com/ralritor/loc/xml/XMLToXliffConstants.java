/*
 * Shared string constants for XML-to-XLIFF conversion: restype values, localised resname and
 * note-author labels, processing-instruction values and attribute names, and the ts namespace.
 */
package com.ralritor.loc.xml;

import com.ralritor.loc.LocUtils;

public interface			XMLToXliffConstants
{
	/**
	 * XLIFF restype values that distinguish units built from attributes, whole elements, inline
	 * text and untranslatable elements.
	 */
	public static final String	kAttributeRestype						= "Attribute";
	public static final String	kElementRestype							= "Element";
	public static final String	kInlineTextRestype						= "Inline-Text";
	public static final String	kUntranslatableElementRestype	        = "UnLocalisable-Element";
	/**
	 * Computed through LocUtils when the interface is first initialised, so it is fixed to the
	 * localisation in effect at that moment.
	 */
	public static final String	kShortInlineTextResname					= LocUtils.locString ("Text", "XMLToXliffConvesion.  Used as the Resname. Indicates that this item simply represents some text");
	public static final String	kDefaultContextAuthor					= LocUtils.locString ("Context", "XMLToXliff conversion. Default to use as the Author/Title of a note that provides context information");
	public static final String	kPIValueXMLImportType					= "xml";
	public static final String	kPIAttributeSafeNameSpace				= "namespace";
	public static final String	kPIAttributeCTypePrefix					= "prefix";
	public static final String	kPIAttributeOriginalVocabulary			= "vocab";
	public static final String	kTSNameSpace				            = "ts";
	public static final String	kTSNameSpaceURI				            = "http://www.ralritor.com/xliff-html";

    /** Replacement string for colons in attributes. */
	public static final String	kImplicitNamespaceColonReplacment		= "-.-";	
};
