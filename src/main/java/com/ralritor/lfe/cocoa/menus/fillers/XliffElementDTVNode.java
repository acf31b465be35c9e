/*
 * Wraps one XLIFF DOM element as a tree node for the menu and vector fillers. Only file elements
 * whose datatype is macres have children, starting with their first group element. A node's
 * sibling is the next following node with the same element name. name() and icon() supply the
 * label and a 16 by 16 image.
 */
package com.ralritor.lfe.cocoa.menus.fillers;

import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.foundation.NSSize;
import com.ralritor.cocoa.menus.fillers.DTVNode;
import com.ralritor.lfe.cocoa.document.tree.FileCocoaTreeElement;
import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.xml.XMLUtilities;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

public class XliffElementDTVNode implements DTVNode
	{
	protected Element mElement;
	
	public XliffElementDTVNode( Element element )
		{ mElement = element; }
		
	public Object representedObject()
		{ return mElement; }
	
	public String name()
		{
		// File elements are labelled by their original attribute, and every other element by its
		// resname.
		String attributeName = isAFileElement() ? "original" : "resname";
		String pathName = mElement.getAttribute(attributeName);
		// A simplified name ending in .nib.strings loses its .strings suffix below, so
		// MainMenu.nib.strings is shown as MainMenu.nib.
		String simpleName = XliffMiscellany.simplifyPathname(pathName);
			
		// Drop the trailing ".strings" from nib string files
		if( simpleName.endsWith( ".nib.strings" ) )
			{ simpleName = simpleName.substring(0,simpleName.lastIndexOf(".strings") ); }
			
		return simpleName;
		}

	public NSImage icon()
		{
		NSImage icon = new FileCocoaTreeElement(mElement).getIcon();
		if( null != icon )
			{ icon.setSize( new NSSize(16f,16f) ); }
		return icon;
		}
		
	public DTVNode getFirstChild()
		{
		Element returnableElement = null;
		if( isAFileElement() && isAParentFileType() )
			{ returnableElement = getFirstGroupElement(); }
	
		if( null == returnableElement )
			{ return null; }
			
		return new XliffElementDTVNode( returnableElement );
		}
		
	public DTVNode sibling()
		{
		Element returnableElement = null;
		
		Node nextSibling = mElement.getNextSibling();
		String comparableName = mElement.getNodeName(); // cache the value
		// Skips intervening nodes, such as whitespace text nodes named #text, until it reaches one
		// with this element's name. A file element's sibling is therefore the next file element,
		// and a group's sibling is the next group.
		while( null != nextSibling )
			{
			String nsName = nextSibling.getNodeName();
			if( null != nsName && nsName.equals( comparableName ) )
				{ break; }
				
			nextSibling = nextSibling.getNextSibling();
			}
			
		if( null == nextSibling )
			{ return null; }
			
		return new XliffElementDTVNode( (Element) nextSibling );	
		}
	
	protected boolean isAFileElement()
		{ return mElement.getNodeName().equals( "file" ); }
	
	protected boolean isAParentFileType()
		{	
		String datatype = mElement.getAttribute( "datatype" );
		if( null == datatype )
			{ return false; }
			
		return datatype.equals( "macres" );
		}
	
	protected Element getFirstGroupElement()
		{	
		NodeIterator iterator = XMLUtilities.createNamedElementIterator( mElement, "group" );
		return (Element) iterator.nextNode();
		}

	public String toString()
		{ return "XliffElementDTVNode : " + this.name(); }
		
	public boolean equals( Object o)
		{
		boolean isEqual = false;
		// A null argument casts to null and gives false. Two nodes are equal only when they wrap
		// the identical DOM element object, not when they are the same wrapper.
		XliffElementDTVNode node = (XliffElementDTVNode) o ;
		if( null != node)
			{ isEqual = this.representedObject() == node.representedObject(); }
		
		return isEqual;
		}
	}
