/*
 * Provides static helpers over the Xerces DOM for parsing, comparing, editing and serialising
 * documents. Files, readers and streams are parsed into Documents either synchronously or on a
 * background thread that reports to a ParseEndNotifier. The helpers compare element trees, read
 * and change element text and attributes, walk ancestors and descendants, copy and merge
 * documents, and write them out. Most tree walks go through the NodeIterator factories further
 * down, which cast each owner document to Xerces DocumentImpl. The text-range methods treat an
 * element's text as its descendant text nodes joined in document order and count character offsets
 * in that string. The processing-instruction helpers store and read PI data as space-separated
 * name="value" pairs.
 */
package com.ralritor.xml;

import com.apple.cocoa.foundation.NSAutoreleasePool;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.xerces.dom.DOMImplementationImpl;
import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.NodeIteratorImpl;
import org.apache.xerces.dom.TreeWalkerImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;
import org.w3c.dom.traversal.TreeWalker;
import org.xml.sax.InputSource;

public class XMLUtilities {

	/**
	 * Charset name passed to OutputStreamWriter when write(Document, String) saves a file.
	 */
	public static final String kUTF8FileEncoding = "UTF-8";
	
	/**
	 * Attribute name that safeGetElementByID and getElementByID match by plain string value
	 * through getAttribute.
	 */
	private final static String kIDAttribute = "id";
		
	/**
	 * Callback for the asynchronous read. It receives whatever Document the parser built, which
	 * may be partial, together with the Vector of errors collected during the parse. It is invoked
	 * on the parsing thread, not the caller's.
	 */
	public static interface ParseEndNotifier {
		public void didFinishParsing(Document document, Vector errors);
	}
	
	/**
	 * Starts the parse on a new thread and returns at once. The notifier is checked before the
	 * thread starts, so a parse never begins without someone to report to.
	 */
	public static void read(String xmlFilename, ParseEndNotifier notifier) {
		if (null == notifier) {
			throw new IllegalArgumentException("Invalid EndNotifier parameter");
		}
		
		(new ThreadedParse(xmlFilename,notifier)).start();
	}

	/**
	 * Thread that parses mXMLFilename once and hands the result to mEndNotifier at the end of run.
	 */
	public static class ThreadedParse extends Thread {
		String mXMLFilename;
		ParseEndNotifier mEndNotifier;
		
		public ThreadedParse(String xmlFilename, ParseEndNotifier endNotifier) {
			mXMLFilename = xmlFilename;
			mEndNotifier = endNotifier;
		}

		public void run() {
			// A Cocoa autorelease pool is pushed for this thread and popped after the notifier
			// returns, so objects autoreleased during the parse and the callback are released on
			// this thread.
			int poolID = NSAutoreleasePool.push();
			DOMParser domParser = new DOMParser();
			CombinedErrorVault errorVault = new CombinedErrorVault();
			try {
				// Unlike the synchronous read, ignorable whitespace is dropped here.
				// Continue-after-fatal-error is switched on so the parser keeps going and can
				// report more than the first fatal error.
				domParser.setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace", false);
				domParser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
				domParser.setFeature("http://apache.org/xml/features/continue-after-fatal-error", true );
				domParser.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
				// External general and parameter entities and the external DTD are not loaded, so
				// only the named file itself is read.
				domParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				domParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				domParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				domParser.setErrorHandler(errorVault);
				domParser.parse(mXMLFilename);
			}
			catch (Exception e) {
				// Parse exceptions are only printed; the notifier below still runs with whatever
				// document and errors exist.
				e.printStackTrace();
			}
			mEndNotifier.didFinishParsing(domParser.getDocument(),errorVault.getErrors());
			NSAutoreleasePool.pop(poolID);
		}
	}


	/**
	 * Walks a and b in parallel over element nodes in document order, starting with a and b
	 * themselves, and requires every pair to pass areSimilar. It returns true only when both walks
	 * end on the same step. For example, a with children x and y against b with only child x gives
	 * false after x, because b runs out first.
	 */
	public static boolean compare(Element a, Element b, PrintStream errorStream) {
		boolean result = false;
		
		NodeIterator aniter = createElementIterator(a);
		NodeIterator bniter = createElementIterator(b);
		
		Element anelem;
		Element bnelem;
		
		do {
			anelem = (Element)aniter.nextNode();
			bnelem = (Element)bniter.nextNode();
			
			// A null from a together with a null from b means the walks were the same length. A
			// null from a while b still has elements gives false.
			if (null == anelem) {
				// if we are out of a's... then both iterations must've run out
				result = (anelem == bnelem);
				return result;
			}
			
			if (null == bnelem) {
				// null b with a non-null a is not true
				//
				if (null != errorStream) {
					errorStream.println("Ran out of children for the second element");
				}
				return result;
			}
		} while (false != areSimilar(anelem,bnelem));
		
		// Reached only when a pair failed areSimilar. The two mismatching elements are dumped to
		// standard output by dumpElement, not to errorStream.
		if (null != errorStream) {
			errorStream.println("Elements not the same " + anelem.getNodeName() + " v's " + bnelem.getNodeName());
			dumpElement(anelem);
			dumpElement(bnelem);
		}
			
		return result;
	}
	
