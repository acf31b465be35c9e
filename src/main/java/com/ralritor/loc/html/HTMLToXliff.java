package com.ralritor.loc.html;

import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.xml.CombinedErrorVault;
import com.ralritor.xml.XMLUtilities;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.traversal.NodeIterator;
import org.w3c.tidy.Tidy;

public class HTMLToXliff
{
	private static final String kDefaultToolName = "LocFactory Editor";

	protected String mToolName = kDefaultToolName;
	protected String mSourceLanguage = "Not Specified";
	protected String mTargetLanguage = "Not Specified";
	protected String mProductName = "";
	protected String mProductVersion = "";



	/**
	 * Lists hold lowercase tag names and are matched against lowercased node names. Wrappers
	 * become groups, inline elements become g with ctype "x-html-" plus the tag, untranslatable
	 * elements become trans-units with translate="no", and all others become Element trans-units.
	 */
	private static final String[] mHTMLWrapperElements =
	{
		"blockquote",
		"body",
		"colgroup",
		"dir",
		"head",
		"optgroup",
		"select",
		"table",
		"tbody",
		"tr",
	};
	
	private static final String[] mHTMLInlineElements =
	{
		"a",
		"abbr",
		"b",
		"bdo",
		"big",
		"cite",
		"code",
		"dfn",
		"em",
		"font",
		"i",
		"img",
		"kbd",
		"q",
		"samp",
		"small",
		"span",
		"strong",
		"sub",
		"sup",
		"textarea",
		"tt",
		"var",
		"u",
	};

	private static final String[] mHTMLUntranslatableElements =
	{
		"base",
		"basefont",
		"bgsound",
		"br",
		"col",
		"dl",
		"frameset",
		"frame",
		"hr",
		"input",
		"isindex",
		"label",
		"link",
		"meta",
		"script",
	};
	
	
	//Attributes that are likely to carry localisable content.
	private static final String[] mLocalisableHTMLAttributes =
	{
		"abbr", "accesskey", "alt", "content", "label", "prompt", "standby", "summary", "title",
	};



	private Document mXliffDocument;
	private int mIndex;
	public static final String kShortInlineTextResname = "Text";
	private static final String kWhiteSpacePrefix = " ";
	private static final String kNoWhiteSpacePrefix = "";

	public static final String kFullFilePathAttribute = "ts-fullFilePath";
	public static final String kPartialPathAttribute = "ts-partialFilePath";
	public static final String kLFERootTag = "blah";
	public static final String kXHTMLNameSpace = "xhtml";
	private static final String kXHTMLNameSpaceURI = "http://www.w3.org/1999/xhtml";
	public static final String kInlineXHTMLPrefix = "x-html-";

	
    private static final String kIDAttribute = "id";
    public static final String kAttributeOwnerLinkBack = "ts:attrOwner";
	static final String kAttributeTransUnitLinks = "ts:attrTU";

	private static final String kTSNameSpaceURI = "http://www.ralritor.com/xliff-html";
	public static final String kTSNameSpace = "ts";
	public static final String kFirstSibling = kTSNameSpace + ":firstSibling";
	public static final String kNextSibling = kTSNameSpace + ":nextSibling";
	/**
	 * An empty ts:nextSibling marks the last piece of a split run.
	 */
	public static final String kNoNextSibling = "";


	
	public static final String kAttributeRestype = "Attribute";
	public static final String kElementRestype = "Element";
	public static final String kInlineTextRestype = "Inline-Text";
	public static final String kUntranslatableElementRestype = "Untranslatable-Element";
	
	/**
	 * Separates the ids in ts:attrTU, and the tag name from the rest of a resname.
	 */
	public static final String kAttributeValueSeperator = " ";

	private static final String kDefaultContextAuthor = "Context";
	private static final String kDefaultContextPriority = "10";
	
	private String mHTMLRelativePath;
	private String mHTMLAbsolutePath;
	



	//##########################################################################################
	//##########################################################################################
	//##########################################################################################
	//##########################################################################################
	//##########################################################################################


	public HTMLToXliff(String theSourceLanguage, String theTargetLanguage)
	{
		mSourceLanguage = theSourceLanguage;
		mTargetLanguage = theTargetLanguage;

	}



	public Document convert(Document html)
	{
		Document aResult = null;
		Document aXliffFile = createXliffDocument() ;
		
		mHTMLRelativePath = null;
		mHTMLAbsolutePath = null;
		aResult = performConversion(html, aXliffFile);
		return aResult;
	}

	private Document createXliffDocument()
	{
		Document aResult = XliffMiscellany.createNewXliffDocument();
		// Declares the xhtml and ts prefixes used by the attributes copied and linked below.
		aResult.getDocumentElement().setAttribute("xmlns:" + kXHTMLNameSpace, kXHTMLNameSpaceURI);
		aResult.getDocumentElement().setAttribute("xmlns:" + kTSNameSpace, kTSNameSpaceURI);

		return aResult;
	}




