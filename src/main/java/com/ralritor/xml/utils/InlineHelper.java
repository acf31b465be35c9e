package com.ralritor.xml.utils;

import com.ralritor.xml.XMLUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

/**
* Helper methods for inline xml.
*/
public class InlineHelper
{
	/**
	* Creates and adds any default inline xml for the given element (for example,
	* a newly created table).
	* @return The innermost added inline element, or root if none were added.
	*/
	public Element addAnyDefaultInlines(Element inElement, Element root)
	{
		// Each default inline is cloned shallowly and appended inside the one added before it. For
		// example, default inlines [b, i] on root give root > b > i, and the i element is
		// returned.
		Iterator inlines = getDefaultInlines(inElement).iterator();
		Element lower = root;
		
		while ( inlines.hasNext() )
		{
			// cloneNode(false) copies only the element and its attributes, so no text or child
			// nodes from the source come along.
			Element copyOfInline = (Element) ((Element) inlines.next()).cloneNode(false);
			lower.appendChild(copyOfInline);
			lower = copyOfInline;
		}
		
		return lower;
	}
	
	/**
	* @return List of any default inline xml for the given element.
	*/
	public List getDefaultInlines(Element inElement)
	{
		List result = new ArrayList();
		Element inline = getDefaultInline(inElement);
		
		// Follows the chain of single leading child elements down as far as it goes. For example,
		// table > b > i gives [b, i]. The list is empty when inElement has no such child.
		while ( null != inline )
		{
			result.add(inline);
			inline = getDefaultInline(inline);
		}
		
		return result;
	}
	
	/**
	* @return The single child element found before any non-blank text,
	* or null if there are two or more such elements.
	*/
	private Element getDefaultInline(Element inElement)
	{
		Element result = null;
		Node child = inElement.getFirstChild();
		
		// Node types other than element and text, such as comments, are skipped. Whitespace-only
		// text is also ignored.
		while ( null != child )
		{
			switch ( child.getNodeType() )
			{
				
				case Node.ELEMENT_NODE:
					if ( null != result )
						return null;	// got 2 elements
					else
						result = (Element) child;
						break;

				case Node.TEXT_NODE:
					// Non-blank text ends the scan. An element seen before it is returned even if
					// more elements follow the text.
					if ( child.getNodeValue().trim().length() > 0 )
						return result;
					break;
					
			}
			child = child.getNextSibling();
		}
		
		return result;
	}
	
	/**
	* @return All inline elements directly within the given element without 
	* going any deeper.
	*/
	public List getInlineElements(Element withinElement)
	{
		return XMLUtilities.getListOfChildElements(withinElement);
	}
	
	/**
	* Returns the top level inline elements within the given range.
	* @return A vector of inline elements.
	*/
	public Vector getInlinesForRange(Element element, int startOffset, int endOffset)
	{
		int		textOffset = 0;
		Node node;
		Node parent;
		Vector elements = new Vector();
		NodeIterator iterator = XMLUtilities.createNodeIterater(element);

		// first node is the element itself
		iterator.nextNode();

		// textOffset counts the characters of text nodes in document order. Once it reaches
		// startOffset, every element the iterator meets is added, except ones nested in an
		// element already added.
		while ( null != (node = iterator.nextNode()) && (textOffset < endOffset) )
		{
			if ( node.getNodeType() == Node.ELEMENT_NODE )
			{
				if ( (textOffset >= startOffset) && !hasAncestorIn(node, elements, element) )
					elements.add(node);
			}
			else if ( node.getNodeType() == Node.TEXT_NODE )
			{
				 int		previousOffset = textOffset;

				textOffset += node.getNodeValue().length();

				// The text node holding the character at startOffset (for an empty range, the one
				// ending there) adds its ancestors below element that are not yet added.
				// For example, with startOffset 3 and "abcde" inside a b element, the offset goes
				// from 0 to 5, so b is added.
				if ( (previousOffset <= startOffset) && ((textOffset > startOffset) || (textOffset == endOffset)) )
				{
					parent = node.getParentNode();

					// Assumes the text node lies inside element. Otherwise this walk would pass
					// the root and fail on a null parent.
					while ( parent != element )
					{
						if ( !elements.contains(parent) )
							elements.add(parent);
						parent = parent.getParentNode();
					}
				}
			}
		}

		return elements;
	}

	/**
	* @return True if an ancestor of node below root is in the given list.
	*/
	private boolean hasAncestorIn(Node node, List elements, Element root)
	{
		Node parent = node.getParentNode();

		while ( (null != parent) && (parent != root) )
		{
			if ( elements.contains(parent) )
				return true;
			parent = parent.getParentNode();
		}

		return false;
	}

    static private InlineHelper mSharedInstance;
    
    /**
    * @return A shared instance of an InlineHelper
    */
    static public InlineHelper sharedInstance()
	{
		if ( null == mSharedInstance )
			mSharedInstance = new InlineHelper();

		return mSharedInstance;
	}
}
