/*
 * Acts as the top node of an XLIFF tree walk. Its only child is the first file element under the
 * root, and the later file elements are reached through that child's sibling().
 */
package com.ralritor.lfe.cocoa.menus.fillers;

import com.ralritor.cocoa.menus.fillers.DTVNode;
import com.ralritor.xml.XMLUtilities;

import org.w3c.dom.Element;

public class RootXliffElementDTVNode extends XliffElementDTVNode
	{
	public RootXliffElementDTVNode( Element element )
		{ super( element ); }

	public DTVNode getFirstChild()
		{
		Element firstXliffElement = (Element)  XMLUtilities.createNamedElementIterator( this.mElement, "file" ).nextNode();
		if( null == firstXliffElement )
			{ return null; }
			
		return new XliffElementDTVNode( firstXliffElement );
		}
	}