	public Document convert(Collection fullPathList,
													String projectPath,
													CombinedErrorVault errors) throws FileNotFoundException
	{
		Document aXliffTemplate = createXliffDocument();

		Iterator aIter = fullPathList.iterator();

		while (aIter.hasNext())
		{
			String aPath = (String) aIter.next();

			performConversion(aPath, projectPath, errors, aXliffTemplate);
			
			if (errors.hasErrors())
			{
				// The first file that records errors ends the run. Files already converted stay in
				// the returned document.
				break;
			}
		}
		return aXliffTemplate;
	}





	private void performConversion(String aPath, String projectPath, CombinedErrorVault errors, Document xliff) throws FileNotFoundException
	{
		// No separator is inserted. With projectPath "/proj/" and aPath "docs/a.html", this gives
		// "/proj/docs/a.html". The relative form is what the file element records.
		mHTMLAbsolutePath = aPath.startsWith("/") ? aPath : (projectPath + aPath);
		mHTMLRelativePath = aPath;
		InputStream is = new FileInputStream(mHTMLAbsolutePath);
		try
		{
			performConversion(is, errors, xliff);
		}
		finally
		{
			try
			{
				is.close();
			}
			catch (IOException e)
			{
			}
		}
		
	}




	private Document performConversion(InputStream is, CombinedErrorVault errors, Document xlifftemplate)
	
	{
		Tidy aTidy = new Tidy();
		aTidy.setTidyMark(false);

		Document aHTMLDocument = aTidy.parseDOM(is, null);
		
		XMLUtilities.dump(aHTMLDocument);
		

		if (false == errors.hasErrors())
		{
			xlifftemplate = performConversion(aHTMLDocument, xlifftemplate);

		} //end if

		return xlifftemplate;
	}





	private Document performConversion(Document html, Document xliff)
	{
		// Paths left by an earlier conversion on this instance take precedence over the root's
		// attributes. A missing attribute gives "".
		if (null == mHTMLRelativePath)
		{
			Element htmlRoot = html.getDocumentElement();

			mHTMLRelativePath = htmlRoot.getAttribute(kPartialPathAttribute);
		}

		if (null == mHTMLAbsolutePath)
		{
			Element htmlRoot = html.getDocumentElement();

			mHTMLAbsolutePath = htmlRoot.getAttribute(kFullFilePathAttribute);
		}
		mXliffDocument = xliff;
		Element htmlRoot = html.getDocumentElement();

		processNode(htmlRoot, xliff.getDocumentElement());
		
		// This runs after the whole tree is built, so it also covers trans-units made by the
		// splitting above.
		markEmptyTransUnitsAsUntranslatable();
		return xliff;
	}





	private void markEmptyTransUnitsAsUntranslatable()
	{
		NodeIterator aIterator = XMLUtilities.createNamedElementIterator(mXliffDocument.getDocumentElement(), "trans-unit");
		
		Element aTU;
		
		while (null != (aTU = (Element)aIterator.nextNode()))
		{
			NodeIterator aSourceIter = XMLUtilities.createNodeIterater(XMLUtilities.getFirstDirectElement(aTU, "source", false));
			
			boolean aIsEmpty = true;
			
			Node aNode;
			
			while (null !=  (aNode = aSourceIter.nextNode()))
			{
				//Inline Element types count as empty
				if (Node.TEXT_NODE == aNode.getNodeType())
				{
					// Text that is only whitespace leaves the unit counted as empty.
					if (aNode.getNodeValue().trim().length() > 0)
					{
						aIsEmpty = false;
					}
				}
				
			}

			if (aIsEmpty)
			{
				aTU.setAttribute("translate", "no");
			}
		}
	}





//##########################################################################################
//##########################################################################################
	private void processNode(Node htmlNode, Node parent)
	{
		Node aXliffNode = createXliffNodeForHTMLNode(htmlNode);

		Node aHTMLNode = htmlNode.getFirstChild();

		while (null != aHTMLNode)
		{
			processNode(aHTMLNode, aXliffNode);
			aHTMLNode = aHTMLNode.getNextSibling();
		} //end while

		// Children are converted into aXliffNode before aXliffNode itself is cleaned. This way,
		// any nested trans-units inside it can be split out or pulled up here.
		cleanAndAddXliffNode(aXliffNode, parent);
	} //end method


/**
	Cleans the xliffNode if necessary and adds it to the mXliffDocument.
	- Processes any attributes
	- cleans the trans-units
	- manages white space
*/
//##########################################################################################
//##########################################################################################
	private void cleanAndAddXliffNode(Node xliffNode, Node parent)
	{
		ArrayList aList = new ArrayList();

		String aXliffNodeType = xliffNode.getNodeName();

		if (Node.ELEMENT_NODE == xliffNode.getNodeType())
		{
			if (aXliffNodeType.equals("group") ||
 					aXliffNodeType.equals("xliff") ||
 					aXliffNodeType.equals("file"))	
			{
				//xliffNode is good as is - add to list
				aList.add(xliffNode);
			} //end if
			else if (aXliffNodeType.equals("trans-unit"))
			{
				//ensure trans-units do not overlap - and if they do treat as a group.
				Element aTransUnit = convertAnyNestedTUsToAGroup((Element) xliffNode);

				aList.add(aTransUnit);
			} //end if
			else if (parent.getNodeName().equals("group"))
			{
				//the element sits directly inside a group -
				//create a trans unit and add the xliffNode to it
				Element aTransUnit = createTransUnit(kShortInlineTextResname, kElementRestype, null);

				Node aSource = aTransUnit.getElementsByTagName("source").item(0);

				aSource.appendChild(xliffNode);
				
				//ensure trans-units do not overlap - and if they do treat as a group.
				Element aNewTransUnit = convertAnyNestedTUsToAGroup(aTransUnit);
				aList.add(aNewTransUnit);
			} //end if
			else
			{
				//some elements contain nested trans-units
				ArrayList aNewList = pulllUpAnyChildTUs((Element) xliffNode);
				
				// The element is replaced by the pieces around any trans-units or groups inside
				// it.
				aList = aNewList;
			} //end else
		} //end if
		else if (((Node.TEXT_NODE == xliffNode.getNodeType()) && parent.getNodeName().equals("group") && ((Node.ELEMENT_NODE == parent.getNodeType()))))
		{
			
			//We have a stand alone text node as a child of a group.
			
			//Create a TU and add the text node
			Element aTransUnit = createTransUnit(kShortInlineTextResname, kInlineTextRestype , null);
			// A bare text node in a group is likewise wrapped, with the Inline-Text restype.
			Element aSource = (Element) aTransUnit.getElementsByTagName("source").item(0);
			aSource.appendChild(xliffNode);
			aList.add(aTransUnit);			
		} //end else
		else 
		{ 
			//default case
			aList.add(xliffNode);
		}
		
		Iterator aIter = (aList).iterator();

		while (aIter.hasNext())
		{
			Node aNewNode = (Node) aIter.next();

			//some elements will generate an attribute trans-unit
			if (Node.ELEMENT_NODE == aNewNode.getNodeType())
			{
				// Attribute trans-units are added to parent here, before aNewNode itself is added
				// below. They therefore come before their owner in the output.
				findAndAddAnyLocalisableAttributes((Element) aNewNode, parent);
			} //end if

			addXliffNode(aNewNode, parent);
		} //end while
		return;
	} //end method

	

