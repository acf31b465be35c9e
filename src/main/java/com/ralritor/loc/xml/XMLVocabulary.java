/*
 * Contract for a localisation vocabulary: it maps element names to the type numbers below, says
 * whether an element's attributes are localisable, and exposes the name, data type, extensions,
 * namespace and ctype prefix.
 */
package com.ralritor.loc.xml;

import java.util.List;

public interface XMLVocabulary {
	// Element type
	//
	public static final int kBlockType 			= 1 ;
	/**
	 * Equal to kBlockType, so these two names give the same type number.
	 */
	public static final int kLocalisableType		= 1 ;
	public static final int kWrapperType 		= 2 ;
	public static final int kInlineType 			= 3 ;
	public static final int kIgnoreType			= 4 ;

	// Interface
	//
	public int getElementType( String name )
	
		;
	
	public boolean isLocalisableAttribute( String elementName, String attributeName ) ;
	
	// Vocabulary definition
	//
	public String getDescription();

	public String getName();
    public String getDataType() ;
	
	public List getFileExtensions() ;
	
	public String getSafeNameSpaceURI();
	public String getSafeNameSpace();
	public String getCTypePrefix();
}
