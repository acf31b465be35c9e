package com.ralritor.loc.xml;

import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.loc.html.HTMLDefinitions;
import com.ralritor.xml.XMLUtilities;

import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.dom.DOMImplementationImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Rebuilds an XML document from an XLIFF file element. State is held in fields (current document,
 * flags, cached prefix), so one instance handles one conversion at a time.
 */
public class XliffToXMLConverterBase {
	protected Document mXMLDocument ;
	protected Node 	mCurrentXMLNode ;
	
	private boolean	mUseTranslationsWherePossible ;
	
	/**
	 * Dynamic member variable to convert xliff -> xml
	 */
	private boolean	mIgnoreNextSiblingFlag		= false ;
	
	private boolean mHighlightUntranslated ;

	private Element mRootGroup ;



	/**
	 * Read from the document being converted and reused for the rest of that conversion.
	 */
	protected String mPrefix ;

	private static final String kBlockMarkerElementForUntranslated = "div" ;	
	private static final String kInlineMarkerElementForUntranslated = "span" ;	
	private static final String kMarkerAttributeForUntranslated = "class" ;
	public static final String kMarkerAttributeValueForUntranslated = "untranslated" ;
	
	/**
	 * Convert an XliffFile, parsed into a DOM Object into an XML Object. 
	 * This could either be the translated or un-translated form of the file depending on the parameter useTranslationsWherePossible
	 * @param xliffFile the parsed file element
	 * @return an XML equivalent
	 */
	public Document convert(Element xliffFile, boolean useTranslationsWherePossible, boolean highlightUntranslated)	{
		// A couple of parameters that we need to remember...
		//
		mUseTranslationsWherePossible = useTranslationsWherePossible ;
		mHighlightUntranslated = highlightUntranslated ;
		
		return convertOneFile(xliffFile) ;
	}
	
	
	protected Document convertOneFile(Element xliffFile) {
		mPrefix = null ;
		mXMLDocument = createXMLDocument(xliffFile) ;
		Node 	rootNode = XliffMiscellany.getBodyElementForFile(xliffFile) ;
		
		// The body maps to the existing document element, so processNode sees node == parent here
		// and appends nothing.
		processNode(rootNode, mXMLDocument.getDocumentElement()) ;

		if (mHighlightUntranslated) {
			addStylingCodeForUntranslated() ;
		}
		return mXMLDocument ;
	}
	
	private void addStylingCodeForUntranslated() {
		// A missing head is created as the first child of the root, so the styles precede the
		// content.
		Element head = (Element)XMLUtilities.getFirstDirectNode(mXMLDocument.getDocumentElement(), "head", true) ;
		if (head == null) {
			head = mXMLDocument.createElement("head") ;
			mXMLDocument.getDocumentElement().insertBefore(head, mXMLDocument.getDocumentElement().getFirstChild()) ;
		}
		Element styleElement = mXMLDocument.createElement("style") ;
		// The CSS is placed in a comment node inside the style element rather than as plain text.
		styleElement.appendChild(mXMLDocument.createComment(".untranslated{ border: dashed red 1px; background: #ffBBBB; }\n.untranslated:hover{ border: dotted red 1px; background: inherit; }"));
		head.appendChild(styleElement) ;
	}
	
	private void processNode(Node xliffNode, Node xmlParentNode) {
		Node 	xmlNode = createAndAddXMLNode(xliffNode, xmlParentNode) ;
		// A null result drops this node together with all its descendants.
		if (null != xmlNode) {
			
			/*
			 * Don't process children because, this node has been split out and will be processed later on.
			 */
			if ( Node.ELEMENT_NODE != xliffNode.getNodeType() || ((Element)xliffNode).hasAttribute("ts:firstSibling") == false) {
				Node 	xliffChildNode = xliffNode.getFirstChild() ;
				while (null != xliffChildNode ) {
					processNode(xliffChildNode, xmlNode) ;
					xliffChildNode = xliffChildNode.getNextSibling() ;
				}
			}

			// Make sure that we parent the right node if the node has been split or wrapped...
			//
			if (xmlParentNode != xmlNode) {
				if (null != xmlNode.getParentNode()) {
					xmlParentNode.appendChild(xmlNode.getParentNode()) ;
				} else {
					xmlParentNode.appendChild(xmlNode) ;	
				}
			}
		}
	}
	