	private void findAndAddAnyLocalisableAttributes(Element aTransUnitNode, Node parent)
	{	
		String aName = aTransUnitNode.getNodeName();

		// For a trans-unit, its own attributes and those of every element inside it become
		// trans-units beside it in parent. For a group, they go inside the group. Other nodes
		// yield none.
		if (aName.equals("trans-unit"))
 		{
			NodeIterator aElements = XMLUtilities.createNodeIterater(aTransUnitNode);

			Node aCandidate;

			while (null != (aCandidate = aElements.nextNode()))
			{
				if (Node.ELEMENT_NODE == aCandidate.getNodeType())
				{
					 findAndAddDirectLocalisableAttributes((Element) aCandidate, parent);
				} //end if
			} //end while
		} //end if
		else if (aName.equals("group"))
		{
			findAndAddDirectLocalisableAttributes(aTransUnitNode, aTransUnitNode);
		} //end else
	} //end method

	

	
	private void findAndAddDirectLocalisableAttributes(Element xliffNode, Node parent)
	{
		ArrayList aAttributes = new  ArrayList();

		NamedNodeMap aMap = xliffNode.getAttributes();

		// aMap is walked by position. ts:attrTU is only written after this loop, because adding it
		// to the owner during the walk would change the map's entries.
		int aLength = aMap.getLength();

		for (int i = 0; i < aLength; i++)
		{
			Attr aAttributeNode = (Attr) aMap.item(i);
			if (isLocalisableAttribute(aAttributeNode, xliffNode))
			{
			  // The resname is the attribute's own node name, and the source holds its value as
			  // text.
			  Element aNew = createTransUnit(aAttributeNode.getNodeName(), kAttributeRestype, null);

				Element aContextNote = generateNoteForAttribute(aAttributeNode, xliffNode);

				if (null != aContextNote)
				{
					aNew.appendChild(aContextNote);
				} //end if
		
				Element aElement = (Element) aNew.getElementsByTagName("source").item(0);
				aElement.appendChild(mXliffDocument.createTextNode(aAttributeNode.getValue()));

				aAttributes.add(aNew);
				
				addXliffNode(aNew, parent);
			} //end if
		} //end for

		//Add links between the attribute & owner after the elements have been created & addded
		Iterator aIter = aAttributes.iterator();

		while (aIter.hasNext())
		{
			Element aNew = (Element) aIter.next();
			addAttributeLink(xliffNode, aNew);
		} //end while
		return;
	} //end method


	
	
