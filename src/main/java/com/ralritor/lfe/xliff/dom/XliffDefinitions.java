/*
 * Holds the element, attribute and attribute-value names of the XLIFF markup as string constants,
 * plus a few predicates that test a DOM node's name against them. The predicates compare names
 * exactly with equals, so a prefixed or differently cased name does not match. Only isATransUnit
 * also checks that the node is an element; the others look at the name alone and throw on a null
 * node. Every constant is a literal except kDotFileExtension, which is built from kFileExtension.
 */
package com.ralritor.lfe.xliff.dom;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helpful information about Xliff.
 */
public class XliffDefinitions {

    public static final String kFileExtension = "xlf";
    /**
     * Derived at class load: "." + "xlf" gives ".xlf", so changing kFileExtension changes both.
     */
    public static final String kDotFileExtension = ("." + kFileExtension);
       
	public static final String kRootTag  =  "xliff" ;
	public static final String kVersionAttribute  =  "version" ;
	public static final String kFileTag  =  "file" ;
	
	// <FileTagAttributes>
	   public static final String kProductAttribute  =  "product-name" ;
	    public static final String kProductVersionAttribute  =  "product-version" ;
	    public static final String kProductBuildAttribute  =  "build-num" ;
		public static final String kOriginalAttribute  =  "original" ;
		public static final String kDataTypeAttribute  =  "datatype" ;
		/**
		 * A value for the datatype attribute, not an attribute name.
		 */
		public static final String kMacResDataType  =  "macres" ;
		public static final String kSourceLocaleAttribute  =  "source-language" ;
		public static final String kTargetLocaleAttribute  =  "target-language" ;
		public static final String kToolAttribute  =  "tool" ;
		public static final String kDateAttribute  =  "date" ;
		public static final String kCategoryAttribute  =  "category" ;
	// </FileTagAttributes>
	public static final String kBodyTag  =  "body" ;
    public static final String kGroupTag  =  "group" ;
    public static final String kTransUnitTag  =  "trans-unit" ;
	
	// <TransUnitAtributes>
		public static final String kToolSpecificAttribute  =  "ts" ;
		/**
		 * Approval is read by comparing the attribute text with kItemIsApproved or
		 * kItemIsNotApproved, so values must match exactly, including case.
		 */
		public static final String kApprovedAttribute  =  "approved" ;
		// Should match when string comparing.
		public static final String kItemIsApproved  =  "yes" ;
		public static final String kItemIsNotApproved  =  "no" ;
		
		public static final String kIDAttribute  =  "id" ;
		public static final String kResnameAttribute  =  "resname" ;
		public static final String kRestypeAttribute  =  "restype" ;
		/**
		 * The state attribute takes one of the five kStateIs values that follow.
		 */
		public static final String kStateAttribute  =  "state" ;
		public static final String kStateIsTranslated  =  "translated" ;
		public static final String kStateIsNeedsTextualReview  =  "needs-review-translation" ;
		public static final String kStateIsSignedOff  =  "signed-off" ;
		public static final String kStateIsNeedsTranslation  =  "needs-translation" ;
		public static final String kStateIsFinal  =  "final" ;
		/**
		 * Its values "no" and "yes" are the same strings as the approval values, so the constants
		 * are interchangeable in comparisons.
		 */
		public static final String kTranslateAttribute  =  "translate" ;
		public static final String kItemIsNotTranslatable  =  "no" ;
		public static final String kItemIsTranslatable  =  "yes" ;
	// </TransUnitAtributes>
	
	
	public static final String kSourceTag  =  "source" ;
	public static final String kTranslationTag  =  "target" ;
	// <Various>
		public static final String kLanguageAttribute  =  "xml:lang" ;
		public static final String kPhaseName =  "phase-name" ;
	// </Various>
	public static final String kAltTranslationTag  =  "alt-trans" ;
	public static final String kNoteTag  =  "note" ;