	/**
	 * Entry function for creating and attaching xmlNodes to their parent
	 * @param xliffNode
	 * @param xmlParentNode
	 * @return the new XMLNode
	 */
	private Node createAndAddXMLNode(Node xliffNode, Node xmlParentNode) {
		Node 	xmlNode = null ;		
		String 	xliffNodeName = xliffNode.getNodeName() ;
		
		// Filter non-element nodes
		//
		if (xliffNode.getNodeType() == Node.TEXT_NODE) {
			// The xliff node is a text node - just copy it into the new hierarchy
			//
			xmlNode = handleTextNode(xliffNode, xmlParentNode) ;
		} else if (xliffNode.getNodeType() == Node.COMMENT_NODE) {
			// The xliff node is a comment node - copy it into the new hierarchy
			//
			xmlNode = mXMLDocument.importNode(xliffNode, false) ;
		} else if (xliffNode.getNodeType() == Node.ELEMENT_NODE) {
		// Filter known xliff elements
		//
			Element xliffElementNode = (Element)xliffNode ;

			if (xliffNodeName.equals("body")) {
				// Don't process root elements, already created during setup.
				//
				xmlNode = mXMLDocument.getDocumentElement() ;
			} else if (xliffNodeName.equals("group")) {
				// Take care of any group elements (>1)
				//
				xmlNode = handleGroup(xliffElementNode) ;
			} else if (xliffNodeName.equals("trans-unit")) {
				// Take care of any trans-unit elements (block and inline)
				//
				xmlNode = handleTransUnit(xliffElementNode, xmlParentNode) ;
			} else if (xliffNodeName.equals("source")) {
				// Be careful about attaching the result of this function directly to your parent -
				// any other parent than a trans-unit tag is suspicious!!!
				//
				xmlNode = handleSource(xliffElementNode, xmlParentNode) ;
			} else if (xliffNodeName.equals("g")) {
				// Process all inline generation elements
				//
				xmlNode = handleInlineGroup(xliffElementNode, xmlParentNode) ;
			} else if (xliffNodeName.equals("target")) {
				// Process all target elements
				//
				xmlNode = handleTarget(xliffElementNode, xmlParentNode) ;
			} else {
				// Unknown elements are copied shallowly, but their children are still processed
				// and attached beneath the copy.
				System.out.println("Unexpected Xliff node : '" + xliffNode.getNodeName() + "'") ;
				xmlNode = mXMLDocument.importNode(xliffNode, false) ;
			}
		} else {
					System.out.println("Unexpected Xliff Node type : " +  xliffNode.getNodeType()) ;
					xmlNode = mXMLDocument.importNode(xliffNode, false) ;		
		}
		
		return xmlNode ;
	}

	/* ****************************************************************************************************
	 * Miscellaneous
	 ******************************************************************************************************/
	
	private Node handleTextNode(Node xliffNode, Node xmlParentNode) {
		return mXMLDocument.importNode(xliffNode, false) ;
	}
	
	private Node handleInlineGroup(Element xliffEle, Node xmlParentNode) {
		Element newNode = null ;
		
		// A continuation piece returns null here, which drops it together with its children during
		// normal traversal.
		if ( false == mIgnoreNextSiblingFlag && xliffEle.hasAttribute("ts:nextSibling")){
			/* 
			 * ignore this element for now. It will be handled below with handleSibling()
			 */
		} else {
			// Handle split elements two different ways:
			// 1. construct an element as normal for firstSibling and then traverse nextSiblings appending their children to the constructed element
			// 2. For subsequent siblings ignore the element and only handle their children - these will already have been appended in step 1.
			//
			String xmlElementName = reconstructInlineElementName(xliffEle) ;
			
			newNode = mXMLDocument.createElement(xmlElementName) ;

			copyAttributes(xliffEle, newNode) ;
			
			if (xliffEle.getNodeType() == Node.ELEMENT_NODE) {
				if ( xliffEle.hasAttribute("ts:firstSibling")){
					rebuildSplitElement(newNode, xliffEle) ;
				}
			}
			
			if (mHighlightUntranslated) {
				// Any marker wraps newNode as its parent, which processNode attaches
				//
				markIfInlineHasNoTranslation(xliffEle, newNode) ;
			}
		}
		return newNode ;
	}
	