	private Element generateNoteForAttribute(Attr aAttributeNode, Element xliffNode)
	{
		String aOut = null;
		Element aResult = null;
		String aHTMLNode = reconstructHTMLName(xliffNode);

		if (aAttributeNode.getNodeName().toLowerCase().equals("xhtml:content") && aHTMLNode.toLowerCase().equals("meta"))
		{
			//Modify outNote for extra detail
			String aName = xliffNode.getAttribute("xhtml:name");

			// For example, name="description" gives the note <meta name="description">.
			aOut = "<meta name=\""  + aName + "\">";
		}
		
		if (null == aOut)
		{
			// do a default generic note
			aOut = "This attribute is attached to <" + aHTMLNode + ">";
			
			
			if (xliffNode.getNodeName().equals("trans-unit"))
			{
				//If the node is a trans-unit provide extra detail to the note
				aOut += " id = " + xliffNode.getAttribute("id");
			}
		}
		
		if (null != aOut)
		{
			Document aDoc = xliffNode.getOwnerDocument();
			aResult = createNote(aDoc, aOut, kDefaultContextAuthor, kDefaultContextPriority);
		}
		
		return aResult;
	}





	private String reconstructHTMLName(Element element)
	{
		String aResult;

		if (element.getNodeName().equals("g"))
		{
			aResult = element.getAttribute("ctype");
			
			if (aResult.startsWith(kInlineXHTMLPrefix))
			{
				// A ctype of "x-html-img" gives "img".
				aResult = aResult.substring(kInlineXHTMLPrefix.length());
			}
			
		} //end if
		else
		{
			aResult = element.getAttribute("resname");
			
			int aIndex = aResult.indexOf(kAttributeValueSeperator);
			
			if (-1 != aIndex)
			{
				// Only the tag name before the first space is kept, so "p class='x'" gives "p".
				aResult = aResult.substring(0, aIndex);	
			}
		} //end else

		return aResult;
	}





	private Element createNote(Document doc, String note, String author, String priority)
	{
		Element aNote = doc.createElement("note");
		aNote.setAttribute("from",author);
		aNote.setAttribute("priority", priority);
		aNote.appendChild(doc.createTextNode(note));

		return aNote;
	}





	//Links the attribute trans-unit back to its owner and records it in the owner's list of attribute trans-units.
	private boolean addAttributeLink(Element regularElement, Element attributeElement)
	{
		boolean aModified = false;
		
		// The owner's ts:attrTU is a list of ids separated by spaces. With "HL4" present, linking
		// HL7 gives "HL4 HL7". Linking HL4 again leaves the list unchanged and returns false. The
		// link back is set in both cases.
		attributeElement.setAttribute(kAttributeOwnerLinkBack, regularElement.getAttribute(kIDAttribute));

		StringBuffer aIDs = new StringBuffer();
		aIDs.append(regularElement.getAttribute(kAttributeTransUnitLinks));

		String aID = attributeElement.getAttribute(kIDAttribute);
		
		StringTokenizer aTokens = new StringTokenizer(aIDs.toString());
		boolean aAlreadyExists = false;

		//the only reason for this loop is to set aAlreadyExists
		while (aTokens.hasMoreTokens())
		{
			String aToken = aTokens.nextToken();
			
			if (aToken.equals(aID))
			{
				aAlreadyExists = true;
			}
		}
		
		if (false == aAlreadyExists)
		{
			if (aIDs.length() > 0)
			{
				aIDs = aIDs.append(kAttributeValueSeperator);
			}
			
			aIDs.append(aID);
			
			aModified = true;
		}
		
		regularElement.setAttribute(kAttributeTransUnitLinks, aIDs.toString());
		return aModified;
	}




//lots of attributes have values attached to them that never require localisation
// eg <script type="text/javascript">
	private boolean isLocalisableAttribute(Attr aAttributeNode, Element xliffNode)
	{
		boolean aResult = false; //Assume safe

		String aAttributeName = aAttributeNode.getNodeName();
		String aHTMLElement;


		if ((null != aAttributeName))
		{
			aAttributeName = aAttributeName.toLowerCase();
			// Copied HTML attributes carry the xhtml prefix ("xhtml:alt"); the names below are bare.
			if (aAttributeName.startsWith(kXHTMLNameSpace + ":"))
			{
				aAttributeName = aAttributeName.substring(kXHTMLNameSpace.length() + 1);
			}

			// For untranslatable elements such as meta, the resname is the bare tag name.
			aHTMLElement = xliffNode.getAttribute("resname").toLowerCase();

			if (aAttributeName.equals("value"))
			{
				//some value attributes need translation
				aResult = ((false == aHTMLElement.equals("option")) && (false == aHTMLElement.equals("li")));
			} //end if	 
			//meta content is localisable unless it is for robots
			else if (aAttributeName.equals("content") && aHTMLElement.equals("meta"))
			{
				String aMetaName = xliffNode.getAttribute("xhtml:name");

				//fall back to the upper-case attribute name
				if (aMetaName.length() == 0)
				{
					// getAttribute is case-sensitive, so the upper-case form is tried when the
					// lower-case one is missing or empty.
					aMetaName = xliffNode.getAttribute("xhtml:NAME");
				} //end if

				aResult = (false == aMetaName.toLowerCase().equals("robots"));
			} //end else if
			else
			{
				// the list above of localisable HTML attributes is a heuristic
				aResult = Arrays.asList(mLocalisableHTMLAttributes).contains(aAttributeName);
			} //end else
		} //end if

		return aResult;
	} //end method





