package com.ralritor.loc.xml;

import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.loc.LocUtils;
import com.ralritor.xml.CombinedErrorVault;
import com.ralritor.xml.XMLUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Base Class to support conversion for any XML variant to the XLIFF file format.
 * 
 */
public abstract class XMLToXliffConverterBase {
	/**
	 * name of the tool performing the conversion.
	 */
	private static final String kDefaultToolName = "LocFactory Editor";
	protected String mToolName = kDefaultToolName;

	/**
	 * source language
	 */
	protected String mSourceLocale = LocUtils.locString("Not Specified", "Used when the source language wasn't specified");

	/**
	 * target language
	 */
	protected String mTargetLocale = LocUtils.locString("Not Specified", "Used when the source language wasn't specified");
	
	/**
	 * Name of the source product.
	 */
	protected String mProductName = "";
	
	/**
	 * Version of the source product.
	 */
	protected String mProductVersion = "";
	
	/**
	 * Document destination document as it's being built.
	 */
	private Document mXliffDocument;
	
	/**
	 * Used to generate unique IDs for elements in the XLIFF document.
	 */
	private int mIndex;
	
	/**
	 * Prefix used if a space is required.
	 */
	private static final String kWhiteSpacePrefix = " ";
	
	/**
	 * Prefix used if no space is required.
	 */
	private static final String kNoWhiteSpacePrefix = "";
	
	/**
	 * Name of the attribute that contains the full path to a file.
	 */
	public static final String kFullFilePathAttribute = "ts-fullFilePath";
	
	/**
	 * Name of the attribute that contains the partial path to a file.
	 */
	public static final String kPartialPathAttribute = "ts-partialFilePath";
    
    /**
     * XML documents that are really supposed to be a collection of files are
     * surrounded by this tag. Its element maps onto the XLIFF document's root.
     */
    public static final String kLFERootTag = "LFE-Root";
    
	/**
	 * Name of the id attribute of elements in the XLIFF document.
	 */
	private static final String kIDAttribute = "id";

	/**
	 * This attribute links an attribute's XLIFF trans-unit back to the id of
	 * its owner element. See addAttributeLink.
	 */
	public static final String kAttributeOwnerLinkBack = "ts:attrOwner";
	
	/**
	 * This attribute helps us link attributes to their owner Translation Units. It's
	 * added to the owner's XLIFF trans-unit to list all it's attributes trans-units.
	 */
	public static final String kAttributeTransUnitLinks = "ts:attrTU";
	
	/**
	 * If a Translation Unit spills outside the confines of its own trans-unit we
	 * break up the Translation Unit into pieces. These text attributes keep track of
	 * the sibling elements.
	 */
	public static final String kFirstSibling = "ts:firstSibling";

	/**
	 * If a Translation Unit spills outside the confines of its own trans-unit we
	 * break up the Translation Unit into pieces. These text attributes keep track of
	 * the sibling elements.
	 */	
	public static final String kNextSibling = "ts:nextSibling";
	
	/**
	 * If a Translation Unit's next sibling isn't to be chosen this constant
	 * is assigned to kNextSibling attribute.
	 */
	public static final String kNoNextSibling = "";
	
	/**
	 * When assigning values to kAttributeTransUnitLinks attribute we use this as a seperator.
	 * See addAttributeLink.
	 */
	public static final String kAttributeValueSeperator			= " ";

	/**
	 * Priority given to generated notes.
	 */
	private static final String kDefaultContextPriority = "10";
	
	/**
	 * Full path of the file being converted with referance to the project directory.
	 */
	private String mRelativePath;
	
	/**
	 * Full path of the file being converted.
	 */
	private String mAbsolutePath;

	/**
	 * Creates a converter with unspecified locales.
	 */
	public XMLToXliffConverterBase() {}
	
	/**
	 * Creates a converter for the given locales.
	 * @param sourceLocale	Source Language (and regional variant). In English (British)
	 * 						the sourceLocale would be "en-uk", without the quotes.
	 * @param targetLocale	Target Language (and regional variant). In Japanese (Japanese)
	 * 						the targetLocale would be "ja-jp", without the quotes.
	 */
	public XMLToXliffConverterBase(String sourceLocale, String targetLocale) {
		setSourceLocale(sourceLocale);
		setTargetLocale(targetLocale);
	}
	
	/**
	 * The main driver, takes the DOM document of the source file and returns a
	 * XLIFF document.
	 * @param document	Document to convert.
	 * @return			Converted document
	 */
	public Document convert(Document document) {
		mRelativePath = null;
		mAbsolutePath = null;
		return performConversion(document, createXliffDocument());
	}

	/**
	 * Creates an XLIFF document complete with the Localisation Factory Editor
	 * embedded hints. Sub-classes add additional namespaces via addAnyRequiredNameSpaces.
	 * @return the new XLIFF document
	 */
	private Document createXliffDocument() {
		Document document = XliffMiscellany.createNewXliffDocument();
		// Namespace declarations are written as plain attributes on the root, and the subclass's
		// own declarations are added after these.
		document.getDocumentElement().setAttribute("xmlns:" + XMLToXliffConstants.kTSNameSpace, XMLToXliffConstants.kTSNameSpaceURI);	
		document.getDocumentElement().setAttribute("xmlns:" + getSafeNameSpace(), getSafeNameSpaceURI());
		addAnyRequiredNameSpaces(document);
		
		// A subclass may return null here to leave the import instruction out. If present, it is
		// appended to the root before any file elements.
		ProcessingInstruction importPI = createProcessingInstruction(document);
		if(null != importPI) {
			document.getDocumentElement().appendChild(importPI);
		}
		return document;
	}
	
