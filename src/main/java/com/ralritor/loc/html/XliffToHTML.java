package com.ralritor.loc.html;

import com.ralritor.xml.XMLUtilities;

import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.dom.DOMImplementationImpl;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Rebuilds an HTML DOM from one xliff file element by walking its first body in document order.
 * Each xliff node maps to one of three results: a new HTML node, its HTML parent (the content is
 * flattened into the parent), or null (the node and its whole subtree are dropped).
 */
public class XliffToHTML {

    /**
     * The document we're creating
     */
    protected Document mHTMLDocument;

    /**
     * Current node
     */
    protected Node mCurrentHTMLNode;

    /**
     * Whether we have to fill in the targets
     */
    private boolean mUseTranslationsWherePossible;

    /**
     * True only while handleSibling walks a chained member. At other times, elements carrying
     * ts:nextSibling are skipped, and they are reached only through the ts:firstSibling chain.
     */
    private boolean mIgnoreNextSiblingFlag = false;

    private boolean mHighlightUntranslated;

    private static final String kBlockMarkerElementForUntranslated = "div";
    private static final String kInlineMarkerElementForUntranslated = "span";
    private static final String kMarkerAttributeForUntranslated = "class";
    public static final String kMarkerAttributeValueForUntranslated = "untranslated";

    /**
     * Converts the Xliff tree to an HTML DOM
     */
    public Document convert(Element inFileNode, boolean inUseTranslations, boolean inHighlightUntranslated) {
        mUseTranslationsWherePossible = inUseTranslations;
        mHighlightUntranslated = inHighlightUntranslated;

        Document result = null;
        result = convertOneFile(inFileNode);

        return result;
    }

    private Document convertOneFile(Element inNode) {
        mHTMLDocument = createHTMLDocument(inNode);
        NodeList bodies = inNode.getElementsByTagName("body");
        // Only the first body is converted. It maps to the html root itself, so its content lands
        // directly under html.
        processNode(bodies.item(0), mHTMLDocument.getDocumentElement());

        // This runs after conversion so that a head produced by the content is reused instead of
        // duplicated.
        if (mHighlightUntranslated) {
            addStylingCodeForUntranslated();
        }

        return mHTMLDocument;
    }

    private void addStylingCodeForUntranslated()
    {
		Element head=(Element)XMLUtilities.getFirstDirectNode(mHTMLDocument.getDocumentElement(), "head", true);
		if(head==null)
		{
			head=mHTMLDocument.createElement("head");
			// A new head is inserted as the first child of html.
			mHTMLDocument.getDocumentElement().insertBefore(head, mHTMLDocument.getDocumentElement().getFirstChild());
		}
		Element style=mHTMLDocument.createElement("style");
		// The CSS is placed inside a comment so the serializer does not escape it. The class name
		// must equal the value that markAsUntranslated sets.
		style.appendChild(mHTMLDocument.createComment(
			"."+kMarkerAttributeValueForUntranslated
				+"{ border: dashed red 1px; background: #ffBBBB; }\n"
			+"."+kMarkerAttributeValueForUntranslated
				+":hover{ border: dotted red 1px; background: inherit; }"));
		head.appendChild(style);
	}

	/**
     * Creates an appropriate HTML element for the xliff node's child.
     * Then processes any children of xliffNode and add the corresponding
     * HTML nodes to the HTML node for xliffNode. This is essentially a
     * top-down tree copy, with additional semantics for the copying of
     * internal nodes.
     */
    private void processNode(Node inXliffNode, Node inHTMLParent) {

        Node htmlChild = createAndAddHTMLNode(inXliffNode, inHTMLParent);
        // null htmlChild means we should just ignore the xliff child and its children
        if (null != htmlChild) {

            // Children of an element carrying ts:firstSibling are not walked here. For inline
            // groups, rebuildSplitElement has already processed them, and walking them again would
            // duplicate them.
            if(inXliffNode.getNodeType() != Node.ELEMENT_NODE ||
         		 !((Element)inXliffNode).hasAttribute("ts:firstSibling")) {     

				Node node;
				for (node = inXliffNode.getFirstChild(); null != node; node = node.getNextSibling()) {
					processNode(node, htmlChild);
				}
            }

            // When a handler returned the parent itself, the children were already added to it.
            // Otherwise the subtree is built detached and appended only now.
            if (inHTMLParent != htmlChild) {
                // a wrapped child is added together with its marker wrapper
                if(htmlChild.getParentNode() != null)
                	inHTMLParent.appendChild(htmlChild.getParentNode());
                else
                	inHTMLParent.appendChild(htmlChild);
            }

        }
    }