	private ArrayList pulllUpAnyChildTUs(Element xliffNode)
	{
		ArrayList aResult = new ArrayList();
		//if there are trans-units present in this node make a virtual clone of this node
		//then cut and paste all of the nodes around any of the children.
		boolean aContainsTransUnits = containsNestedTUs(xliffNode);

		if (true == aContainsTransUnits)
		{
			//create a virtual clone of the node without any children
			Element aCopy = (Element) xliffNode.cloneNode(false);

			Node aCurrentChild = xliffNode.getFirstChild();

			while (null != aCurrentChild)
			{
				if ((aCurrentChild.getNodeName().equals("trans-unit")) || (aCurrentChild.getNodeName().equals("group")) )
				{
					//if the clone node contains a child then
					if (null != aCopy.getFirstChild())
					{
						aResult.add(aCopy);
					} //end if
						
					aResult.add(aCurrentChild);

					// Every later piece needs its own fresh id, because a shallow clone keeps the
					// original's attributes and so its id. Only the first piece keeps the original
					// id.
					aCopy = (Element) xliffNode.cloneNode(false);

					String aID = generateSimpleUniqueID();
					aCopy.setAttribute("id", aID);
				} //end if
				else
				{
					// The content is deep-cloned, with the whitespace at its ends collapsed, so
					// xliffNode itself is left untouched.
					aCopy.appendChild(filterTextNodes(aCurrentChild.cloneNode(true)));
				} //end else

				aCurrentChild = aCurrentChild.getNextSibling();
			} //end while

			//If the cloned element still contians a child make sure its added to the list
			if (null != aCopy.getFirstChild())
			{
				aResult.add(aCopy);
			} //end if

			// Set sibling links across the split pieces. For a list [A, TU1, B], aMax is 2. The
			// first pass sets A's ts:firstSibling to TU1's id. The second pass sets TU1's
			// ts:nextSibling to B's id. B then gets an empty ts:nextSibling at the end to mark the
			// end of the run.
			boolean aFirst = true;
			// establish order of siblings
			int aMax = aResult.size() - 1;

			int i = 0;

			while (i < aMax)
			{
				Element aNode1 = (Element) aResult.get(i);
				Element aNode2 = (Element) aResult.get(++i);

				// Pieces that already carry ts:nextSibling from an earlier pull-up are stepped
				// over, but never past aMax. i is left on the last piece looked at, and the next
				// pass starts from that piece.
				while (aNode2.hasAttribute(kNextSibling) && (++i < aMax))
				{
					aNode2 = (Element) aResult.get(i);
				} //end while

				if (i <= aMax)
				{
					if (aFirst)
					{
						aFirst = false;
						aNode1.setAttribute(kFirstSibling, aNode2.getAttribute(kIDAttribute));
					} //end if
					else
					{
						aNode1.setAttribute(kNextSibling, aNode2.getAttribute(kIDAttribute));

						if (aNode1.hasAttribute(kFirstSibling))
						{
							aNode1.removeAttribute(kFirstSibling);
						} //end if
					} //end else
				} //end if
			} //end while

			Element aFinal = (Element) aResult.get(aMax);

			aFinal.setAttribute(kNextSibling, kNoNextSibling);
		} // end if
		else
		{
			aResult.add(xliffNode);
		}
		
		return aResult;
	} //end method





/**
	Returns a copy of the text node with its surrounding white space collapsed, if appropriate.
*/
	private Node filterTextNodes(Node textNode)
	{
		Node aResult = textNode;

		//Avoid messing up pre-formatted text
		if (textNode.getNodeType() == Node.TEXT_NODE)
		{
			if (true == XMLUtilities.ancestorIs(textNode, "pre", true))
			{
				aResult = textNode;
			} //end if
			else
			{
				String aValue = textNode.getNodeValue();

				if (aValue.length() > 0)
				{
					String aPrefix = Character.isWhitespace(aValue.charAt(0)) ? kWhiteSpacePrefix : kNoWhiteSpacePrefix;
					String aPosfix = Character.isWhitespace(aValue.charAt(aValue.length() -1)) ? kWhiteSpacePrefix : kNoWhiteSpacePrefix;

					// Only the ends are collapsed to a single space. "\n  Hello world\t" becomes "
					// Hello world ", and "   " becomes "  ". Inner whitespace is kept. When
					// nothing changes, the same node is returned.
					String aNew = aPrefix + aValue.trim() + aPosfix;

					if (false == aNew.equals(aValue))
					{
						Document aDoc = textNode.getOwnerDocument();

						Text aNewText = aDoc.createTextNode(aNew);

						aResult = aNewText;	
					} //end if
				} //end if
			} //end else
		} //end if

		return aResult;
	} //end method





//##########################################################################################
//##########################################################################################
	private void addXliffNode(Node node, Node parent)
	{
		// The wrapper root maps onto the existing xliff element, which must not be appended into
		// itself.
		if (false == node.getNodeName().equals("xliff"))
		{
			Element aSurgoateParent = (Element) parent;

			// getElementsByTagName finds the trans-unit's own source first, since it was created
			// before any nested content was added.
			if (parent.getNodeName().equals("trans-unit"))
			{
				// content of a trans-unit goes into its source.
				aSurgoateParent = (Element) aSurgoateParent.getElementsByTagName("source").item(0);
			} //end if
			else if (parent.getNodeName().equals("file"))
			{
				// this is the xliff body
				aSurgoateParent = (Element) aSurgoateParent.getElementsByTagName("body").item(0);
			} //end else

			aSurgoateParent.appendChild(node);
		} //end if
		
		return;
	} //end method