	// <NoteAttributes>
	    public static final String kNoteFromAttribute  =  "from" ;
	    /**
	     * Takes kNoteIsEditableValue or kNoteIsnotEditableValue.
	     */
	    public static final String kNoteEditableAttribute  =  "editable" ;
	    public static final String kNoteIsEditableValue  =  "yes" ;
	    public static final String kNoteIsnotEditableValue  =  "no" ;
	    public static final String kNotePriorityAttribute  =  "priority" ;
	    public static final String kMaxWidthAttribute  =  "maxwidth" ;
	    /**
	     * Pairs with kMaxWidthAttribute; kSizeUnitCharAttribute below is a value of this
	     * attribute, not an attribute name.
	     */
	    public static final String kSizeUnitAttribute  =  "size-unit" ;
        public static final String kSizeUnitCharAttribute  =  "char" ;
	// </NoteAttributes>
	
// <FileTagChildren>
    public static final String kHeaderTag  =  "header" ;
        public static final String kReferenceTag  =  "reference" ;
            public static final String kExternalFileTag  =  "external-file" ;
            public static final String khrefAttribute  =  "href" ;
        public static final String kPropGroupTag  =  "prop-group" ;
            public static final String kPropTag  =  "prop" ;
            public static final String kPropTypeAttribute  =  "prop-type" ;

        // Contexts are contained in a context-group element
        public static final String kContextGroupTag = "context-group";
        
        // these attributes are applied to context-group element
        public static final String kContextGroupNameAttribute = "name";
        /*
            Indicates the purpose of the context-group itself.
            
            < (simple) location
            < (simple) match
            < (simple) important
        */
        public static final String kContextGroupPurposeAttribute = "purpose";
        /**
         * The one purpose value defined here, for context-group elements that give a location.
         */
        public static final String CONTEXT_GROUP_PURPOSE__LOCATION = "location";
        
        // the following elements can occur multiple times, ie have more than one of them
        public static final String kContextTag = "context";
        /*
            < (simple) description
            < (simple) element
            < (simple) element attribute
            < (simple) linenumber
            < (simple)sourcefile
            < (simple) index
        */
        public static final String kContextTypeAttribute = "context-type";
        /**
         * Values of context-type for line-number and source-file contexts.
         */
        public static final String CONTEXT_TYPE__LINENUMBER = "linenumber";
        public static final String CONTEXT_TYPE__SOURCEFILE = "sourcefile";

        /**
         * Takes CONTEXT_MATCHMANDATORY_YES or CONTEXT_MATCHMANDATORY_NO.
         */
        public static final String CONTEXT_MATCHMANDATORY_ATTRIBUTE = "match-mandatory";
        public static final String CONTEXT_MATCHMANDATORY_YES = "yes";
        public static final String CONTEXT_MATCHMANDATORY_NO = "no";

// </FileTagChildren> 

public static final String kGenericGroupPlaceHolder  =  "g" ;
/**
 * Same attribute name as XliffXHTMLUtils.kContentTypeAttribute, which reads the inline content
 * type.
 */
public static final String kContentTypeAttribute  =  "ctype" ;
public static final String kStringResType  =  "string" ;
public static final String kXedLinkTag  =  "link" ;
public static final String kXedLinkToAttribute  =  "to" ;
public static final String kContextNameForFromAttribute  =  "Context" ;

/**
 * Target name of a processing instruction; kPIAttributeDocumentImportType names a field inside it.
 */
public static final String kLFEImportProcessingInstructionsTarget  =  "LFE-Import" ;

// types of import - edit mode and full ...
public static final String kPIAttributeDocumentImportType  =  "type" ;

    /**
     * Tests the name only, giving the same answer as isATransUnit for elements; DirectNoteIterator
     * uses it to accept trans-units as note owners.
     */
    public static boolean isTSet(Element node) {
        return node.getNodeName().equals(XliffDefinitions.kTransUnitTag);
    }
    
    /**
     * Accepts any Node and returns false for non-element nodes before the name is compared, so
     * text and comment nodes can be passed in directly.
     */
    public static boolean isATransUnit(Node node) {
        return ((node.getNodeType() == Node.ELEMENT_NODE) && (node.getNodeName().equals(XliffDefinitions.kTransUnitTag))) ? true : false;
    }
    
    
    /**
     * DirectNoteIterator uses this to switch from a file element to its header, where file-level
     * notes live.
     */
    public static boolean isAFileElement(Element node) {
        return node.getNodeName().equals(XliffDefinitions.kFileTag);
    }
    
    public static boolean isAGroupElement(Element node) {
        return node.getNodeName().equals(XliffDefinitions.kGroupTag);
    }
        
    /**
     * Takes any Node but has no node-type check, so only the name decides the result.
     */
    public static boolean isANoteElement(Node node) {
        return node.getNodeName().equals(kNoteTag);
    }

}