    /**
     * Consults the node type of the xliff node and does the right thing
     */
    private Node createAndAddHTMLNode(Node inXliffNode, Node inHTMLParent) {
        Node result = null;
        String name = inXliffNode.getNodeName();

        // A shallow import copies the text or comment data, which is all these nodes hold.
        if (inXliffNode.getNodeType() == Node.TEXT_NODE) {
            result = mHTMLDocument.importNode(inXliffNode, false);
        } else if(inXliffNode.getNodeType() == Node.COMMENT_NODE) {
            result = mHTMLDocument.importNode(inXliffNode, false);
        } else if (inXliffNode.getNodeType() == Node.ELEMENT_NODE) {
            Element element = (Element)inXliffNode;
            if (name.equals("body")) {
                // replace body so we can be sure of its name and so we can replace it 
                // with a wrapper document (the wrapper doesnt have to be that child of body
                // when it becomes the value of a trans-unit
                result = mHTMLDocument.getDocumentElement();
            } else if(name.equals("group")) {
                result = handleGroup(element);
            } else if(name.equals("trans-unit")) {
                result = handleTransUnit(element, inHTMLParent);
            } else if(name.equals("source")) {
                result = handleSource(element, inHTMLParent);
            } else if(name.equals("g")) {
                result = handleInlineGroup(element, inHTMLParent);
            } else if(name.equals("target")) {
                result = handleTarget(element, inHTMLParent);
            } else {
                // An unknown element is copied shallowly with its attributes, and its children are
                // then converted into the copy.
                System.out.println("Unexpected Xliff node : '" + inXliffNode.getNodeName() + "'");
                result = mHTMLDocument.importNode(inXliffNode, false);
            }
        } else {
            System.out.println("Unexpected Xliff Node type : " + inXliffNode.getNodeType());
            result = mHTMLDocument.importNode(inXliffNode, false);
        }

        return result;
    }

    private Node handleInlineGroup(Element source, Node inHTMLParent) {
        Element result = null;
        // A piece carrying ts:nextSibling is dropped together with its subtree, unless it is
        // reached through a chain.
        if(mIgnoreNextSiblingFlag || !source.hasAttribute("ts:nextSibling")) {
            String inlineHTMLTagName = reconstructInlineElementName(source);
            result = mHTMLDocument.createElement(inlineHTMLTagName);
            copyAttributes(source, result);
            
            // Merges all pieces of a split element into this single result.
            if(source.getNodeType() == Node.ELEMENT_NODE && 
           		source.hasAttribute("ts:firstSibling")) {     
            	rebuildSplitElement(result, source);
            }
            
            // As in the block case, this is gated by mHighlightUntranslated.
            if(mHighlightUntranslated) {
                markIfInlineHasNoTranslation(source, result);
            }
        }
        return result;
    }