	/**
<p>
Splits a trans-unit whose source contains nested trans-units or groups.
The content around the nested items is moved into separate trans-units and
everything is wrapped in a group that takes over the original attributes.
</p>*/
	private Element convertAnyNestedTUsToAGroup(Element theTransUnit)
	{
		ArrayList aElementList = new ArrayList();
		ArrayList aIsLinear = new ArrayList();

		Element aResult;

		if (false == containsNestedTUs( theTransUnit))
		{
			aResult = theTransUnit;
		} //end if
		else
		{
			Node aNode;
			Element aOriginalSource = (Element) theTransUnit.getElementsByTagName("source").item(0);
			Element aCurrentElement = 	(Element) theTransUnit.cloneNode(false);
			Element aCurrentSource = mXliffDocument.createElement("source");
			aCurrentElement.appendChild(aCurrentSource);
			boolean aHasNonTUNested = false;

			//for every child node of the source: 
			for (aNode = aOriginalSource.getFirstChild(); null != aNode; aNode = aNode.getNextSibling())			
			{
				String aNodeName = aNode.getNodeName();

				//a nested trans-unit or group closes the current trans-unit
    	  if ((aNodeName.equals("trans-unit")) || (aNodeName.equals("group")) )
   			{
					// aElementList and aIsLinear are parallel lists that must stay the same
					// length. They are read in lockstep below. The trans-unit being built is added
					// even when its source is empty. The first entry is always the shallow clone
					// of theTransUnit, so it still has all of theTransUnit's attributes.
					aElementList.add(aCurrentElement);

					//Always linear by defintion before an un-linear item
					aIsLinear.add(new Boolean(true));

					aCurrentElement = createTransUnit(kShortInlineTextResname, kElementRestype, null);
					
					aCurrentSource = (Element) aCurrentElement.getElementsByTagName("source").item(0);
	
					aElementList.add(aNode);
					aIsLinear.add(new Boolean(false));
					// Reset so that a final trans-unit is only added if content follows the last
					// nested item.
					aHasNonTUNested = false;
				} //end if
				else
				{
					aHasNonTUNested = true;
					aCurrentSource.appendChild(filterTextNodes(aNode.cloneNode(true)));
				} //end else
			} //end for

			if (aHasNonTUNested)
			{
				aElementList.add(aCurrentElement);

				aIsLinear.add(new Boolean(true));
			} //end if
	
	
			// A single entry means no split was made, and that entry is returned in place of a
			// group.
			if (aElementList.size() > 1)
			{
				Document aTransUnitDocument = mXliffDocument;

				Element aGroup = aTransUnitDocument.createElement("group");
				aGroup.setAttribute("id", generateSimpleUniqueID());

				Element aCurrent = (Element) aElementList.get(0);
				// The new group takes over the original's resname, restype and copied xhtml
				// attributes. The first piece keeps only its id and becomes a plain Text unit.
				moveAllAttributesBarID(aCurrent, aGroup);
				aCurrent.setAttribute("resname", kShortInlineTextResname );
	
				Iterator aIterator = aIsLinear.iterator();
	
				Iterator aElementIterator = aElementList.iterator();
				while (aElementIterator.hasNext())
				{
					Element aElement = (Element) aElementIterator.next();
					boolean aLinear = ((Boolean) aIterator.next()).booleanValue();
					
					if (false == markIfInlineText(aElement))
					{
						if (aLinear)
						{
						// if we're linear look for localisable attributes
						findAndAddAnyLocalisableAttributes(aElement, aGroup);
					} //end if
	
						aGroup.appendChild(aElement);
					} //end if
				} //end while
					aResult = aGroup;
			} //end if
			else
			{
				aResult = (Element) aElementList.get(0);
			}
		} //end else

		return aResult;
	} //end method


	private boolean markIfInlineText(Element element)
	{
		boolean aResult = false;

		if (element.getAttribute("resname").equals(kShortInlineTextResname ))
		{
			NodeIterator aIterator = XMLUtilities.createNodeIterater(XMLUtilities.getFirstDirectElement(element, "source", false));

			// The first node returned is the root of the iteration, and it is skipped.
			Node aNode = aIterator.nextNode();

			boolean aTextOnly = true;

			while (null !=  (aNode = aIterator.nextNode()))
			{
				if ( Node.TEXT_NODE != aNode.getNodeType())
				{
					aTextOnly = false;
				} //end if
			} //end while

			if (aTextOnly)
			{
				//Only mark the element when its source holds nothing but text.
				element.setAttribute("restype", kInlineTextRestype);
			} //end if
		} //end if

		return aResult;
	} //end method