	/**
	 * ts:firstSibling holds the ID of the first continuation, and each continuation's
	 * ts:nextSibling names the next one. Trans-unit and group pieces are processed whole with the
	 * flag set, while other pieces contribute only their children.
	 */
	private void rebuildSplitElement(Element xmlEle, Element xliffEle) {
		handleChildrenOfSibling(xliffEle, xmlEle) ;
		
		Element xliffRootNode = xliffEle.getOwnerDocument().getDocumentElement() ;
		String nextSiblingId = xliffEle.getAttribute("ts:firstSibling") ;
		Element xliffSibling = XMLUtilities.safeGetElementByID(xliffRootNode, nextSiblingId) ;
	
		while (null != xliffSibling) {
			if(xliffSibling.getNodeName().equals("trans-unit") || xliffSibling.getNodeName().equals("group")){
				handleSibling(xliffSibling, xmlEle) ;
			} else {
				handleChildrenOfSibling(xliffSibling, xmlEle) ;
			}
			
			nextSiblingId = xliffSibling.getAttribute("ts:nextSibling") ;
			// A missing ts:nextSibling reads as "", which ends the chain.
			if (nextSiblingId.equals("")) {
				xliffSibling = null ;
			} else {
				xliffSibling = XMLUtilities.safeGetElementByID(xliffRootNode, nextSiblingId) ;
			}
		}
	}
	
	private void handleChildrenOfSibling(Element xliffSibling, Element xmlEle) {
		Node child = xliffSibling.getFirstChild() ;
		while (child != null) {
			processNode(child, xmlEle) ;	
			child = child.getNextSibling() ;
		}
	}
	
	private void handleSibling(Element xliffSibling, Element xmlEle){
		//handle trans-unit split into pieces
		mIgnoreNextSiblingFlag = true ;
		processNode(xliffSibling, xmlEle) ;
		mIgnoreNextSiblingFlag = false ;
		return;
	}
	
	private String reconstructInlineElementName(Element xliffElement) {
		String result = null ;
		
		if (xliffElement.hasAttribute("ctype")) {
			result = xliffElement.getAttribute("ctype") ;
			String prefix = getPrefix(xliffElement.getOwnerDocument()) ;
			// With prefix "x-", ctype "x-b" becomes "b". A ctype without the prefix is used
			// unchanged.
			if (result.startsWith(prefix)) {
				result = result.substring(prefix.length()) ;
			}
		}
		return result ;
	}
	
	protected String getPrefix(Document doc) {
    	if (null == mPrefix) {
    		// The prefix comes from the "prefix" attribute of the LFE-Import processing
    		// instruction.
    		mPrefix = XMLUtilities.getProcessingInstructionAttribute(doc, "LFE-Import", "prefix") ;
    	}
    	
    	return mPrefix ;
    }
	
	/**
	 * In translation mode, a non-empty target returns the parent, so its content merges into the
	 * enclosing element. Otherwise the target is dropped.
	 */
	private Node handleTarget(Element xliffEle, Node xmlParentNode) {
		Node result = null ;
		
		if (mUseTranslationsWherePossible) {
			if (XMLUtilities.getElementValue(xliffEle).length() > 0){
				result = xmlParentNode ;
			}
		}
		return result ;
	}	
	
	/**
	 * Exactly one of source and target contributes. In translation mode the source is used only
	 * when there is no target or the first target is empty. An empty source under translate="no"
	 * is always dropped.
	 */
	private Node handleSource(Element xliffEle, Node xmlParentNode) {
		Node 	result = null ;

		/* if the element text is marked as untranslatable and empty, skip it */			
		if (isEmptySourceElement(xliffEle)) {
			result = null ;
		} else if (mUseTranslationsWherePossible) {
			// Check the target value if there is one. If not use the source text
			//					
			Vector targetEles = XMLUtilities.getDirectElementsByTagName((Element)xliffEle.getParentNode(), "target") ;
			if (targetEles.size() > 0) {
				Element targetEle = (Element)targetEles.elementAt(0) ;
				String theTarget = XMLUtilities.getElementValue(targetEle) ;
				if (theTarget.length() == 0){
					// The target is empty, so fall back to the source
					//
					result = xmlParentNode ;
				}
			} else {
				result = xmlParentNode ;
			}
		} else {
			result = xmlParentNode ;
		}

		return result ;
	}
	
