/*
 * Static helpers in the shape of a Groovy category: each method's first parameter is the Element
 * it acts on. This supports element._attr, element.text and element.xpath(path). Property lookups
 * it does not handle fall through to Groovy's DOMCategory.
 */
package com.ralritor.groovy;

import com.ralritor.lfe.xliff.dom.XliffDefinitions;
import com.ralritor.loc.xliff.XliffUtils;
import com.ralritor.xml.XMLUtilities;

import groovy.xml.dom.DOMCategory;

import java.util.ArrayList;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// ** ExtendedDOMCategory *******************************************************

public class ExtendedDOMCategory
{
	private static final String kAttributeIndicator = "_";

	/**
	 * Only the name text is handled; assignments to any other property are ignored.
	 */
	public static void putAt( Element element, String text, Object newValue)
	{
		if ( text.equals( "text" ))
		{
			setText( element, newValue );
		}
	}
	
	public static Object get(Element element, String attrName)
	{
		Object result = null;
		
		// A leading underscore selects an attribute: _id reads the id attribute, which gives the
		// empty string when the attribute is absent.
		if ( attrName.startsWith( kAttributeIndicator ) )
		{
			result = element.getAttribute( attrName.substring(1) );
		}
		else if (attrName.equals( "text" ) )
		{
			result = XMLUtilities.getElementValue( element );
		}
		else
		{
			result = DOMCategory.get( element, attrName );
		}
		
		return result;
	}
	
	public static void setText( Element element, Object text)
	{
		XMLUtilities.setElementValue( element, text.toString() );
	}	

	public static Object xpath( Element element, String path )
	{
		Object result = null;

		ArrayList theNodes = new ArrayList();

		// use xpath selector
		
		try
		{
			// A bad XPath expression is printed, and an empty list is returned instead of
			// throwing.
			NodeList dirMatchingNodeList
				= XPathAPI.selectNodeList( element, path );
			
			int numToEvaluate = dirMatchingNodeList.getLength();
			
			for ( int n = 0; n < numToEvaluate; n += 1 )
			{
				theNodes.add( dirMatchingNodeList.item( n ) );
			}
		}
		catch (TransformerException e1)
		{
			e1.printStackTrace();
		}
		
		result = theNodes;
		
		return result;
	}

	public static String toString( Element element )
	{
		  String result = null; 
		  
		  // trans-unit elements are rendered by XliffUtils; all others use the element's own
		  // toString.
		  if ( (element.getNodeType() == Element.ELEMENT_NODE)
			   && ( XliffDefinitions.isATransUnit( element ) ) )
		  {
			  result = XliffUtils.render(element);
		  }
		  else
		  {
			  result = element.toString();
		  }
		  
		  return result;
	}

}