	private void moveAllAttributesBarID(Element aFrom, Element aTo)
	{
		NamedNodeMap aAttributes = aFrom.getAttributes();

		int aLength = aAttributes.getLength();

		for (int i = 0; i < aLength; i++)
		{
			Attr aAttribute = (Attr) aAttributes.item(i);

			if (false == aAttribute.getNodeName().equals(kIDAttribute))
			{
				aFrom.removeAttributeNode(aAttribute);
				aTo.setAttribute(aAttribute.getNodeName(), aAttribute.getNodeValue());
				
				i = 0;
				// The attribute map is live, and a removal shifts the later entries, so its length
				// is read again.
				aAttributes = aFrom.getAttributes();
				aLength = aAttributes.getLength();
			}
		} //end for
	} //end method




	private boolean containsNestedTUs(Element xliffTransUnit)
	{
		boolean aResult = false;

		NodeIterator aIterator = XMLUtilities.createNodeTypeIterator(xliffTransUnit, Node.ELEMENT_NODE);

		Node aNode;
		//skip the TU
		aNode = aIterator.nextNode();

		while (null !=  (aNode = aIterator.nextNode()))
		{
			if ((aNode.getNodeName().equals("trans-unit")) || aNode.getNodeName().equals("group"))
			{
				aResult = true;
				break;
			} //end if
		} //end while
		return aResult;
	} //end method




//##########################################################################################
//##########################################################################################
	private Node createXliffNodeForHTMLNode(Node htmlNode)
	{
		Node aResult;

		switch (htmlNode.getNodeType())
		{
			case Node.ELEMENT_NODE:
				aResult = createXliffElement((Element) htmlNode);
				break;
			case Node.TEXT_NODE:
				Text aHTMLText = (Text) htmlNode;
				aResult = createXliffTextNode(aHTMLText);
				break;
			default:
				aResult = copyUnknownNode(htmlNode);
				break;
		}

		return aResult;
	} //end method





	private Node copyUnknownNode(Node aOld)
	{
		Node aCopy = mXliffDocument.importNode(aOld, true); 

		return aCopy;
	} //end method





//##########################################################################################
//##########################################################################################


	private Element createXliffElement(Element aElement)
	{
		Element aResult; 

		// This check is case-sensitive, unlike the list checks below. When lists overlap, the
		// earlier check wins.
		if (aElement.getNodeName().equals(kLFERootTag))
		{
			// The wrapper root is mapped onto the XLIFF root, so everything under it is added to
			// the document's top level.
			aResult = mXliffDocument.getDocumentElement();

		}
		else if (isHTMLRoot(aElement))
		{
			aResult = createXliffElementForHTMLRoot(aElement);
		} //end if
		else if (isWrapper(aElement))
		{
			//a structural group element that provides no translatable data itself.
			aResult = createXliffElementForWrapperElement(aElement);
		} //end if
		else if (isInline(aElement))
		{
			//an XLIFF inline representation placed inside trans units.
			aResult = createXliffElementForInlineElement(aElement);
		} //end else
	//xliff representations of un-translatable trans units
		else if (inNotTranslatable(aElement))
		{
			//listed above.
			aResult = createXliffElementForUntranslatableElement(aElement);
		} //end else
 	//default case
 	  else
		{
			//HTML element which results in a xliff trans-unit with a restype defining it as an HTML element.
			// this will also catch unknown elements
			aResult = createXliffElementForBlockElement(aElement);
		} //end else
		return aResult;
	} //end method




 	private boolean isHTMLRoot(Element htmlNode)
 	{
		boolean aIsHTMLElement = (htmlNode.getNodeName().toLowerCase().equals("html"));
	
		return aIsHTMLElement;

	}




	private Element createXliffElementForInlineElement(Element htmlNode)
	{
		Element aResult = mXliffDocument.createElement("g");

		aResult.setAttribute("ctype", kInlineXHTMLPrefix + htmlNode.getNodeName());
		String aID = generateSimpleUniqueID();
		aResult.setAttribute(kIDAttribute, aID);

		copyAttributesSafely(htmlNode, aResult);

		return aResult;
	} //end method




  //The resname records the element name together with its class and id.
	private Element createXliffElementForBlockElement(Element theHTMLNode)
	{
		String aResname = theHTMLNode.getNodeName();

		String aAddedHTMLAttribute = theHTMLNode.getAttribute("class");

		if (aAddedHTMLAttribute.length() > 0)
		{
			// For div class="note" id="x", this gives the resname "div class='note' id='x'".
			// reconstructHTMLName later cuts it back to "div".
			aResname += " class='" + aAddedHTMLAttribute + "'";
		} //end if

		aAddedHTMLAttribute = theHTMLNode.getAttribute("id");

		if (aAddedHTMLAttribute.length() > 0)
		{
			aResname += " id='" + aAddedHTMLAttribute + "'";
		} //end if

		return createTransUnit(aResname, kElementRestype, theHTMLNode);
	} //end method




	private Element createTransUnit(String resname, String restype, Element htmlNode)
	{
		Element aResult = mXliffDocument.createElement("trans-unit");

		aResult.setAttribute("resname", resname);
		aResult.setAttribute("restype", restype);

		String aID = generateSimpleUniqueID();

		aResult.setAttribute(kIDAttribute, aID);

		if (null != htmlNode)
		{
			copyAttributesSafely(htmlNode, aResult);
		}
		
		// source is appended before target. Callers take item(0) of "source" and rely on it being
		// this one.
		Element aSource = mXliffDocument.createElement("source");
		aResult.appendChild(aSource);
	
		Element aTarget = mXliffDocument.createElement("target");
		aResult.appendChild(aTarget);

		return aResult;
	} //end method




