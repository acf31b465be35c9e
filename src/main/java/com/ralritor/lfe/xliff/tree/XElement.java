/*
 * Base wrapper around one DOM element. It offers upward navigation to the owning file, group and
 * body-level ancestors, attribute reads, identity comparison, and creation of child elements in
 * the same document. mDOMElement is public and is the only state; MutableTSetXElement replaces it
 * directly.
 */
package com.ralritor.lfe.xliff.tree;

import com.ralritor.lfe.xliff.dom.XliffDefinitions;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XElement 
{
	public Element mDOMElement;

	public Element getDOMElement() 
	{
		return mDOMElement;
	}

	public XElement(Element domElement)
	{
		mDOMElement = domElement;
	}

	/**
	 * Walks up the ancestors until one is tagged "file", and returns null when none is found.
	 */
	public Element getParentFileElement()
	{
		Element currentParent = (Element)getDOMElement().getParentNode();

		while( null != currentParent && 
				!(currentParent.getTagName().equals("file")) )
		{
			currentParent = (Element)currentParent.getParentNode();
		}

		return currentParent;
	}

	/**
	 * For "macres" files the grouping parent is the ancestor that sits directly under body;
	 * otherwise it is the file element. A null result is turned into a NullPointerException with a
	 * message.
	 */
	public Element getSuitableGroupingParent()
	{
		Element suitableParent = null;
		Element fileElement = getParentFileElement();

		String dataType = fileElement.getAttribute("datatype");

		if(null != dataType && dataType.equals("macres"))
		{
			suitableParent = getFileSubGroupParent();
		}
		else
		{
			suitableParent = fileElement;
		}

		if(null == suitableParent)
		{
			throw new NullPointerException("Couldn't Find Suitable Grouping Parent");
		}

		return suitableParent;
	}

	/**
	 * Climbs while the next parent is not body, remembering the last node passed. For a trans-unit
	 * inside group G directly under body the result is G, and an element that is itself directly
	 * under body returns itself.
	 */
	protected Element getFileSubGroupParent()
	{
		Element result = null;        
		Element currentParent = getDOMElement();
		Element nextParent = (Element)getDOMElement().getParentNode();

		while( null != nextParent && 
				!(nextParent.getTagName().equals("body")) )
		{
			currentParent = nextParent;
			nextParent = (Element)nextParent.getParentNode();
		}

		result = currentParent;

		return result;
	}

	public Document getOwnerDocument()
	{
		return getDOMElement().getOwnerDocument();
	}

	public Node getParentNode()
	{
		return mDOMElement.getParentNode();
	}

	/**
	 * A group element is its own parent group. Otherwise the nearest group ancestor wins, and if a
	 * file ancestor is reached first, the file element stands in as the group.
	 */
	public Element getParentGroup() 
	{
		Element parentGroup = null;

		if(!XliffDefinitions.isAGroupElement(mDOMElement))
		{
			Node currentParent = mDOMElement.getParentNode();

			while(null != currentParent)
			{
				String tagName = currentParent.getNodeName();

				if(tagName.equals("group"))
				{
					parentGroup = (Element)currentParent;
					break;
				}
				else if(tagName.equals("file"))
				{
					parentGroup = getParentFileElement();
					break;
				}

				currentParent = currentParent.getParentNode();
			}
		}
		else
		{
			parentGroup = mDOMElement;
		}

		return parentGroup;
	}

	public NodeList getElementsByTagName(String tagName)
	{
		return mDOMElement.getElementsByTagName(tagName);
	}

	public String getAttribute(String name)
	{
		return mDOMElement.getAttribute(name);
	}

	/**
	 * Equality means the same DOM node instance, not equal content, and null never matches.
	 */
	public boolean isEqualTo(XElement compareXElement)
	{
		boolean isEqual = false;

		if(null != compareXElement)
		{
			isEqual = getDOMElement() == compareXElement.getDOMElement();
		}

		return isEqual;
	}

	public boolean isEqualTo(Element compareElement)
	{
		boolean isEqual = false;

		if(null != compareElement)
		{
			isEqual = getDOMElement() == compareElement;
		}

		return isEqual;
	}

	public Element createAndAddElement(String tag, String text)
	{
		Element newElement = getOwnerDocument().createElement(tag);

		// A null text gives an empty element. Either way the new element becomes the last child.
		if(null != text)
		{
			newElement.appendChild(getOwnerDocument().createTextNode(text));
		}

		getDOMElement().appendChild(newElement);

		return newElement;
	}

	public Node importNode(Node node, boolean deep) 
	{
		return getOwnerDocument().importNode(node, deep);
	}
}