	private boolean isEmptySourceElement(Element source) {
		Element transUnit = (Element)source.getParentNode() ;
		return  (transUnit.getAttribute("translate").equals("no") && XMLUtilities.isEmptyElement(source)) ;
	}		
		
	
	private Node handleTransUnit(Element transUnitEle, Node xmlParentNode) {
		Node result = null ;
		
		/*
		 * If the transunit has been split then we must do things slightly differently
		 */		
		if (mIgnoreNextSiblingFlag == false && transUnitEle.hasAttribute("ts:nextSibling")) {
			// Continuation pieces are emitted later through rebuildSplitElement.
			result = null ;
		} else {
			/* rebuild trans-units correctly here */
			if (transUnitEle.getAttribute("resname").equals(XMLToXliffConstants.kShortInlineTextResname)) {
				// Special Case - Short inline text!!! Just pass through the translated text!
				//
				result = xmlParentNode ;
			} else if (transUnitEle.getAttribute("restype").equals("Attribute")) {
				// Attribute trans-units produce no element. Their targets are applied through
				// ts:attrTU in translateAttributes.
				result = null ;
			} else {
				result = makeXMLElement(transUnitEle) ;
				if (mHighlightUntranslated) {
					// Any marker wraps result as its parent, which processNode attaches
					//
					markIfBlockHasNoTranslation(transUnitEle, (Element)result) ;
				}

			}
		}
		
		return result  ;
	}

	private Node markIfInlineHasNoTranslation(Element xliffElement, Element xmlElement) {
		Element result = xmlElement ;
		Element transUnit = XMLUtilities.getAncestorNamed(xliffElement, "trans-unit") ;
		// first check if this trans unit is tagged as translatable
		//
		if(false == transUnit.getAttribute("translate").equals("no"))
		{
			// If the trans-unit is untranslated then return the xmlElement
			//
			Element targetElement = XMLUtilities.getFirstDirectElement(transUnit, "target", true) ;
			Element targetInlineElement = null ;
			if (null != targetElement) {
				targetInlineElement = XMLUtilities.getElementByID(targetElement, xliffElement.getAttribute("id")) ;
			}
			
			//	check that this inline element is not simply a format tag (i.e. a plain text is in it)
			//				
			if (XMLUtilities.getLengthOfDirectlyAttachedText(xliffElement) != 0) {
				// Highlight when the target has no element with the same id, or that element is
				// empty. Inline elements without their own text are never marked.
				boolean highlight = (null == targetInlineElement) || ( XMLUtilities.getLengthOfElement(targetInlineElement) == 0) ;
				if (highlight) {
					result = markAsUntranslated(xmlElement, kInlineMarkerElementForUntranslated) ;
				}
			}
		}
		return result ;
	}


	
	private Node markIfBlockHasNoTranslation(Element transUnit, Element xmlElement) {
		Element result = xmlElement ;
		
		// first check if this trans unit is tagged as translatable
		//
		if(false == transUnit.getAttribute("translate").equals("no"))
		{
			// If the trans-unit is untranslated then return the xmlElement
			//
			Element sourceElement = XMLUtilities.getFirstDirectElement(transUnit, "source", true) ;
			boolean hasSourceText = XMLUtilities.getElementValue(sourceElement).length() != 0 ;
	
			if (hasSourceText) {
				Element targetElement = XMLUtilities.getFirstDirectElement(transUnit, "target", true) ;
				
				// A block is highlighted only if its source has text and its target is missing or
				// empty.
				boolean highlight = (null == targetElement) || ( XMLUtilities.getLengthOfElement(targetElement) == 0) ;
				if (highlight) {
					result = markAsUntranslated(xmlElement, kBlockMarkerElementForUntranslated) ;
				}				
			}
		}
		
		return result ;
	}
	
	/**
	 * The element becomes the marker's child. processNode then attaches the marker in its place.
	 */
	private Element markAsUntranslated(Element element, String markerElementName) {
		Element result = element.getOwnerDocument().createElement(markerElementName) ;
		result.setAttribute(kMarkerAttributeForUntranslated, kMarkerAttributeValueForUntranslated) ;
		result.appendChild(element) ;
		return result ;
	}
	
	private Element handleGroup(Element xliffElement) {
		Element result = null ;
		
		/* The group the root element was made from maps onto it */
		if (xliffElement == mRootGroup) {
			result = mXMLDocument.getDocumentElement() ;
		} else {
			if (mIgnoreNextSiblingFlag || false == xliffElement.hasAttribute("ts:nextSibling")) {
				result = makeXMLElement(xliffElement) ;
			}
		}
		
		return result ;
	}
	
	private Element makeXMLElement(Element xliffElement ) {
		String xmlNodeName 	= reconstructXMLElementName(xliffElement ) ;								
		Element	result = mXMLDocument.createElement(xmlNodeName) ;
		copyAttributes(xliffElement, result) ;

		if (mUseTranslationsWherePossible) {
			translateAttributes(xliffElement, result) ;
		}

		return result ;
	}
	