    private void rebuildSplitElement(
    	Element inIntoHTMLParent, 
    	Element inMatchingXliffSibling)
    {
        // The carrying element's own children come first. Then each chained member follows in
        // ts:nextSibling order, all into inIntoHTMLParent.
        handleChildrenOfSibling(inMatchingXliffSibling, inIntoHTMLParent);
        
        Element root = inMatchingXliffSibling.getOwnerDocument().getDocumentElement();
        // Ids resolve from the document root, so chain members may sit anywhere in the file. The
        // ids must not form a cycle, or this loop never ends.
        Element sibling = XMLUtilities.safeGetElementByID(root, inMatchingXliffSibling.getAttribute("ts:firstSibling"));
        while(sibling!=null)
        {
	        // Trans-units and groups become child elements of the rebuilt element. Any other
	        // member contributes only its children, which merges them into one element.
	        if(sibling.getNodeName().equals("trans-unit") ||
	           sibling.getNodeName().equals("group")) {
				handleSibling(sibling, inIntoHTMLParent);
        	} else {
		        handleChildrenOfSibling(sibling, inIntoHTMLParent);
	        }
	        String nextSibling=sibling.getAttribute("ts:nextSibling");
	        // getAttribute returns "" when the attribute is absent, so the chain ends at the first
	        // member without ts:nextSibling.
	        if(nextSibling.equals(""))
 	        	break;
	        sibling = XMLUtilities.safeGetElementByID(root, nextSibling);
        }
	}

	private void handleChildrenOfSibling(
		Element inXliffSibling, 
		Element inHTMLParent)
	{
        for(Node child=inXliffSibling.getFirstChild(); child!=null; child = child.getNextSibling()) {
        	processNode(child, inHTMLParent);
        }
	}
	
	private void handleSibling(
		Element inXliffSibling,
		Element inHTMLParent)
	{
        // The flag lets this member, and any element carrying ts:nextSibling inside it, through
        // the skip checks. It is reset to false afterwards rather than restored to its earlier
        // value.
        mIgnoreNextSiblingFlag=true;
        processNode(inXliffSibling, inHTMLParent);
        mIgnoreNextSiblingFlag=false;
	}

	/**
     * returns null if it fails
     */
    private String reconstructInlineElementName(Element inNode) {
        String name = null;

        if (inNode.hasAttribute("ctype")) {
            name = inNode.getAttribute("ctype");
            if (name.startsWith("x-html-")) {
                name = name.substring("x-html-".length());
            }
        }

        // For example, ctype "x-html-b" gives "b". Only the literal "x-html-" is stripped, and the
        // result is null when ctype is absent.
        return name;
    }

    private Node handleTarget(Element element, Node inHTMLParent) {
        Node result = null;

        // Together with handleSource, the content of a source and of a target never both reach the
        // HTML.
        if (mUseTranslationsWherePossible && 
            XMLUtilities.getElementValue(element).length() > 0) { 
            result = inHTMLParent;
        }

        return result;
    }

    private Node handleSource(Element element, Node inHTMLParent) {
        Node result = null;

        // This is the enclosing trans-unit, not a sibling of the source.
        Element sibling = (Element)element.getParentNode();
        // maybe something in a <script> tag
        if(sibling.getAttribute("translate").equals("no") && 
           XMLUtilities.getElementValue(element).length() == 0) {
                result=null;
        } else if (mUseTranslationsWherePossible) {
            // Only the first direct target decides. The source content is used when that target is
            // empty or absent; otherwise handleTarget supplies the content.
            Vector targets = XMLUtilities.getDirectElementsByTagName((Element)element.getParentNode(), "target");
            if (targets.size() > 0) {
                if (XMLUtilities.getElementValue((Element)targets.elementAt(0)).length() == 0) {
                    result = inHTMLParent;
                }
            } else {    // add the source any way
                result = inHTMLParent;
            }
        } else {
            result = inHTMLParent;
        }

        return result;
    }