	/**
	 * Returns any details LocFactory Editor will require to import this file in the
	 * future. This could typically include pre-processing instructions, the source document 
	 * type and a list of all attributes describing the exact actions required to import
	 * this file back into it's original document type.
	 * @param document	the document being created
	 * @return	ProcessingInstruction which details how to get this file back
	 * to it's original document type.
	 */
	protected ProcessingInstruction createProcessingInstruction(Document document) {
		ProcessingInstruction result = XMLUtilities.createProcessingInstruction(document, "LFE-Import", "type", "xml");
		XMLUtilities.addAttributeToProcessingInstruction(result, "namespace", getSafeNameSpace());
		XMLUtilities.addAttributeToProcessingInstruction(result, "prefix",    getCTypePrefix());		
		return result;
	}
	
	/**
	 * Override this if you need to add some namespace stuff for the language 
	 * you're converting.
	 * @param document
	 */
	protected void addAnyRequiredNameSpaces(Document document) {

	}

	/**
	 * Allows many XML source files to be loaded and converted into a one single XLIFF document.
	 * @param relitivePathList	One or many paths of documents to convert.
	 * @param projectPath		The path of the project. Used to load any resources
	 * @param errorVault		place to store any errors
	 * @return the XLIFF document holding all converted files
	 * @throws FileNotFoundException	Thrown if a source file is missing.
	 * @throws UnsupportedEncodingException	If the source file has an encoding the parser
	 * doesn't recognise.
	 */
	public Document convert(Collection relitivePathList, String projectPath, CombinedErrorVault errorVault ) throws FileNotFoundException, UnsupportedEncodingException {
		Document document = createXliffDocument();
	
		for (Iterator iter = relitivePathList.iterator(); iter.hasNext();) {
			String relitivePath = (String)iter.next();
			performConversion(relitivePath, projectPath, errorVault, document);
			// Stops at the first file that leaves errors in the vault; files converted before it
			// stay in the returned document. Each entry of the list is cast to String.
			if(errorVault.hasErrors()) {
				break;
			}
		}
		return document;
	}