	private void translateAttributes(final Element xliffElement, final Element xmlElement) {
		// There may be attribute translations - gather the trans-units
		
		String attrTUs = xliffElement.getAttribute("ts:attrTU") ;
		// ts:attrTU holds whitespace-separated trans-unit IDs. A missing attribute reads as "" and
		// yields no tokens.
		StringTokenizer tokenizer = new StringTokenizer(attrTUs) ;
		
		String id ;
		
		while (tokenizer.hasMoreTokens()) {
			id = tokenizer.nextToken() ;
			translateOneAttribute(id, xliffElement, xmlElement) ;
		}
	}
	
	

	private void translateOneAttribute(String id, final Element xliffElement, final Element xmlElement) {
		Element translatableAttrTU = XMLUtilities.safeGetElementByID(xliffElement.getOwnerDocument().getDocumentElement(), id) ;

		if (translatableAttrTU == null) {
			System.out.println("Couldn't find trans-unit for translatable attribute") ;
		} else {
			
			
			Element target = (Element)translatableAttrTU.getElementsByTagName("target").item(0) ;

			String translatedString = XMLUtilities.getElementValue(target) ;
			// An empty translation leaves the copied original attribute value in place.
			if (translatedString.length() != 0) {			
				final String attrName = reconstructOriginalAttributeName(translatableAttrTU) ;
				if (null != attrName) {
					xmlElement.setAttribute(attrName, translatedString) ;
				}
			}
		}
	}

	private String reconstructOriginalAttributeName(Element transUnit) {
		// The attribute name is the part of resname before the first space, e.g. "alt 12" gives
		// "alt". A resname without a space is used whole.
		String result = transUnit.getAttribute("resname") ;
		
		int firstSpace = result.indexOf(" ") ;
		if (firstSpace == -1) {
			
		} else {
			result = result.substring(0, firstSpace) ;
		}

		// The resname keeps the copied attribute's prefix ("xhtml:alt"); the element has it bare,
		// as copyAttribute set it.
		return result.substring(result.indexOf(":") + 1) ;
	}

	private void copyAttributes(Element xliffElement, Element xmlElement) {
    	NamedNodeMap elementAttributes = xliffElement.getAttributes() ;
    	int 			elementAttributesCount = elementAttributes.getLength() ;
    	for (int atPos = 0 ; atPos < elementAttributesCount ; atPos++) {
    		Attr attr = (Attr)elementAttributes.item(atPos) ;
    		if (isNotAnXliffAttribute(attr)) {
    			copyAttribute(attr, xmlElement) ;
    		}
    	}
	}
	
	private boolean isNotAnXliffAttribute(Attr attr) {
		// True only for attributes that have a namespace other than the xliff-html one.
		return XMLUtilities.hasNamespace(attr) && (false == attr.getNamespaceURI().equals(XMLToXliffConstants.kTSNameSpaceURI)) ;
	}
	
	private void copyAttribute(Attr attr, Element xmlElement) {
		String localName = attr.getLocalName() ;
		if (localName == null) {
			localName = attr.getNodeName() ;
		}
		// restore any escaped colons
		
		localName = localName.replaceAll("-\\.-", ":") ;
		
		xmlElement.setAttribute(localName, attr.getNodeValue()) ;
	}
	
	private String reconstructXMLElementName(Element xliffElement) {
		// As with attributes, the name is cut at the first space, e.g. "p 3" gives "p".
		String result = xliffElement.getAttribute("resname") ;
		
		if (result.length() < 1) {
			new Exception("impossibly short rename attribute").printStackTrace() ;
		} else {
			int firstSpace = result.indexOf(" ") ;
			if (firstSpace != -1) {
				result = result.substring(0, firstSpace) ;
			}
		}
		
		return result ;
	}

	private Document createXMLDocument(Element xliffFile) {
		DOMImplementation impl = new DOMImplementationImpl() ;

		// An html file stands for the html element: its head and body groups go inside it.
		if (HTMLDefinitions.kHTMLDataType.equals(xliffFile.getAttribute("datatype"))) {
			mRootGroup = null ;
			return impl.createDocument("", HTMLDefinitions.kHTMLDataType, null) ;
		}
		Element firstGroup = getRootGroupElementForFile(xliffFile) ;
		mRootGroup = firstGroup ;
		// The root element takes the first group's resname, cut at the first space like other element names.
		Document result = impl.createDocument("", reconstructXMLElementName(firstGroup), null) ;

		copyAttributes(firstGroup, result.getDocumentElement()) ;
		return result ;
	}
	
	private Element getRootGroupElementForFile(Element xliffFile) {
		Element body = XliffMiscellany.getBodyElementForFile(xliffFile) ;
		return XMLUtilities.getFirstDirectElement(body, "group", false) ;
	}
}