    private Node handleTransUnit(Element inTransUnit, Node inHTMLParent) {
        Node result = null;
        if(mIgnoreNextSiblingFlag || !inTransUnit.hasAttribute("ts:nextSibling")) {
            // For resname "Text", the unit's content is flattened into the parent instead of being
            // wrapped in an element.
            if (inTransUnit.getAttribute("resname").equals("Text")) {
                result = inHTMLParent;
            } else if(inTransUnit.getAttribute("restype").equals("Attribute")) {
                // resolve in the next descent
                result = null;
            } else {
                // The tag name comes from the first word of resname.
                result = makeHTMLElement(inTransUnit);

                if(mHighlightUntranslated) {
                	// The returned wrapper is discarded; processNode reaches it as the parent of
                	// result and appends the wrapper instead.
                	markIfBlockHasNoTranslation(inTransUnit, (Element) result);
                }
            }
        }
        return result;
    }

    /**
     * Goes and finds the corresponding target and, if the source element is
     * translatable and the target is missing, highlights the element by
     * wrapping it in a marker element carrying a class attribute.
     */
    private Node markIfInlineHasNoTranslation(Element inSource, Element inInlineHTMLElement)
    {
    	Element result = inInlineHTMLElement;

        // find the targetElement from the parent target if possible (it might not be if this technique didnt exist at extract time)
        Element unit=XMLUtilities.getAncestorNamed(inSource, "trans-unit");
        // translate="no" on the enclosing unit disables marking.
        if(false == unit.getAttribute("translate").equals("no"))
        {

			Element targetElement = 
				XMLUtilities.getFirstDirectElement(unit, "target", true);
	
			// the target may not exist if the content of the start element is directly in
			// a parent unit using the special refs pools
			Element pooledTarget = null;
	        if(null != targetElement)
	        {
	            // The inline's counterpart is looked up by the same id, searched only inside the
	            // unit's target.
	            pooledTarget = XMLUtilities.getElementByID(targetElement, inSource.getAttribute("id"));
			}
	
			// Marks only when the source has text of its own and its counterpart is missing or
			// empty.
			if(
			     XMLUtilities.getLengthOfDirectlyAttachedText(inSource) != 0   // translatable source
			&&   (null==pooledTarget || 	// no target 
			XMLUtilities.getLengthOfElement(pooledTarget)==0)) // empty target
			{
				result=markAsUntranslated(inInlineHTMLElement, kInlineMarkerElementForUntranslated);
			}
        }
			
        return result;
    }

    private Node markIfBlockHasNoTranslation(Element inSource, Element inBlockHTMLElement)
    {
    	Element result = inBlockHTMLElement;
        // translate="no" disables marking. Otherwise the block is marked when the source has text
        // and the first direct target is missing or empty.
        if(false == inSource.getAttribute("translate").equals("no"))
        {
	        Element sourceElement=XMLUtilities.getFirstDirectElement(inSource, "source", true );
	        Element targetElement=XMLUtilities.getFirstDirectElement(inSource, "target", true);
		
			if(
				XMLUtilities.getElementValue(sourceElement).length() != 0   // translatable source
			&&  (null==targetElement || 		// no target 
			        XMLUtilities.getLengthOfElement(targetElement)==0)) // empty target
			{
				result=markAsUntranslated(inBlockHTMLElement, kBlockMarkerElementForUntranslated);
			}
        }
			
        return result;
    }

	private Element markAsUntranslated(Element inHTMLElement, String markerElementType) 
	{
		Document doc = inHTMLElement.getOwnerDocument();
		Element wrapper = doc.createElement(markerElementType);
		wrapper.setAttribute(kMarkerAttributeForUntranslated, kMarkerAttributeValueForUntranslated);
		// The element must have no other parent at this point. After this call the wrapper becomes
		// its parent, which is how processNode finds the wrapper.
		wrapper.appendChild(inHTMLElement);
		return wrapper;
    }

    /**
     * Examines the group's metadata to see if we can reconstruct an appropriate HTML tag
     */
    private Element handleGroup(Element group) {
        Element result = null;

        // ignore the members of broken groups unless the second call comes through here
        if(mIgnoreNextSiblingFlag || !group.hasAttribute("ts:nextSibling")) {
            // Reached for chained members only through handleSibling.
            result = makeHTMLElement(group);
        }

        return result;
    }