	private Element createXliffElementForUntranslatableElement(Element htmlNode)
	{
		Element aResult;

		aResult = createTransUnit(htmlNode.getNodeName(), kUntranslatableElementRestype, htmlNode);
		// Marked at creation, independent of the later pass for empty units.
		aResult.setAttribute("translate", "no");

		return aResult;
	} //end method




	private Element createXliffElementForWrapperElement(Element htmlNode)
	{
		Element aResult = mXliffDocument.createElement("group");
		
		aResult.setAttribute("resname", htmlNode.getNodeName());
		String aID = generateSimpleUniqueID();

		aResult.setAttribute(kIDAttribute, aID);

		copyAttributesSafely(htmlNode, aResult);

		return aResult;
	} //end method




  // Attributes without a namespace are copied into the XHTML namespace.
	private void copyAttributesSafely(Element aOld, Element aCopy)
	{
		NamedNodeMap aAttributes = aOld.getAttributes();

		int aLength = aAttributes.getLength();

		for (int i = 0; i < aLength; i++)
		{
			Node aNode = aAttributes.item(i);

			if (null == aNode.getNamespaceURI())
			{
				// title="Hi" is copied as xhtml:title="Hi" in the XHTML namespace. The prefix
				// resolves through the declaration made in createXliffDocument.
				aCopy.setAttributeNS(kXHTMLNameSpaceURI, kXHTMLNameSpace + ":" + aNode.getNodeName(), aNode.getNodeValue());
			}
			else
			{
					aCopy.setAttributeNode((Attr) mXliffDocument.importNode(aNode, true));
			}
		} //end for
	} //end method




	private String generateSimpleUniqueID()
	{
		mIndex++;
		// Ids run "HL1", "HL2" and so on. The counter lives on the instance and is never reset, so
		// ids stay distinct across all files merged into one document.
		String aResult = ("HL"  + mIndex);

		return aResult;
	}





	private boolean isAMemberOf (Node htmlNode, String[] list)
	{
		String aName = htmlNode.getNodeName();

		boolean aResult = false;

		if (null != aName)
		{
			// Matching is case-insensitive on the node's full name, including any prefix.
			aName = aName.toLowerCase();

			for (int i = 0; i < list.length; i++)
			{
				if (list[i].equals(aName))
				{
					aResult = true;
					break;
				}
			}
		}
		
		return aResult;
	}





	private boolean inNotTranslatable (Element htmlElement)
	{
		return isAMemberOf(htmlElement, mHTMLUntranslatableElements);
	}





	private boolean isWrapper (Element htmlElement)
	{
		return isAMemberOf(htmlElement, mHTMLWrapperElements);
	}





	private boolean isInline (Element htmlNode)
	{
		return isAMemberOf(htmlNode, mHTMLInlineElements);
	}





	private Node createXliffTextNode(Text aOldText)
	{
		Node aNode = filterTextNodes(aOldText); 

		// filterTextNodes returns a node of the HTML document, so it has to be imported before it
		// can be placed in the XLIFF document.
		return mXliffDocument.importNode(aNode, false);
	}





	private Element createXliffElementForHTMLRoot(Element htmlNode)
	{
		// Files gathered under one holder root each carry their own path on their root.
		if (htmlNode.hasAttribute(kPartialPathAttribute))
		{
			mHTMLRelativePath = htmlNode.getAttribute(kPartialPathAttribute);
		}
		Element aFileElement = createFileElement();

		createAndAddHeaderElement(aFileElement);

		createAndAddBodyElement(aFileElement);
		
		return aFileElement;
	}





	private Element createAndAddBodyElement(Element file)
	{
		Document aDocument = mXliffDocument;

		Element aBodyElement = aDocument.createElement("body");

		file.appendChild(aBodyElement);

		return aBodyElement;
	}




	private Element createAndAddHeaderElement(Element file)
	{
		Document aDocument = file.getOwnerDocument();

		Element aHeaderElement = aDocument.createElement("header");

		file.appendChild(aHeaderElement);

		return aHeaderElement;
	}



	
	private Element createFileElement()
	{
		return XliffMiscellany.createFileElement(mXliffDocument, mHTMLRelativePath, mSourceLanguage, mTargetLanguage, "html",
													mToolName, mProductName, mProductVersion, false);
	}





	//##########################################################################################
	//##########################################################################################
	public String getProductName()
	{
		return mProductName;
	}

	public void setProductName(String newProductName)
	{
		mProductName = newProductName;
	}

	public String getProductVersion()
	{
		return mProductVersion;
	}

	public void setProductVersion(String newProductVersion)
	{
		mProductVersion = newProductVersion;
	}

	public String getToolName()
	{
		return mToolName;
	}

	public void setToolName(String newToolName)
	{
		mToolName = newToolName;
	}

}