	/**
	 * Two elements are similar when their names and attribute counts match, their direct non-blank
	 * text from getDirectNonEmptyTextNodes is equal, and each attribute of a has the same value in
	 * b. Children are not compared here; compare covers them by iterating over both trees.
	 */
	public static boolean areSimilar(Element a, Element b) {
		boolean result = false;
		
		if (false != a.getNodeName().equals(b.getNodeName())) {
			NamedNodeMap anat = a.getAttributes();
			NamedNodeMap bnat = b.getAttributes();
			
			if (anat.getLength() == bnat.getLength()) {
				String avalue = getDirectNonEmptyTextNodes(a);
				String bvalue = getDirectNonEmptyTextNodes(b);
				
				if (false != avalue.equals(bvalue)) {
					result = true;
					int end = anat.getLength();
					
					for (int loop = 0; loop < end; ++loop) {
						Node attribute = anat.item(loop);
						// getAttribute yields an empty string for an attribute that b lacks, so a
						// missing attribute matches only an empty value in a.
						String battributevalue = b.getAttribute(attribute.getNodeName());
						String aattributevalue = attribute.getNodeValue();
						
						if (false == battributevalue.equals(aattributevalue)) {
							result = false;
							break;
						}
					}
				} else {
					result = false;
					// A text mismatch is printed to standard output even when compare was given no
					// error stream.
					System.out.println("expects : '" + avalue + "' got '" + bvalue +"'");
				}
			}
		}
		
		return result;
	}