	/**
	 * Performs the conversion for the passed in relitive file path. The result is merged into the passed in XLIFF document.
	 * @param relitivePath	path of the file to convert
	 * @param projectPath	the path of its parent project. Used to resolve relative paths.
	 * @param outputDocument	The XLIFF document in which to merge the results.
	 * @throws FileNotFoundException
	 * @throws UnsupportedEncodingException
	 */
	private void performConversion(String relitivePath, String projectPath, CombinedErrorVault errorVault, Document outputDocument) throws FileNotFoundException, UnsupportedEncodingException {
		File sourceFile = new File(relitivePath);
		// Absolute paths are used as given; mRelativePath keeps the string exactly as passed, even
		// when it is absolute.
		if(sourceFile.isAbsolute()) {
			mAbsolutePath = relitivePath;
		} else {
			mAbsolutePath = new File(projectPath, relitivePath ).getAbsolutePath();
		} 
		mRelativePath = relitivePath;
		
		InputStream stream = new FileInputStream(mAbsolutePath);
		
		try {
			performConversion(stream, errorVault, outputDocument);
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Performs the conversion. The result is merged into the passed in XLIFF document.
	 * @param stream The stream to perform the conversion on.
	 * @param outputDocument	The XLIFF document in which to merge the results.
	 * @throws UnsupportedEncodingException
	 */
	protected  Document performConversion(InputStream stream, CombinedErrorVault errorVault, Document outputDocument) throws UnsupportedEncodingException {
	    Reader reader = createReaderForStream(stream);
		Document document = XMLUtilities.parse(reader, errorVault);
		
		// On parse errors nothing is converted and outputDocument is returned unchanged.
		if(false == errorVault.hasErrors()) {
			outputDocument = performConversion(document, outputDocument);
		}
		
		return outputDocument;
	}

	/**
	 * Wraps the stream in a UTF-8 reader.
	 * @param stream
	 * @return a reader over the stream
	 * @throws UnsupportedEncodingException
	 */
	private Reader createReaderForStream(InputStream stream) throws UnsupportedEncodingException {
		return new InputStreamReader(stream, "UTF-8");
	}

	/**
	 * Starts the main conversion loop. Any editor specific tags are stripped out from the XML, the start point for the
	 * conversion is found (in LocFactory Editor this is handle by the &lt;LFE-Root&gt; tag) and then we call it's child
	 * to do some actual work.
	 * @param document		Input document to convert.
	 * @param outputDocument	XLIFF document to merge results into.
	 * @return		The Same instance as the passed in outputDocument.
	 */
	protected Document performConversion(Document document, Document outputDocument) {
		// Paths set by an earlier call are kept. Otherwise they come from the root's attributes; a
		// missing attribute gives an empty string, so neither path is null afterwards.
		if(null == mRelativePath) {
			mRelativePath = document.getDocumentElement().getAttribute(kPartialPathAttribute);
		}
		if(null == mAbsolutePath) {
			mAbsolutePath = document.getDocumentElement().getAttribute(kFullFilePathAttribute);
		}
		mXliffDocument = outputDocument;
		processNode(document.getDocumentElement(), outputDocument.getDocumentElement());

		// Runs over the whole XLIFF document, so units from files converted earlier are checked
		// again; setting translate="no" twice has no further effect.
		markEmptyTransUnitsAsUntranslatable();

		return outputDocument;
	}

	/**
	 * Marks any Translation Unit that has a source element that doesn't have
	 * any real text values, as untranslatable.
	 */
	private void markEmptyTransUnitsAsUntranslatable() {
		NodeIterator transUnitIterator  = XMLUtilities.createNamedElementIterator(mXliffDocument.getDocumentElement(), "trans-unit");
		Element element;
		while(null != (element =  (Element)transUnitIterator.nextNode())) {
			NodeIterator sourceKids = XMLUtilities.createNodeIterater(XMLUtilities.getFirstDirectElement(element, "source", false));
			Node node;
			boolean emptyUnit = true;
			while(null != (node = sourceKids.nextNode())) {
				if(node.getNodeType() == Node.TEXT_NODE) {
					String text = node.getNodeValue();
					// Only text nodes count. A source with no text, or only whitespace, is treated
					// as empty.
					if(text.trim().length() > 0) {
						emptyUnit = false;
					}
				}
			}
			
			if(emptyUnit) {
				element.setAttribute("translate", "no");
			}
		}
	}

	/**
	 * Should be called with an XML node and an LFE XLIFF node. This call create an XLIFF node, and any necaisarray structure
	 * to take the 'node' then calls each child to do the same.
	 * @param node	Ripe for processing. If the node is of a type we handle it is represented in XLIFF land.
	 * @param xliffNodeToHoldResults	The XLIFF representation of node is placed into this node.
	 */
	private void processNode(Node node, Node xliffNodeToHoldResults) {
		Node child;
		Node xliffNode = createXliffNodeForXMLNode(node);
		
		// Children are converted into xliffNode before xliffNode itself is cleaned and attached,
		// so cleanAndAddXliffNode always sees the complete subtree.
		child = node.getFirstChild();
		while(null != child) {
			processNode(child, xliffNode);
			child = child.getNextSibling();
		}
		
		cleanAndAddXliffNode(xliffNode, xliffNodeToHoldResults);
	}
	
	/**
	 * Some filtering and potential massaging of incoming data. Some text nodes are pre-empty and some nodes are nested
	 * inside other nodes. This code cleans things up. The result modified (and added to) the xliffTU and the potential
	 * result goes into either it's parent element or a trans-unit.
	 * @param xliffTU	An potential trans-unit already populated with the children of the represented ID, not to mention
	 * any attributes that don't need to be split into their own trans-units.
	 * @param resultParent	Where (if applicable) the results of the manipulations of xliffTU should be placed.
	 */
	private void cleanAndAddXliffNode(Node xliffTU, Node resultParent) {


		ArrayList resultList = new ArrayList();

		String resultNodeName = xliffTU.getNodeName();
		if(xliffTU.getNodeType() == Node.ELEMENT_NODE) {
			if(resultNodeName.equals("group") || resultNodeName.equals("xliff") || resultNodeName.equals("file")) {
				resultList.add(xliffTU);
			} else if(resultNodeName.equals("trans-unit")) {
				resultList.add(convertAnyNestedTUsToAGroup((Element)xliffTU));
			} else if(resultParent.getNodeName().equals("group")) {//some structure fixin' needed
				//Wrap the element in a trans-unit of its own
				Element tu = createTransUnit(XMLToXliffConstants.kShortInlineTextResname, "Element", null);
				tu.getElementsByTagName("source").item(0).appendChild(xliffTU);
				resultList.add(convertAnyNestedTUsToAGroup(tu));
			} else {// some structure fixin' needed
				//Create a trans-unit for every trans-unit and make sure they're in proper order
				resultList = pullUpAnyChildTUs((Element)xliffTU);
			}
		} else if(xliffTU.getNodeType() == Node.TEXT_NODE && resultParent.getNodeName().equals("group") &&
				resultParent.getNodeType() == Node.ELEMENT_NODE) {//simple yet possibly mixed content text node
			//Wrap the text in an inline-text trans-unit
			Element tu = createTransUnit(XMLToXliffConstants.kShortInlineTextResname, "Inline-Text", null);
			tu.getElementsByTagName("source").item(0).appendChild(xliffTU);
			resultList.add(tu);
		} else {//looks sane, just add it.
			resultList.add(xliffTU);
		}

		for (Iterator iter = resultList.iterator(); iter.hasNext();) {
			Node finalElement = (Node)iter.next();
			//Split out any localisable attributes into their own trans-units
			if(finalElement.getNodeType() == Node.ELEMENT_NODE) {
				// Localisable attributes are split into their own trans-units before the node
				// itself is added, so those units come ahead of it in resultParent.
				findAndAddAnyLocalisableAttributes((Element)finalElement, resultParent);
			}
			addXliffNode(finalElement, resultParent);
		}
	}

	/**
	 * Goes through the incoming element's attributes looking for anything that needs to be added
	 * to the TU list attached to 'element'.
	 * @param source	Element to check for attributes.
	 * @param resultParent	Where the attribute trans-units are placed
	 */

	private void findAndAddAnyLocalisableAttributes(Element source, Node resultParent) {
		if(source.getNodeName().equals("trans-unit")) {
			NodeIterator kids = XMLUtilities.createNodeIterater(source);
			Node child;
			while(null != (child = kids.nextNode())) {
				if(child.getNodeType() == Node.ELEMENT_NODE) {
					findAndAddDirectLocalisableAttributes((Element)child, resultParent);
				}
			}
		} else if(source.getNodeName().equals("group")) {
			// A group's own attributes become units placed inside that group. For a trans-unit,
			// the attributes of each element below it are checked instead, and their units go to
			// resultParent.
			findAndAddDirectLocalisableAttributes(source, source);
		}
	}

	/**
	 * Goes through the incoming element's DIRECT attirbutes (no look ahead) looking for anything
	 * that needs to be added
	 * to the TU list attached to 'element'.
	 * @param source	Element to check for attributes.
	 * @param resultParent	Where the attribute trans-units are placed
	 */

	private void findAndAddDirectLocalisableAttributes(Element source, Node resultParent) {
		Element resultNode;
		ArrayList transUnitInServingTableList = new ArrayList();
		NamedNodeMap attributes = source.getAttributes();
		for(int i = 0, length = attributes.getLength(); i < length; i++) {
			Attr attr = (Attr)attributes.item(i);
			if(isLocalisableAttribute(attr,  source)) {
				resultNode = createTransUnit(attr.getNodeName(), "Attribute", null);
				Element note = generateNoteForAttribute(attr, source);
				if(null != note) {
					resultNode.appendChild(note);
				}
				String value = attr.getValue();
				resultNode.getElementsByTagName("source").item(0).appendChild(mXliffDocument.createTextNode(value));
				transUnitInServingTableList.add(resultNode);
				addXliffNode(resultNode, resultParent);
			}
		}
		// The links are added only after the attribute scan. addAttributeLink writes to the
		// owner's attributes, and doing that inside the loop would change the live map whose
		// length was cached above.
		for (Iterator iter = transUnitInServingTableList.iterator(); iter.hasNext();) {
			Element resultNode2 = (Element)iter.next();
			addAttributeLink(source, resultNode2);	
		}
	}

	/**
	 * Generates any notes for a given attribute in the context of the owner element.
	 * The note text comes from generateAttributeNote; if it returns null no note is created.
	 * @param attr	Attribute to consider.
	 * @param source	Owner Element for this attribute.
	 * @return note to be added.
	 */
	protected Element generateNoteForAttribute(Attr attr, Element source) {
		Element note = null;

		// Both names are lower-cased before generateAttributeNote sees them; a null message means
		// no note is made.
		String attributeNodeName = attr.getNodeName().toLowerCase();
		String originalXMLNodeName = reconstructOriginalXMLName(source).toLowerCase();

		String message = generateAttributeNote(attributeNodeName, attr.getValue(), originalXMLNodeName, source);
		

		if(null != message) {
			note = createNote(source.getOwnerDocument(), message, XMLToXliffConstants.kDefaultContextAuthor, kDefaultContextPriority);
		}
		return note;
	}

	/**
	 * Reverse engineers the original XML node name based on the attributes of the passed
	 * in element. This depends on LocFactory Editor's elements having reasonable default
	 * resnames.
	 * @param element
	 * @return the original XML node name
	 */
	private String reconstructOriginalXMLName(Element element) {
		String name = null;
		if(element.getNodeName().equals("g")) {
			// Inline elements store their name as getCTypePrefix() plus the element name in ctype
			// (see createXliffElementForInlineElement), so removing the prefix gives the name
			// back.
			name = element.getAttribute("ctype");
			String prefix = getCTypePrefix();
			if(name.startsWith(prefix)) {
				name = name.substring(prefix.length());
			}
		} else {//has to be a bloc element
			name = element.getAttribute("resname");
			// Block resnames are built as the element name followed by " class='…' id='…'", so
			// cutting at the first space gives back the name. Example: "p class='intro' id='a1'"
			// gives "p".
			int ix = name.indexOf(kWhiteSpacePrefix);
			if(-1 != ix) {
				name = name.substring(0, ix);
			}
		}
		return name;
	}

	/**
	 * Creates a note with given text and author
	 * @param doc	Document factory to use.
	 * @param message	Text of the note
	 * @param from	Author of the note
	 * @param priority	Importance of the note
	 * @return	The newly created note.
	 */
	private Element createNote(Document doc, String message, String from, String priority) {
		Element note = doc.createElement("note");
		note.setAttribute("from", from);
		note.setAttribute("priority", priority);
		note.appendChild(doc.createTextNode(message));
		return note;
	}

	/**
	 * Each TU that's part of a the attributes set of a given Element links back to this element. Alos to make things easer at the other
	 * end of the conversion process, the owner element has links to all it's attribute TUs. This
	 * method sets up the forward and backward links.
	 * @param ownerElement	The owner
	 * @param attributeUnit	The element's attribute trasn-unit 
	 * @return	true if the owner's set of attribute TUs has been updated, false otherwise.
	 */
	private boolean addAttributeLink(Element ownerElement, Element attributeUnit) {
		boolean titleChanged = false;
		//backward link
		attributeUnit.setAttribute(kAttributeOwnerLinkBack, ownerElement.getAttribute(kIDAttribute));

		//forward link
		StringBuffer titles = new StringBuffer();
		titles.append(ownerElement.getAttribute(kAttributeTransUnitLinks));
		String attributeTUTitle = attributeUnit.getAttribute(kIDAttribute);
		boolean found = false;
		// StringTokenizer splits on whitespace by default, which matches the single-space
		// kAttributeValueSeperator. An id that is already listed is not added again, so repeated
		// calls leave the list unchanged and return false.
		for(StringTokenizer titleTokens = new StringTokenizer(titles.toString()); titleTokens.hasMoreTokens();) {
			String aTitle = titleTokens.nextToken();
			if(aTitle.equals(attributeTUTitle)) {
				found = true;
			}
		}	
		if(false == found) {
			if(0 < titles.length()) {
				titles = titles.append(kAttributeValueSeperator);
			}
			titles.append(attributeTUTitle);
			titleChanged = true;
		}
		ownerElement.setAttribute(kAttributeTransUnitLinks, titles.toString());
		return titleChanged;
	}

	/**
	 * This will determine if the attribute in the context of it's owner element is locatisable.
	 * Only attributes in the safe namespace are considered; their local name and the owner's
	 * resname are passed on to the abstract isLocalisableAttribute.
	 * @param attr	Attribute to consider
	 * @param ownerElement	Context in which to consider the attribute
	 * @return true if the attribute is localisable
	 */
	private boolean isLocalisableAttribute(Attr attr, Element ownerElement) {
		boolean result = false;
		String attrName = attr.getNodeName();
		if(null != attrName && attrName.startsWith(getSafeNameSpace())) {
			// Strips "prefix:" from the name before the subclass sees it, so with a safe namespace
			// of "x", "x:Alt" is passed as "alt". Both the name and the owner's resname are
			// lower-cased.
			result = isLocalisableAttribute(attrName.toLowerCase().substring(getSafeNameSpace().length() + 1), ownerElement.getAttribute("resname").toLowerCase(), ownerElement);
		}
		return result;
	}

	/**
	 * If the given element contains nested trans-units or groups, this splits it into pieces: shallow copies of
	 * the element holding the runs of other content, and the nested trans-units and groups themselves. The pieces
	 * are linked together with the sibling attributes.
	 * @param transUnit	Element to split
	 * @return the pieces in document order, or just the passed in element if nothing is nested
	 */
	private ArrayList pullUpAnyChildTUs(Element transUnit) {
		ArrayList result = new ArrayList();
		  
		if(containsNestedTUs(transUnit)) {
			// A shallow clone still copies the attributes, so this first piece keeps the original
			// id. Pieces started after a nested unit get a fresh id, so no two pieces share one.
			Element tu = (Element)transUnit.cloneNode(false); //create an empty shell from which we wil fill with the appropriate content
			Node child = transUnit.getFirstChild();
			while(null != child) {
				String nodeName = child.getNodeName();
				if(!nodeName.equals("trans-unit") &&
				   !nodeName.equals("group")) {
					tu.appendChild(filterTextNodes(child.cloneNode(true)));
				} else {				
					//finish off the current tu
					if(null != tu.getFirstChild()){
						result.add(tu);
					}
					//nest the child TU
					result.add(child);
					//start a new trans unit
					tu = (Element)transUnit.cloneNode(false);
					tu.setAttribute(kIDAttribute, generateSimpleUniqueID());
				}
				child = child.getNextSibling();
			}
			if(null != tu.getFirstChild()) {
				result.add(tu);
			}
			// Links the pieces in order. The first piece gets kFirstSibling pointing at the
			// second, and each later piece gets kNextSibling pointing at the one after it. Pieces
			// that already carry kNextSibling are skipped as targets. Example: with pieces [A, N,
			// B] (end = 2), A gets firstSibling=N's id, N gets nextSibling=B's id, and B gets the
			// empty kNoNextSibling.
			boolean first = true;//firstSibling fencepost
			int end = result.size() - 1;
			int i = 0;
			while(i < end) {
				Element tuA = (Element)result.get(i);
				i++;
				Element tuB = (Element)result.get(i);
				// The pre-increment moves i even when the test fails, so i can pass end. The check
				// below then stops the loop before result.get reads past the list.
				while(tuB.hasAttribute(kNextSibling) && ++i < end) {
					tuB = (Element)result.get(i);
				}
				if(i > end) {
					break;
				}
				if(first) {
					tuA.setAttribute(kFirstSibling, tuB.getAttribute(kIDAttribute));
					first = false;
				} else {
					tuA.setAttribute(kNextSibling, tuB.getAttribute(kIDAttribute));
					if(tuA.hasAttribute(kFirstSibling)) {
						tuA.removeAttribute(kFirstSibling);
					}
				}
			}

			((Element)result.get(end)).setAttribute(kNextSibling, kNoNextSibling);
		} else {
			result.add(transUnit);
		}
		return result;	
	}

	/**
	 * Some text nodes we just don't want. They tend to contain nothing more than 'Returns', 'Returns' + 'tabs' or 'tabs',
	 * etc. in these cases we replace the leading and trailing 'White Space' with single spaces. Text inside a 'pre'
	 * element keeps its original formating.
	 * @param inputNode	Node to (possibly) Clean.
	 * @return the cleaned node, or the original one if nothing changed.
	 */
	private Node filterTextNodes(Node inputNode) {//filter any white space children to conform to XHTML rules
		Node node = inputNode;
		if(Node.TEXT_NODE == node.getNodeType() && false == XMLUtilities.ancestorIs(inputNode, "pre", true)) {  // if we're inside a 'pre' tag then don't do this
			String text = node.getNodeValue();

			if(text.length() > 0) {
				char firstChar = text.charAt(0);
				// Collapses leading and trailing whitespace to at most one space each. Example:
				// "\n\t Hello \n" becomes " Hello ". A whitespace-only string such as "\n\t"
				// becomes two spaces. A new node is only made when the text actually changes;
				// otherwise the same node is returned.
				String prefix = (Character.isWhitespace(firstChar)) ? kWhiteSpacePrefix : kNoWhiteSpacePrefix;
				char lastChar = text.charAt(text.length() - 1);
				String postfix = (Character.isWhitespace(lastChar)) ? kWhiteSpacePrefix : kNoWhiteSpacePrefix;
				String result = prefix + text.trim() + postfix;
				if(false == result.equals(text)) {
					node = inputNode.getOwnerDocument().createTextNode(result);
				}
			}
		}
		return node;
	}

	/**
	 * Adds nodeToInsert as a leaf (or near it) of rootNode.
	 * @param nodeToInsert	Node to add if not equal to an XLIFF node.
	 * @param rootNode		Starting point
	 */
	private void addXliffNode(Node nodeToInsert, Node rootNode) {
		// The xliff element is the document root; an LFE-Root input maps onto it, so it is never
		// appended anywhere.
		if(false == nodeToInsert.getNodeName().equals("xliff")) {
			Element parent = (Element)rootNode;
			if(rootNode.getNodeName().equals("trans-unit")) {
				// Content of a trans-unit goes into its source element. createTransUnit always
				// makes source the first child, so item(0) finds the unit's own source before any
				// nested one.
				parent = (Element)parent.getElementsByTagName("source").item(0);
			} else if(rootNode.getNodeName().equals("file")) {
				// Content of a file goes into the group that createXliffElementForXMLRoot put
				// inside the body.
				parent = XMLUtilities.getFirstDirectElement(XMLUtilities.getFirstDirectElement(parent, "body", true), "group", true);
			}

			parent.appendChild(nodeToInsert);
		}
		
	}

	/**
	 * If the given trans-unit contains nested trans-units or groups, its source content is split into text
	 * trans-units and the nested units, and all of them are placed in a new group.
	 * @param transUnit	Trans-Unit to group
	 * @return an XLIFF node (could be the same as the passed in node)
	 */
	private Element convertAnyNestedTUsToAGroup(Element transUnit) {
		ArrayList transUnits = new ArrayList();
		// isTextTU must stay in step with transUnits, one entry per unit, because the loop below
		// walks both lists together.
		ArrayList isTextTU = new ArrayList();
		Element result = transUnit;
		if(containsNestedTUs(transUnit)) {

			boolean needTextTU = false;
			Element source = (Element)transUnit.getElementsByTagName("source").item(0);
			// The first text piece is a shallow copy of the original unit, so it keeps its id and
			// attributes; it gets a new, empty source. If a nested unit comes first, this piece is
			// still added with nothing in it, and markEmptyTransUnitsAsUntranslatable later marks
			// it translate="no".
			Element currentTransUnit = (Element)transUnit.cloneNode(false); //create an empty shell from which we wil fill with the appropriate content
			Element currentTUSource = mXliffDocument.createElement("source");
			currentTransUnit.appendChild(currentTUSource);


			Node child = source.getFirstChild();
			while(null != child) {
				String nodeName = child.getNodeName();
				if(!nodeName.equals("trans-unit") &&
				   !nodeName.equals("group")) {
					needTextTU = true;
					currentTUSource.appendChild(filterTextNodes(child.cloneNode(true)));
				} else {				
					//finish off the current tu
					transUnits.add(currentTransUnit);
					isTextTU.add(new Boolean(true));
					//start a new trans unit
					currentTransUnit = createTransUnit(XMLToXliffConstants.kShortInlineTextResname, "Element", null);
					currentTUSource = (Element)currentTransUnit.getElementsByTagName("source").item(0);
					//nest the child TU
					transUnits.add(child);
					isTextTU.add(new Boolean(false));
					needTextTU = false; 
				}
				child = child.getNextSibling();
			}
			//finish off the last text TU as long as we have something to put in it
			if(needTextTU) {
				transUnits.add(currentTransUnit);
				isTextTU.add(new Boolean(true));
			}

			// A group is only built when there is more than one piece. The original unit's
			// attributes, apart from its id, move onto the group, and the first piece is given the
			// short inline resname instead.
			if(transUnits.size() > 1) {
				Element result2 = mXliffDocument.createElement("group");
				//give the group its own ID
				result2.setAttribute(kIDAttribute, generateSimpleUniqueID());
				Element first = (Element)transUnits.get(0);
				moveAllAttributesBarID(first, result2);
				first.setAttribute("resname", XMLToXliffConstants.kShortInlineTextResname);
				Iterator iter = isTextTU.iterator();
				for (Iterator iterator = transUnits.iterator(); iterator.hasNext();) {
					Element tu = (Element)iterator.next();
					Boolean isText = (Boolean)iter.next();
					if(false == markIfInlineText(tu)) {
						if(isText.booleanValue()) { //has to be an 'inline-text'					
							findAndAddAnyLocalisableAttributes(tu, result2);
						}
						result2.appendChild(tu);						
					}
				}
				result = result2; 
			} else {
				result = (Element)transUnits.get(0);
			}
		} 		
		return result;
	}


	private boolean markIfInlineText(Element tu) {
		boolean result = false;
		String resname = tu.getAttribute("resname");
		if (resname.equals(XMLToXliffConstants.kShortInlineTextResname)) {
			NodeIterator iter = XMLUtilities.createNodeIterater(XMLUtilities.getFirstDirectElement(tu, "source", false));
			//ditch the parent element
			iter.nextNode();
			Node child;
			boolean transUnitIsAllTextElements = true;
			while(null != (child = iter.nextNode())) {
				if(child.getNodeType() != Node.TEXT_NODE) {
					transUnitIsAllTextElements = false;
				}
			}
			if(transUnitIsAllTextElements) {
				tu.setAttribute("restype",  "Inline-Text");
			}
		}		
		return result;
	}

	/**
	 * Removing an attribute reorders the live NamedNodeMap, so the scan restarts from index 0
	 * after each move. Setting i to -1 makes the loop's i++ bring it back to 0. The loop ends once
	 * only the id attribute is left on src.
	 */
	private void moveAllAttributesBarID(Element src, Element dest) {
		NamedNodeMap attribs = src.getAttributes();
		int attribCount = attribs.getLength();
		for (int i = 0; i < attribCount; i++) {
			Attr attr = (Attr)attribs.item(i);
			if(false == attr.getNodeName().equals(kIDAttribute)) {
				src.removeAttributeNode(attr);
				dest.setAttribute(attr.getNodeName(), attr.getNodeValue());
				// restart from the first attribute on the next pass
				i = -1;
				attribs = src.getAttributes();
				attribCount = attribs.getLength();
			}
		}
	}

	private boolean containsNestedTUs(Element transUnit) {
		boolean containsNestedTUs = false;
		NodeIterator elements = XMLUtilities.createNodeTypeIterator(transUnit, Node.ELEMENT_NODE);
		Node child;
		// The first node returned is transUnit itself; skipping it stops the element from counting
		// as nested inside itself.
		elements.nextNode();
		while(null != (child = elements.nextNode())) {
			if(child.getNodeName().equals("trans-unit") || child.getNodeName().equals("group")) {
				containsNestedTUs = true;
				break;
			}
		}
		return containsNestedTUs;
	}

	/**
	 * Takes a piece of native XML and, given the rules of the target XMLish type (See. XHTML), creates the relitive XLIFF representation.
	 * @param nodeToMaybeTransUnit
	 * @return the XLIFF representation
	 */
	private Node createXliffNodeForXMLNode(Node nodeToMaybeTransUnit) {
		Node result;
		switch(nodeToMaybeTransUnit.getNodeType()) {
		case Node.ELEMENT_NODE:
			result = createXliffElement((Element)nodeToMaybeTransUnit);
			break;	
		case Node.TEXT_NODE:
			result = createXliffTextNode((Text)nodeToMaybeTransUnit);
			break;
		default:
			result = copyUnknownNode(nodeToMaybeTransUnit);
			break;
		}
		return result;
	}

	/**
	 * Handler for node types that aren't elements or text.
	 * @param nodeToMaybeTransUnit
	 * @return  a copy of the node suitably imported to the XLIFF document.
	 */

	private Node copyUnknownNode(Node nodeToMaybeTransUnit) {
		return mXliffDocument.importNode(nodeToMaybeTransUnit, true);
	}

	/**
	 * Element handler. The main difficulty lies in choosing wether to make a TU or a group. Strickly to the TU only for a
	 * 'chunk' with no identifier, everything else in a group.
	 * @param element	Element to handle
	 * @return		XLIFF equivalent for the given element.
	 */
	private Element createXliffElement(Element element) {
		Element result;
		
        // LFE-Root is tested before isXMLRoot, so a document rooted at LFE-Root merges into the
        // existing xliff root instead of creating a file element.
        if(element.getNodeName().equals(kLFERootTag)) {
            result = mXliffDocument.getDocumentElement();
        } else if(isXMLRoot(element)) {
			result = createXliffElementForXMLRoot(element);
		} else {
			// element types: 2 wrapper, 3 inline, 4 untranslatable, anything else block
			switch(getElementType(element)) {
			case 2:
				result = createXliffElementForWrapperElement(element);
				break;
			case 3:
				result = createXliffElementForInlineElement(element);
				break;
			case 4:
				result = createXliffElementForUntranslatableElement(element);
				break;
			default:
				result = createXliffElementForBlockElement(element);
			}
		}
		
		return result;
	}

	/**
	 * Tells is this elements is Root Element of the DOM document being converted.
	 * @param element
	 * @return true if element is the document element
	 */
	private boolean isXMLRoot(Element element) {
		return element.getOwnerDocument().getDocumentElement() == element;
	}

	/**
	 * Converts an element that sits inside a text-only element into an inline-element. Simple, heh?
	 * @param element
	 * @return an inline element.
	 */
	private Element createXliffElementForInlineElement(Element element) {
		Element gElement = mXliffDocument.createElement("g");
		// The ctype is getCTypePrefix() plus the element name; reconstructOriginalXMLName depends
		// on this format.
		gElement.setAttribute("ctype", getCTypePrefix() + element.getNodeName());
		gElement.setAttribute(kIDAttribute, generateSimpleUniqueID());
		copyAttributesSafely(element, gElement);
		return gElement;
	}

	/**
	 * Creates a trans-unit for a block element. The resname is the element name plus any class and id attributes.
	 * @param element
	 * @return the new trans-unit
	 */
	private Element createXliffElementForBlockElement(Element element) {
		String resname = element.getNodeName();
		
		String classAttr = element.getAttribute("class");
		if(classAttr.length() > 0) {
			// Example: <p class="intro" id="a1"> gives the resname "p class='intro' id='a1'",
			// which reconstructOriginalXMLName cuts back to "p".
			resname += " class='" + classAttr + "'";
		}
		
		String idAttr = element.getAttribute("id");
		if(idAttr.length() > 0) {
			resname += " id='" + idAttr + "'";
		}	

		return createTransUnit(resname, "Element", element);
	}

	/**
	 * Create a Trans-Unit. This sets up the resname, restype and a unique ID for the trans-unit
	 * and copies the attributes of the orginal element, if any. The trans-unit is NOT
	 * added to the XLIFF document at this stage.
	 * @param resname	Name for the created trans-unit
	 * @param restype	Type of trans-unit to create
	 * @param element	Element to use to create the trans-unit.
	 * @return the newly created trans-unit
	 */
	protected Element createTransUnit(String resname, String restype, Element element) {
		Element tu = mXliffDocument.createElement("trans-unit");
		tu.setAttribute("resname", resname);
		tu.setAttribute("restype", restype);
		tu.setAttribute(kIDAttribute, generateSimpleUniqueID());

		if(null != element) {
			// Attributes from the source element land in the safe namespace (see
			// copyAttributesSafely), so they don't overwrite resname, restype or id.
			copyAttributesSafely(element, tu);
		}

		// source must stay the first child: callers find it with
		// getElementsByTagName("source").item(0).
		tu.appendChild(mXliffDocument.createElement("source"));
		tu.appendChild(mXliffDocument.createElement("target"));

		return tu;
	}

	/**
	 * Converts an element that the filter has marked as 'Non-Loc' type.
	 * @param element	Element to convert
	 * @return Element that is tagged as untranslatable.
	 */
	protected Element createXliffElementForUntranslatableElement(Element element) {
		Element tu = createTransUnit(element.getNodeName(), "UnLocalisable-Element", element);
		tu.setAttribute("translate", "no");
		return tu;
	}

	/**
	 * Creates nested groups. a group is a 'container' of trnas-units (including possibly other groups). This is
	 * preferred approach rather than adding lots of meaningless inline elements to a single trans-unit.
	 * @param element	Element to convert
	 * @return the new group
	 */
	private Element createXliffElementForWrapperElement(Element element) {
		Element result = mXliffDocument.createElement("group");
		result.setAttribute("resname", element.getNodeName());
		result.setAttribute(kIDAttribute, generateSimpleUniqueID());
		copyAttributesSafely(element, result);

		return result;
	}

	private void copyAttributesSafely(Element src, Element dest) {
		NamedNodeMap inputAttributes = src.getAttributes();
		for(int i = 0, length = inputAttributes.getLength(); i < length; i++) {
			Node attr = inputAttributes.item(i);
			if(null == attr.getNamespaceURI()) {
				String nodeName = attr.getNodeName();
				// A qualified name may hold only one colon, so any colons in an unqualified name
				// are turned into "-.-" before the safe prefix is added. Example: "a:b" becomes
				// "<safe>:a-.-b".
				if(-1 != nodeName.indexOf(":")) {
					nodeName = nodeName.replaceAll(":", "-.-");//severely violate name space rules, mangel the atribute
				}
				dest.setAttributeNS(getSafeNameSpaceURI(), getSafeNameSpace() + ":" + nodeName, attr.getNodeValue());
			} else {
				// Attributes that already have a namespace URI keep their own name and namespace.
				dest.setAttributeNode((Attr) mXliffDocument.importNode(attr, true));
			}								
		}
	}

	/**
	 * Generates a simple unique id. The id is created by concatenating the safe namespace with an integer 
	 * that's incremented every time this is called.
	 * @return a unique id
	 */
	private String generateSimpleUniqueID() {
		// mIndex is never reset, so ids stay unique across every file converted by one instance.
		// The pre-increment makes the first id the safe namespace followed by 1.
		return getSafeNameSpace() + ++mIndex;
	}

	/**
	 * Copies a text node into XLIFF land.
	 * @param textNode	Node to copy.
	 * @return 	copied text node
	 */
	private Node createXliffTextNode(Text textNode) {
		// A text node has no children, so a shallow import copies all of its content.
		return mXliffDocument.importNode(filterTextNodes(textNode), false);
	}

	/**
	 * Creates a file element with header and body for the XML root; the root's attributes go onto a group in the body.
	 * @param element
	 * @return the file element
	 */
	private Element createXliffElementForXMLRoot(Element element) {
		Element fileElement = createFileElement();
		createAndAddHeaderElement(fileElement);
		Element bodyElement = createAndAddBodyElement(fileElement);
		
		// This group gets no id attribute, unlike groups made by
		// createXliffElementForWrapperElement.
		Element groupElement = XMLUtilities.createAndAddElement("group", null, bodyElement);
		groupElement.setAttribute("resname", element.getNodeName());
		copyAttributesSafely(element, groupElement);
		
		return fileElement;
	}

	private Element createAndAddBodyElement(Element fileElement) {
		Element bodyElement = mXliffDocument.createElement("body");
		fileElement.appendChild(bodyElement);
		return bodyElement;
	}

	private Element createAndAddHeaderElement(Element fileElement) {
		Document doc = fileElement.getOwnerDocument();			
		Element headerElement = doc.createElement("header");
		fileElement.appendChild(headerElement);
		return headerElement;
	}

	private Element createFileElement() {
		// Uses mRelativePath, so the path must already be set when the root element is reached;
		// performConversion(Document, Document) sets it first.
		return XliffMiscellany.createFileElement(mXliffDocument, mRelativePath, mSourceLocale, mTargetLocale, getDataType(), mToolName, mProductName, mProductVersion, false);
	}
	
	/**
	 * The following method and its matching associate are the accessor methods
	 * for obtaining the name of the product whose strings are being translated.
	 * @return	name of product whose strings are being translated
	 */
	public String getProductName() {
		return mProductName;
	}
	/**
	 * sets the name of the product whose strings are being translated.
	 * @param string	of the product whose strings are being translated.
	 */
	public void setProductName(String string) {
		mProductName = string;
	}

	/**
	 * gets the version of the product whose strings are being translated.
	 * @return version of the product whose strings are being translated
	 */
	public String getProductVersion() {
		return mProductVersion;
	}

	/**
	 * sets the version of the product whose strings are being translated.
	 * @param string	version of the product whose strings are being translated.
	 */
	public void setProductVersion(String string) {
		mProductVersion = string;
	}

	/**
	 * Gets the name of the tool performing the conversion
	 * @return name of the tool performing the conversion
	 */
	public String getToolName() {
		return mToolName;
	}

	/**
	 * sets the name of the tool performing the conversion
	 * @param string name of the tool performing the conversion.
	 */
	public void setToolName(String string) {
		mToolName = string;
	}
	
	protected abstract String getSafeNameSpaceURI();
	protected abstract String getSafeNameSpace();
	protected abstract String getCTypePrefix();
	protected abstract int getElementType(Element element);
	protected abstract boolean isLocalisableAttribute(String attributeName, String ownerElementResname, Element ownerElement);
	protected abstract String generateAttributeNote(String attributeName, String attributeValue, String ownerElementResname, Element ownerElement);
	public abstract String getDataType();
	
	/**
	 * Returns a String representation of the source language ( and regional variant e.g. "en-uk" )
	 * @return a String represnetaion for the source locale
	 */
	public String getSourceLocale() {
		return mSourceLocale;
	}

	/**
	 * Sets the Source language (and regional variant).
	 * @param sourceString 
	 */
	public void setSourceLocale(String sourceString) {
		mSourceLocale = sourceString;
	}

	/**
	 * @return the target language (and regional variant)
	 */
	public String getTargetLocale() {
		return mTargetLocale;
	}

	public void setTargetLocale(String target) {
		mTargetLocale = target;
	}
}