    /**
     * Creates and returns an HTML element that reflects the information in the
     * xliff node's context (metadata in the case of a group..)
     */
    private Element makeHTMLElement(Element inContextElement) {
        String htmlTagName = reconstructHTMLElementName(inContextElement);
        Element newNode = mHTMLDocument.createElement(htmlTagName);
        copyAttributes(inContextElement, newNode);
        // Runs after copyAttributes, so translated values overwrite the copied originals.
        if(mUseTranslationsWherePossible) {
            translateAttributes(inContextElement, newNode);
        }
        return newNode;
    }

    /**
     * With <sdl> this function goes and gets the "alt" and "value" elements, if the user
     * provided new alt and text for the individual input fields and makes the appropriate changes 
     * to the HTML (input) element. 
     */
    private void translateAttributes(Element inTransUnit, Element inTranslatedNode) {
        String refList=inTransUnit.getAttribute("ts:attrTU");
        // ts:attrTU holds whitespace-separated ids, such as "a12 a13" for two attributes. When the
        // attribute is absent, the list is empty and nothing changes.
        StringTokenizer tokenizer = new StringTokenizer(refList);
        while(tokenizer.hasMoreTokens()) {
            String ref=tokenizer.nextToken();
            translateOneAttribute(ref, inTransUnit, inTranslatedNode);
        }
    }

    private void translateOneAttribute(String inRef, Element inTransUnit, Element inTranslatedNode) {
        // find the cited attribute translate unit... this will probably be a refs unit
        Element targetTransUnit = 
        	XMLUtilities.safeGetElementByID(inTransUnit.getOwnerDocument().getDocumentElement(), 
        	                   inRef);

        if (targetTransUnit == null)
        {
			System.out.println("Couldn't find trans-unit for translatable attribute");
        }
        else
        {
			Element targetElement = (Element) targetTransUnit.getElementsByTagName("target").item(0);
			String targetValue=XMLUtilities.getElementValue(targetElement);
        
			// An empty translation leaves the copied original attribute value in place.
			if(targetValue.length() != 0) {
				String attributeName=reconstructOriginalAttributeName(targetTransUnit);
				if(null != attributeName) {
					inTranslatedNode.setAttribute(attributeName, targetValue);
				}
			}
		}
    }

    private String reconstructOriginalAttributeName(Element inTargetTransUnit)
    {
        String name = inTargetTransUnit.getAttribute("resname");
        int delimiter = name.indexOf(" ");
        // For example, resname "alt 3" gives the attribute name "alt".
        return (delimiter==-1) ? name : name.substring(0, delimiter);
    }

    private void copyAttributes(Element inSource, Element inDestination)
    {
        // copy attributes
        NamedNodeMap attributes = inSource.getAttributes();
        int attLength=attributes.getLength();

        for (int i = 0; i < attLength; ++i) {
            Node attr = attributes.item(i);
            // Only attributes whose names start with "xhtml" are copied, under their local name;
            // "xhtml:href" becomes "href". getLocalName is set only on nodes from a
            // namespace-aware parse.
            if (attr.getNodeName().startsWith("xhtml")) {
                inDestination.setAttribute(attr.getLocalName(), attr.getNodeValue());
            }
        }
    }

    private String reconstructHTMLElementName(Element htmlElement) {
        String name = htmlElement.getAttribute("resname");
        // An empty resname is only reported, and the empty name is still returned.
        if (name.length() < 1) {
            Exception error = new Exception("impossibly short rename attribute");
            error.printStackTrace();
        } else {
            // For example, resname "img 12" gives the tag name "img".
            int delimiter = name.indexOf(" ");
            if (delimiter!=-1)
            	name = name.substring(0, delimiter);
        }

        return name;
    }

    private Document createHTMLDocument(Element inNode) {
        DOMImplementation domi = new DOMImplementationImpl();
        // The root element is "html", with no namespace and no doctype.
        Document htmlDocument = domi.createDocument("", "html", null);
        return htmlDocument;
    }

}