	/**
	 * Makes the same name, attribute-count and attribute-value checks as areSimilar but ignores
	 * text content entirely.
	 */
	public static boolean haveSimilarStructure(Element a, Element b) {
		boolean result = false;
		
		if (false != a.getNodeName().equals(b.getNodeName())) {
			NamedNodeMap anat = a.getAttributes();
			NamedNodeMap bnat = b.getAttributes();
			
			if (anat.getLength() == bnat.getLength()) {
				result = true;
				int end = anat.getLength();
				
				for (int loop = 0; loop < end; ++loop) {
					Node attribute = anat.item(loop);
					String battributevalue = b.getAttribute(attribute.getNodeName());
					String aattributevalue = attribute.getNodeValue();
					
					if (false == battributevalue.equals(aattributevalue)) {
						result = false;
						break;
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Creates the element in parent's document and appends it as parent's last child. A text child
	 * is added only when value is non-null, so a null value yields an empty element.
	 */
	public static Element createAndAddElement(String name, String value, Element parent)
	{
		Element e = parent.getOwnerDocument().createElement(name);
		if (null != value) {
			e.appendChild(parent.getOwnerDocument().createTextNode(value));
		}
		parent.appendChild(e);		
		return e;
	}
	
	/**
	 * Copies every map entry onto the element as a string attribute, overwriting existing ones. A
	 * non-String key or value throws ClassCastException, which is caught here. Entries set before
	 * it stay set and later ones are skipped, following the map's iteration order.
	 */
	public static void setAttributes(Element e, Map attributes)
	{
		Iterator i = attributes.keySet().iterator();
		
		try {
			while (i.hasNext()) {
				String key = (String)i.next();
				
				e.setAttribute(key, (String)attributes.get(key));
			}
		}
		
		catch (Exception exception) {
			System.out.println("Looks like the Attribute map contained something other than a string");
			exception.printStackTrace();
		}
		
	}

	/**
	 * Adds the element's attributes to the caller's map as name-to-value strings. Existing entries
	 * with the same names are overwritten and all other entries are left in place.
	 */
	public static void getAttributes(Element e, Map attributes)
	{
		NamedNodeMap attributeList = e.getAttributes();
		int attributeListEnd = attributeList.getLength() - 1;
		
		for (int inl = attributeListEnd; inl>=0; --inl) {
			Node attribute = attributeList.item(inl);
				
			attributes.put(attribute.getNodeName(),attribute.getNodeValue());
		}
	}

	/**
	 * Only direct children are checked, with an exact, case-sensitive tag name match, in document
	 * order.
	 */
	public static Vector getDirectElementsByTagName(Element parent, String targetTagName)
	{
		Vector result = new Vector();
		
		for(Node directChild = parent.getFirstChild(); directChild != null; directChild = directChild.getNextSibling()) {
			if (Node.ELEMENT_NODE == directChild.getNodeType()) {
				Element directChildElement = (Element)directChild;
				if (directChildElement.getTagName().equals(targetTagName)) {
					result.add(directChildElement);
				}
			}
		}
		
		return result;
	}

	/**
	 * Only TEXT_NODE children count; CDATA sections, comments and text inside child elements are
	 * left out.
	 */
	public static Vector getDirectTextElements(Element parent)
	{
		Vector result = new Vector();
		
		for(Node directChild = parent.getFirstChild(); directChild != null; directChild = directChild.getNextSibling()) {
			if (Node.TEXT_NODE == directChild.getNodeType()) {
				result.add(directChild);
			}
		}
		
		return result;
	}

	/**
	 * Sums the lengths of direct TEXT_NODE children only, so text inside child elements and CDATA
	 * sections is not counted.
	 */
	public static int getLengthOfDirectlyAttachedText(Element parent)
	{
		int count = 0;
		
		for(Node directChild = parent.getFirstChild(); directChild != null; directChild = directChild.getNextSibling()) {
			if (Node.TEXT_NODE == directChild.getNodeType()) {
				count += directChild.getNodeValue().length();
			}
		}
		
		return count;
	}

	/**
	 * Concatenates the data of every text node under parent at any depth, in document order. For
	 * example, <p>ab<b>c</b>d</p> gives "abcd", and an element with no text gives "".
	 */
	public static String getElementValue(Element parent) {
		String result = "";
		NodeIterator ni = XMLUtilities.createNodeTypeIterator(parent,NodeFilter.SHOW_TEXT);
		Text textElement;
		
		while (null != (textElement = (Text)ni.nextNode())) {
			result = result + textElement.getData();
		}
		
		return result;
	}


	/**
	 * Makes the same walk as getElementValue but brackets each text node. The same example gives
	 * "[ab][c][d]", which shows where the node boundaries fall.
	 */
	public static String getElementValueWithTextNodes(Element parent) {
		String result = "";
		NodeIterator ni = XMLUtilities.createNodeTypeIterator(parent,NodeFilter.SHOW_TEXT);
		Text textElement;
		
		while (null != (textElement = (Text)ni.nextNode())) {
			result = result + "[" + textElement.getData() + "]";
		}
		
		return result;
	}

	/**
	 * Joins the direct text children that are not whitespace-only, keeping their own whitespace.
	 * For example, children "\n  ", "abc ", an element and "\n" give "abc ".
	 */
	public static String getDirectNonEmptyTextNodes(Element parent)
	{
		String result = "";
		Vector textNodes = getDirectTextElements(parent);
		int end = textNodes.size();
		
		for (int loop = 0; loop < end; ++loop) {
			String textNodeValue = ((Text)textNodes.get(loop)).getData();
			if (0 < textNodeValue.trim().length()) {
				result = result+textNodeValue;
			}
		}
		
		return result;
	}

	public static Node getChildNamed(Element element, String tagName) {
		Node result = null;
		
		// getElementsByTagName searches all descendants, so the result is the first match at any
		// depth in document order, not necessarily a direct child. It is null when there is no
		// match.
		NodeList nl = element.getElementsByTagName(tagName);
		
		if (0 < nl.getLength()) {
			result = (Element)nl.item(0);	
		}
		
	return result;
	}

	/**
	 * Climbs from node's parent to the top, so a node never counts as its own descendant. The
	 * result is true when potantialParent is met anywhere along the way.
	 */
	public static boolean isDescendentOf(Node node, Node potantialParent) 
	{
		boolean result = false;
		Node currentAncestor = node;
		
		while (null != (currentAncestor = currentAncestor.getParentNode())) {
			if (currentAncestor == potantialParent) {
				result = true;
			}
		}
		
		return result;
	}	
	
	public static void setElementValue(Element parent, String value)
	{
		// Clearing first means the element ends up with exactly one text child holding value,
		// whatever elements or text it held before.
		removeAllChildren(parent);
		parent.appendChild(parent.getOwnerDocument().createTextNode(value));
	}
	
	private static void removeAllChildren(Element parent)
	{
		Element previous = null;
		
		for(Node child = parent.getFirstChild(); null != child; /* in loop */) {
			// The next sibling must be read before removal, because a removed node no longer links
			// to its old siblings.
			Node next = child.getNextSibling();
			removeNode(child);
				
			child = next;
			previous = null;
		}
	}
	
	/**
	 * Every NodeIterator factory casts the owner document to Xerces DocumentImpl, so nodes from
	 * another DOM implementation fail with ClassCastException. The root node is the first node
	 * returned when it passes the type mask, and entity references are not expanded.
	 */
	public static NodeIterator createNodeTypeIterator(Element e, int type)
	{
		return (NodeIterator)(new NodeIteratorImpl((DocumentImpl)e.getOwnerDocument(), e, type, null, false));
	}

	public static NodeIterator createNamedElementIterator(Element e, String name)
	{
		return (NodeIterator)(new NodeIteratorImpl((DocumentImpl)e.getOwnerDocument(), e, NodeFilter.SHOW_ELEMENT, new NamedNodeFilter(name), false));
	}

	public static NodeIterator createNodeIterater(Element e)
	{
		// Visits every node type under e; the text-offset methods rely on this to meet text nodes
		// in document order.
		return (NodeIterator)(new NodeIteratorImpl((DocumentImpl)e.getOwnerDocument(), e, NodeFilter.SHOW_ALL, null, false));
	}

	public static NodeIterator createElementIterator(Element e)
	{
		return (NodeIterator)(new NodeIteratorImpl((DocumentImpl)e.getOwnerDocument(), e, NodeFilter.SHOW_ELEMENT, null, false));
	}
	
	/**
	 * Rooted at the document element, so processing instructions in the prolog or after the root
	 * are not visited. createAndAddProcessingInstruction puts new ones inside the root, where this
	 * iterator finds them.
	 */
	public static NodeIterator createProcessingInstructionIterator(Document doc)
	{
		return (NodeIterator)(new NodeIteratorImpl((DocumentImpl)doc,doc.getDocumentElement(),NodeFilter.SHOW_PROCESSING_INSTRUCTION, null, false));
	}

	public static NodeIterator createNamedElementIterator(Document doc, Element e, String name)
	{
		return (NodeIterator)(new NodeIteratorImpl((DocumentImpl)doc, e, NodeFilter.SHOW_ELEMENT, new NamedNodeFilter(name), false));
	}

	public static NodeIterator createNamedElementIterator(Document doc, String name)
	{
		return (NodeIterator)(new NodeIteratorImpl((DocumentImpl)doc, doc.getDocumentElement(), NodeFilter.SHOW_ELEMENT, new NamedNodeFilter(name), false));
	}
	
	public static TreeWalker createNamedElementWalker(Node n, String name)
	{
		// Tree walkers need no DocumentImpl cast. The two walkers built from an Element expand
		// entity references, but this named walker does not.
		return (TreeWalker)(new TreeWalkerImpl(n,NodeFilter.SHOW_ELEMENT,new NamedNodeFilter(name),false));
	}
	
	public static TreeWalker createDefaultTreeWalker(Element e)
	{
		return (TreeWalker)(new TreeWalkerImpl(e,NodeFilter.SHOW_ALL,null,true));
	}
	
	public static TreeWalker createElementTreeWalker(Element e)
	{
		return (TreeWalker)(new TreeWalkerImpl(e,NodeFilter.SHOW_ELEMENT,null,true));
	}
	
	// errorVault retains all the errors
	public static Document read(String xmlFilename, CombinedErrorVault errorVault) {
		// Synchronous file parse. Unlike the threaded read, ignorable whitespace stays in the tree
		// and parsing stops at the first fatal error. Exceptions are printed and the parser's
		// document, possibly partial, is returned; errors reach the caller only through
		// errorVault.
		DOMParser domParser = new DOMParser();
		try {
			domParser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
			domParser.setFeature("http://apache.org/xml/features/continue-after-fatal-error", false);
			domParser.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
			domParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			domParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			domParser.setErrorHandler(errorVault);
			
			domParser.parse(xmlFilename);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return domParser.getDocument();
	}
	
	public static Document parse(Reader reader, CombinedErrorVault errorVault) {
		return parseSource(new InputSource(reader), errorVault);
	}

	public static Document parse(InputStream is, CombinedErrorVault errorVault) {
		return parseSource(new InputSource(is), errorVault);
	}


	/**
	 * Shared by both parse overloads, using the same feature settings as the synchronous file
	 * read.
	 */
	private static Document parseSource(InputSource is, CombinedErrorVault errorVault) {
		DOMParser domParser = new DOMParser();
		try {
			domParser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
			domParser.setFeature("http://apache.org/xml/features/continue-after-fatal-error", false);
			domParser.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
			domParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			domParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// A null vault is replaced by a fresh one so the parser always has a handler, but
			// those errors are then not visible to the caller.
			domParser.setErrorHandler(null!=errorVault?errorVault:new CombinedErrorVault());
			
			domParser.parse(is);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return domParser.getDocument();
	}


	// just a convienient wrapper that uses a default CombinedErrorVault.
	public static Document read(String xmlFilename) 
	{
		return read(xmlFilename, new CombinedErrorVault());
	}
	
	public static void removeChildrenOfType(Node parent, int type) 
	{
		// Only direct children are examined; nodes of the given type deeper in the tree stay in
		// place.
		NodeList children = parent.getChildNodes();
		int end = children.getLength();
			
		// The loop runs from the end because the child list is live. Removing index i shifts only
		// the later indices, which have already been visited.
		for (int loop = end-1; loop >= 0; --loop) {
			Node node = children.item(loop);
			if (null != node && node.getNodeType() == type) {
				parent.removeChild(node);
			}
		}
	}
	
	public static void removeNode(Node node) 
	{
		// The node must have a parent: a detached node, or a Document itself, has none to remove
		// it from.
		Node parent = node.getParentNode();
		
		parent.removeChild(node);
	}
	
	public static void dumpElement(Element element) 
	{
		// Writes indented XML for the element to standard output; serialisation errors are
		// printed, not thrown.
		OutputFormat options = new OutputFormat();
		options.setIndenting(true);
		XMLSerializer domSerializer = new XMLSerializer(System.out, options);
		
		try {
			domSerializer.serialize(element);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void dump(Document document) 
	{
		dumpElement(document.getDocumentElement());
	}

	public static String toString(Element element)
	{
		// Produces indented XML without an XML declaration or doctype. On error the exception is
		// printed and whatever was written so far is returned.
		StringWriter sw = new StringWriter();
		OutputFormat options = new OutputFormat();
		options.setIndenting(true);		
		options.setOmitDocumentType(true);
		options.setOmitXMLDeclaration(true);
		XMLSerializer domSerializer = new XMLSerializer(sw, options);
		
		try {
			domSerializer.serialize(element);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return sw.toString();
	}

	public static String toString(Document document)
	{
		return toString(document.getDocumentElement());
	}

	public static Document duplicateDOM(Document source)
	{
		// Builds a new Xerces document with the source root's namespace and tag name, then
		// deep-imports the root's children and attributes. The doctype is recreated from its name
		// and its public and system ids only. Nodes outside the root element, such as prolog
		// comments or processing instructions, are not copied.
		Document result = null;
		
		Element sourceRoot = source.getDocumentElement();

		// create a blank dom.
		
		DOMImplementationImpl domimpl = new DOMImplementationImpl();
		DocumentType sourceDoctype = source.getDoctype();
		DocumentType resultDoctype = (null == sourceDoctype) ? null : ((DOMImplementation)domimpl).createDocumentType(sourceDoctype.getName(), sourceDoctype.getPublicId(), sourceDoctype.getSystemId());
		result = ((DOMImplementation)domimpl).createDocument(sourceRoot.getNamespaceURI(), sourceRoot.getTagName(), resultDoctype);
		Element resultRoot = result.getDocumentElement();
		
		for(Node child = sourceRoot.getFirstChild(); null != child; child = child.getNextSibling()) {
			resultRoot.appendChild(result.importNode(child, true));
		}
		
		//Copy all of the attributes over.
		NamedNodeMap sourceAttributes = sourceRoot.getAttributes();
		int attributeCount = sourceAttributes.getLength();
	
		for(int cntr = 0; cntr < attributeCount; ++cntr)
		{
			Attr attr = (Attr)sourceAttributes.item(cntr);
			// Attributes must be imported into the new document before setAttributeNodeNS can
			// attach them to its root.
			attr = (Attr)result.importNode(attr, true);
			resultRoot.setAttributeNodeNS(attr);
		}
		
		return result;
	}


	/**
	 * Returns the nearest earlier sibling with the same node name, or null. All text nodes share
	 * the name "#text", so for a text node this finds the nearest earlier text sibling.
	 */
	public static Node previousNodeWithSameName(Node node)
	{
		Node previous = null;
		String name = node.getNodeName();
		
		for(previous = node.getPreviousSibling(); null != previous; previous = previous.getPreviousSibling()) {
			String previousName = previous.getNodeName();
			if (null != previousName && previousName.equals(name)) {
				break;
			}
		}
		
		return previous;
	}
	
	/**
	 * Works like previousNodeWithSameName but scans the following siblings instead.
	 */
	public static Node nextNodeWithSameName(Node node)
	{
		Node next = null;
		String name = node.getNodeName();
		
		for(next = node.getNextSibling(); null != next; next = next.getNextSibling()) {
			String nextName = next.getNodeName();
			if (null != nextName && nextName.equals(name)) {
				break;
			}
		}
		
		return next;
	}

	public static void write(Document document, String filename) throws IOException
	{
		try {
			FileOutputStream stream = new FileOutputStream(filename);
			try {
				Writer writer = new OutputStreamWriter(stream,kUTF8FileEncoding);
				write(document, writer);
				// The writer is flushed before the stream is closed in finally, so characters
				// buffered by OutputStreamWriter reach the file. If write throws, the flush is
				// skipped but the stream still closes.
				writer.flush();
			} finally {
				stream.close();
			}
		}
		catch (UnsupportedEncodingException e) {
			// UnsupportedEncodingException is printed rather than thrown; other IOExceptions
			// propagate to the caller.
			e.printStackTrace();
		}
	}

	public static void write(Document document, Writer writer) throws IOException
	{
		// Serialises the whole document with indentation, including any declaration and doctype,
		// unlike toString.
		OutputFormat options = new OutputFormat();
		options.setIndenting(true);
		XMLSerializer domSerializer = new XMLSerializer(writer, options);
		domSerializer.serialize(document);
	}
	
	public static void insertNewNodeAfter(Node newNode, Node previousNode) 
	{	
		// newNode goes in as previousNode's next sibling and is appended when previousNode is
		// last. previousNode must have a parent.
		if (null != previousNode.getNextSibling()) {
			(previousNode.getParentNode()).insertBefore(newNode, previousNode.getNextSibling());
		} else {
			(previousNode.getParentNode()).appendChild(newNode);
		}
	}
	
	/**
	 * Sums the lengths of the text nodes met in document order before inlineElement is reached,
	 * giving the offset where inlineElement's text starts within lineElement's text. For example,
	 * <l>ab<i>c</i></l> gives 2 for i. If inlineElement is not under lineElement, the total text
	 * length is returned.
	 */
	public static int getOffsetToInlineElement(Element lineElement, Element inlineElement)
	{
		int offset = 0;
	
		NodeIterator ni = XMLUtilities.createNodeIterater(lineElement);
		Node pastIt;
		
		for(pastIt = ni.nextNode(); (null != pastIt) && (pastIt != inlineElement); pastIt = ni.nextNode()) {
			if (Node.TEXT_NODE == pastIt.getNodeType()) {
				offset += pastIt.getNodeValue().length();
			}
		}
		
		return offset;
	}

	/**
	 * Total length of all descendant text, matching the offsets that getOffsetToInlineElement and
	 * changeElementValue count.
	 */
	public static int getLengthOfElement(Element e) 
	{
		int length = 0;

		NodeIterator ni = XMLUtilities.createNodeIterater(e);
		Node thatNode;
		
		for(thatNode = ni.nextNode(); null != thatNode; thatNode = ni.nextNode()) {
			if (Node.TEXT_NODE == thatNode.getNodeType()) {
				length += thatNode.getNodeValue().length();
			}
		}
		
		return length;
	}
	
	/**
	 * Replaces characters start through start+length of the element's concatenated text with
	 * replacement, editing the text nodes in place. The node holding start keeps its prefix plus
	 * the replacement, nodes fully covered later are removed, and the node holding the end loses
	 * its covered prefix. For example, with text nodes "Hello" and " world", start 3 and length 4,
	 * the first becomes "Hel" plus the replacement and the second becomes "orld".
	 */
	public static void changeElementValue(Element e, int start, int length, String replacement)
	{	
		boolean alreadyReplaced = false;
		
		NodeIterator ni = XMLUtilities.createNodeIterater(e);
		Node currentNode;
		int end = start + length;
		int offset = 0;
		
		ArrayList nodesToRemove = new ArrayList();
		
		// The walk ends once offset reaches end, so nodes after the range are left untouched.
		for(currentNode = ni.nextNode(); (null != currentNode) && (offset < end); currentNode = ni.nextNode()) {
			if (Node.TEXT_NODE == currentNode.getNodeType()) {
				int oldOffset = offset;
				int nodeLength = currentNode.getNodeValue().length();
				offset += nodeLength;
				
				if (true == alreadyReplaced) {
					//  if the end of the replacement is 'inside' this node then we need to slide it forward so that just the end is removed
					//  otherwise we should remove the whole node.
					if (offset < end) {
						nodesToRemove.add(currentNode);
					} else {
						// this node is going to be trimmed as the end of the replacement falls within is's range.
						int trimLength = end - oldOffset;
						String value = currentNode.getNodeValue();
						currentNode.setNodeValue(value.substring(trimLength));
					}					
					continue;
				}
				
				//  if the start of the replacement is 'inside' this node then we need to slide it's text forward until just the replacement remains in it. 
				if (start <= offset) {
					String value = currentNode.getNodeValue();
					int trimStart = start - oldOffset;
					value = value.substring(0,trimStart);
					value += replacement;
					// When the range ends inside this same node, its tail after end is kept, and
					// the loop then exits because offset has passed end.
					if (end < offset) {
						value = value + currentNode.getNodeValue().substring(end-oldOffset); 
					}
					currentNode.setNodeValue(value);
					
					alreadyReplaced = true;
				}
			}
		}
		
		// No node held start: either the loop never ran or start lies past all the text. The loop
		// does not run when start and length are both 0, because end 0 fails offset < end at once.
		// In that case the replacement is prepended to the first text node, which lastTextNode
		// holds; otherwise it is appended as a new text node.
		if (false == alreadyReplaced) {
			Text lastTextNode = XMLUtilities.findFirstTextNode(e);
			if (0 == start && 0 == end && lastTextNode != null) {
				lastTextNode.setData(replacement + lastTextNode.getData());
			} else {
				e.appendChild(e.getOwnerDocument().createTextNode(replacement));
			}
		}

		// Covered nodes are removed only after the walk ends. Any ancestors below e that these
		// removals leave empty are removed with them.
		Iterator i = nodesToRemove.iterator();
		
		while (i.hasNext()) {
			XMLUtilities.removeNode((Node)i.next(), e);
		}			

	}
	
	public static Text findFirstTextNode(Element e) 
	{
		Text result = null;
		
		NodeIterator ni = XMLUtilities.createNodeIterater(e);		
		Node thatNode;
		
		while(null != (thatNode = ni.nextNode())) {
			if (Node.TEXT_NODE == thatNode.getNodeType()) {
				result = (Text)thatNode;
				break;
			}
		}
		
		return result;
	}
	
	
	/**
	 * Removes node, then climbs and removes each ancestor left with no children. It stops at the
	 * first ancestor that still has a child or at to_ancestor, which is never removed.
	 */
	private static void removeNode(Node node, Element to_ancestor)
	{
		Node parent = node.getParentNode();
		
		XMLUtilities.removeNode(node);
		
		while (null != parent && parent != to_ancestor) {
			node = parent;

			parent = parent.getParentNode();
			
			if (null != node.getLastChild()) {
				break;
			} else {
				XMLUtilities.removeNode(node);
			}
		} 
	}
	
	/**
	 * Checks parent and every element under it and keeps the last match, so with duplicate ids the
	 * final one in document order wins; the result is null when nothing matches. By contrast,
	 * getElementByID skips the starting element and returns the first match.
	 */
	public static Element safeGetElementByID(Element parent, String id) 
	{
		Element result = null;
		NodeIterator ni = XMLUtilities.createNodeIterater(parent);		
		Node thatNode;
		
		while(null != (thatNode = ni.nextNode())) {
			if (Node.ELEMENT_NODE == thatNode.getNodeType()) {
				Element element = (Element)thatNode;
				if (element.getAttribute(kIDAttribute).equals(id)) {
					result = element;
				}
			}
		}
		
		
		return result;
	}

	/**
	 * Checks ancestors from the parent upward and stops before the document element or any
	 * non-element ancestor, so the root element's attributes are never consulted.
	 */
	public static boolean ancestorHasAttribute(Node node, String attributeName)
	{
		boolean result = false;
		
		Element docElement = node.getOwnerDocument().getDocumentElement();
		Node ancestor = node.getParentNode();
			
		while (null != ancestor && ancestor != docElement && Node.ELEMENT_NODE == ancestor.getNodeType()) {
			Element ancestorElement = (Element)ancestor;
					
			if (true == ancestorElement.hasAttribute(attributeName)) {
				result = true;
				break;
			}
			
			ancestor = ancestor.getParentNode();
		} 

		return result;
	}

	/**
	 * Matches ancestor node names from the parent upward and stops before the document element,
	 * which is never matched. With case_insensative, both sides are lowercased.
	 */
	public static boolean ancestorIs(Node node, String ancestorName, boolean case_insensative)
	{
		boolean result = false;
		String rightAncestorName = case_insensative?ancestorName.toLowerCase():ancestorName;
		
		Element docElement = node.getOwnerDocument().getDocumentElement();
		
		Node ancestor = node.getParentNode();

		while (null != ancestor && ancestor != docElement) {
			
			String ancestorNodeName = case_insensative?ancestor.getNodeName().toLowerCase():ancestor.getNodeName();
			
			if ((ancestorNodeName).equals(rightAncestorName)) {
				result = true;
				break;
			}
			
			ancestor = ancestor.getParentNode();
		} 

		return result;
	}
	
	
	/**
	 * Works like ancestorHasAttribute but also requires the attribute's value to equal
	 * attributeValue. Both values are lowercased when case_insensative is set.
	 */
	public static boolean ancestorHasAttributeValue(Node node, String attributeName, String attributeValue, boolean case_insensative)
	{
		boolean result = false;
		
		String matchValue;
	
		matchValue = case_insensative?attributeValue.toLowerCase():attributeValue;
		
		Element docElement = node.getOwnerDocument().getDocumentElement();
	
		for (  Node directChild = node.getParentNode();
					null != directChild && 
					directChild != docElement &&
					Node.ELEMENT_NODE == directChild.getNodeType();
					directChild = directChild.getParentNode()) 
		{
			Element childElement = (Element)directChild;
			
			if (true == childElement.hasAttribute(attributeName)) 
			{
				String attribute = childElement.getAttribute(attributeName);
				
				if (case_insensative) 
					attribute = attribute.toLowerCase();
	
				if (attribute.equals(matchValue)) 
				{
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the first direct child whose node name matches, comparing in lower case when
	 * case_insensative is set; the result is null when no child matches.
	 */
	public static Node getFirstDirectNode(Element element, String nodeName, boolean case_insensative) {
		Element result = null;
		
		String matchValue;
		
		if (true == case_insensative) {
			matchValue = nodeName.toLowerCase();
		} else {
			matchValue = nodeName;
		}
		
		for(Node directChild = element.getFirstChild(); directChild != null; directChild = directChild.getNextSibling()) {
			String nodeNameToMatch;
			
			if (case_insensative) 
				nodeNameToMatch = directChild.getNodeName().toLowerCase();
			else 
				nodeNameToMatch = directChild.getNodeName();
		
			if ((nodeNameToMatch).equals(matchValue)) {
				result = (Element)directChild;
				break;
			}
		}
		
		
		return result;
	}

	public static Element getFirstDirectElement(Element element, String nodeName, boolean case_insensative) {
		return (Element)getFirstDirectNode(element, nodeName, case_insensative);
	}

	/**
	 * Collects the text nodes that overlap the range in rootElement's concatenated text, then
	 * climbs from the first one's parent to the nearest element containing them all. The climb
	 * stops at rootElement, which is never returned. The result is null when only rootElement
	 * encloses the range or when no text overlaps it.
	 */
	public static Element getDeepestCommonParentForTextRange(Element rootElement, int start, int length) 
	{
		Element result = null;
		ArrayList nodes = new ArrayList();
		int currentIndex = 0;
		int end = start + length;
		
		NodeIterator ni = XMLUtilities.createNodeIterater(rootElement);
		
		// A node is kept once the running total passes start, and the loop stops before any node
		// that begins at or after end. For example, <b>ab</b><i>cd</i> with start 1 and length 2
		// keeps both text nodes; b lacks "cd", so the climb reaches the root and yields null.
		// Start 0 with length 2 keeps only "ab" and yields b.
		for (Node thatNode = ni.nextNode(); null != thatNode && currentIndex < end; thatNode = ni.nextNode()) {
			if (Node.TEXT_NODE == thatNode.getNodeType()) {
				int nodeLength = thatNode.getNodeValue().length();				
				currentIndex += nodeLength;
				
				if (currentIndex > start) {
					// add nodes that aren't entirely after this range or entirely before.
					nodes.add(thatNode);
				}
			}
		}
		
		// then match to find a common parent, if there's at least one.
		if (nodes.size() > 0) {
			Node currentParent;
			
			for (currentParent = ((Node)nodes.get(0)).getParentNode();
					currentParent != rootElement;
					currentParent = currentParent.getParentNode()) 
			{
				if (true == XMLUtilities.isParentOfAllNodes(currentParent, nodes)) {
					result = (Element)currentParent;
					break;
				}
			}
		}
		
		return result;
	}

	/**
	 * True when every node is a strict descendant of parent; an empty collection gives true.
	 */
	private static boolean isParentOfAllNodes(Node parent, Collection nodes) {
		boolean result = true;
		
		Iterator i = nodes.iterator();
		
		while (i.hasNext()) {
			if (false == XMLUtilities.isDescendentOf((Node)i.next(),parent)) {
				result = false;
				break;
			}
		}
		
		return result;
	}

	/**
	 * Returns the nearest strict ancestor with that node name, or null when none matches.
	 */
	public static Element getAncestorNamed(Node node, String name) {
		Node current;
		
		for(current = node.getParentNode(); null != current && (!current.getNodeName().equals(name)); current = current.getParentNode()) {
		}

		return (Element)current;
	}

	public static Element getElementByID(Element from, String id)  {
		return getElementByAttributeValue(from, kIDAttribute, id);
	}

	public static Element getElementByAttributeValue(Element from, String attributeName, String attributeValue) {
		NodeIterator ni = XMLUtilities.createElementIterator(from);
		// The first nextNode call consumes from itself, so only elements strictly below from are
		// searched. The result is the first element in document order whose attribute equals
		// attributeValue, or null. A missing attribute reads as "", so searching for "" matches
		// the first element that lacks the attribute.
		ni.nextNode();
		Element thatElement;
				
		while(null != (thatElement = (Element)ni.nextNode())) {
			if (thatElement.getAttribute(attributeName).equals(attributeValue)) {
				break;
			}
		}
		
		return thatElement;
	}

	/**
	 * Scans node's siblings from the first. Non-blank text before the first element gives false,
	 * and that first element decides the result, which is true only if it is node. Siblings after
	 * it and non-text, non-element nodes are not examined. For example, <p> <a/>text<b/></p> gives
	 * true for a.
	 */
	public static boolean isSoleDataHoldingNode(Node node) {
		boolean result = true;
	
		Node parent = node.getParentNode();
			
		for (Node sibling = parent.getFirstChild(); null != sibling; sibling = sibling.getNextSibling()) {
			int nodeType = sibling.getNodeType();
				
			if (Node.TEXT_NODE == nodeType) {
				if (sibling.getNodeValue().trim().length() > 0) {
					result = false;
					break;
				}
			} else if (Node.ELEMENT_NODE == nodeType) {
				if ( sibling != node) {
					result = false;
				}
				break;
			}
		}
		
		return result;
	}

	public static int countNamedElement(String name, Element from) {
		int result = 0;
		// Counts everything the named iterator yields, which includes from itself first when it
		// passes the filter.
		NodeIterator ni = XMLUtilities.createNamedElementIterator(from, name);
	
		while (null != ni.nextNode()) {
			++result;
		}
		
		return result;
	}


	public static int countNamedElement(String name, Document from) {
		return countNamedElement(name, from.getDocumentElement());
	}

	public static Element getFirstNamedElement(Element from, String name) {
		// Returns the first element the named iterator yields in document order, which may be from
		// itself; null when there is none.
		return (Element)XMLUtilities.createNamedElementIterator(from, name).nextNode();
	}

	public static String getValueFor(Element from, String child) {
		String result = null;
		
		// The child is found among direct children only, ignoring case, and all text beneath it is
		// returned. The result is null when there is no such child and "" when the child has no
		// text.
		Element subElement = XMLUtilities.getFirstDirectElement(from, child, true);
		if (null != subElement) {
			result = XMLUtilities.getElementValue(subElement);
		}
		
		return result;
	}

	public static String getProcessingInstructionAttribute(Document doc, String piName, String attributeName)
	{
		String result = "";
		
		// Reads one attribute from the first processing instruction inside the root element whose
		// target is piName. It returns "" both when no such instruction exists and when the
		// instruction lacks the attribute.
		NodeIterator ni = XMLUtilities.createProcessingInstructionIterator(doc);
		ProcessingInstruction pi;
		
		while(null != (pi = (ProcessingInstruction)ni.nextNode())) {
			if (pi.getTarget().equals(piName)) {
				result = getAttributeFromPI(pi, attributeName);
				break;
			}
		}
		
		return result;
	}
	
	private static String getAttributeFromPI(ProcessingInstruction pi, String name) 
	{
		String result = "";
		
		// The data is split on whitespace and each token must be a whole name="value" pair. For
		// example, a="1" b="2" yields a with 1 and b with 2. A quoted value containing a space is
		// split across tokens and does not match.
		String[] attributeValuePairs = pi.getData().split("\\s+");
		
		Pattern attributePattern = Pattern.compile("(.*)=\"(.*)\"");
		
		for (int loop = 0; loop < attributeValuePairs.length; ++loop) {
			Matcher m = attributePattern.matcher(attributeValuePairs[loop]);
			if (false != m.matches()) {
				if (m.group(1).equals(name)) {
					result = m.group(2);
					break;
				}
			}
		}		
		return result;
	}

	public static ProcessingInstruction createProcessingInstruction(Document document, String target, String attributeName, String attributeValue) 
	{
		// The new instruction's data holds a single pair in the format that getAttributeFromPI
		// parses.
		return document.createProcessingInstruction(target,XMLUtilities.formatPIAttribute(attributeName, attributeValue));
	}

	public static ProcessingInstruction createAndAddProcessingInstruction(Document document, String target, String attributeName, String attributeValue) 
	{
		ProcessingInstruction result = createProcessingInstruction(document, target, attributeName, attributeValue);
		
		// The instruction is appended as the root element's last child, where
		// createProcessingInstructionIterator will find it.
		if (null != result) {
			document.getDocumentElement().appendChild(result);
		}
		
		return result;
	}

	public static String formatPIAttribute(String name, String value) 
	{
		// The value is inserted as given, with no escaping, in the quoted form that
		// getAttributeFromPI parses.
		return name + "=\"" + value + "\"";
	}
		
	public static void addAttributeToProcessingInstruction(ProcessingInstruction pi, String attributeName, String attributeValue)
	{
		String join;
		
		// A single space is placed before the new pair only when data already exists. For example,
		// data a="1" plus b and 2 becomes a="1" b="2".
		if (pi.getData().length() > 0) {
			join = " ";
		} else {
			join = "";
		}
		
		pi.setData(pi.getData() + join + XMLUtilities.formatPIAttribute(attributeName, attributeValue));
	}
	
	/**
	 * hasNamespace simply checks if the namespaceURI is null or not.
	 */
	public static boolean hasNamespace(Node node)
	{
		return null != node.getNamespaceURI();
	}

	// sub is appended to main, main is returned.
	public static Document appendDocument(Document main, Document sub) throws AttributeClashException
	{
		// Root attributes are merged first. An attribute present on both roots with different
		// values throws AttributeClashException, and main keeps any sub attributes copied before
		// the clash. Then every child of sub's root is deep-imported and appended to main's root,
		// and sub itself is not modified.
		Element mainElement = main.getDocumentElement();
		Element subElement = sub.getDocumentElement();
		
		NamedNodeMap subAttributes = subElement.getAttributes();
		int attcnt = subAttributes.getLength();
	
		for(int a = 0; a<attcnt; ++a) {
			Attr att = (Attr)(subAttributes.item(a));
			String attname = att.getNodeName();
			String attvalue = att.getValue();
			
			if (mainElement.hasAttribute(attname)) {
				if (false == mainElement.getAttribute(attname).equals(attvalue)) {
					throw new AttributeClashException();
				}
			} else {
				mainElement.setAttribute(attname, attvalue);
			}
		}
			
		for(Node n = subElement.getFirstChild(); n != null; n = n.getNextSibling()) 
		{
			mainElement.appendChild(main.importNode(n,true));
		}
			
		return main;
	}

	public static List getListOfChildElements(Element parentElement) {
		List result = new ArrayList();
		
		// Skips the root, which the iterator returns first, then gathers every element below
		// parentElement at any depth in document order, not only direct children.
		NodeIterator ni = createNodeTypeIterator(parentElement, NodeFilter.SHOW_ELEMENT);
		Node child;
		@SuppressWarnings("unused")
		Node trash = ni.nextNode();
		
		while (null != (child = ni.nextNode())) {
			result.add(child);
		}
		
		return result;
	}

	/**
	 * Returns the childIndexOffset-th named element in document order, counting from 1. For
	 * example, 3 takes the third match, while 0 or 1 give the first. The result is null when there
	 * are fewer matches, and parent itself can be the first match if it passes the filter.
	 */
	public static Element getNamedElementByIndex(String elementName, Element parent, int childIndexOffset) {
		Element thatChild;
		NodeIterator ni = createNamedElementIterator(parent, elementName);
		int childIndex = 1;

		while (null != (thatChild = (Element)ni.nextNode()) && childIndex < childIndexOffset) {
			++childIndex;
		}
		
		return thatChild;
	}
	
	/**
	 * Skips the element itself, then returns false if there is any descendant element or any text
	 * node with non-whitespace content. Comments, processing instructions and whitespace-only text
	 * leave it empty. For example, <p> \n</p> is empty and <p><br/></p> is not.
	 */
	public static boolean isEmptyElement(Element element) {
		boolean result = true;
		
		NodeIterator i = createNodeIterater(element);
		Node currentNode;
		i.nextNode();
		
		while (null != (currentNode = i.nextNode())) {
			switch (currentNode.getNodeType()) {
				case Node.ELEMENT_NODE:
					result = false;
					break;
					
				case Node.TEXT_NODE:
					if (0 < currentNode.getNodeValue().trim().length()) {
						result = false;
					}
					break;
			}
		}
		
		return result;
	}

}
