/*
 * Builds a menu from an XLIFF document by starting the inherited tree walk at a
 * RootXliffElementDTVNode. The menu therefore lists the file elements and the groups under macres
 * files.
 */
package com.ralritor.lfe.cocoa.menus.fillers;

import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.cocoa.menus.fillers.CocoaMenuFiller;
import com.ralritor.xml.XMLUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Fills a menu with the resources (stored in nibs etc) contained in a XLIFF document.
	*/
	

public class XliffElementMenuFiller extends CocoaMenuFiller
	{
	protected XliffElementMenuFiller()
		{
		super(true);
		System.out.println( "XliffElementMenuFiller: Do not use this constructor");
		}
		
	public XliffElementMenuFiller( NSMenu menu, Element rootElement, NSSelector action )
		{
		super(true);
 		// The menu and the action are set before start(), so they are already in place when the
 		// walk runs.
 		this.setMenu( menu );
 		this.setSelector( action );
		this.start( new RootXliffElementDTVNode( rootElement ) );
		}
		
	protected Element getFirstElement( Document document )
		{
 		// Yields the first file element in document order, or null when the document has none.
 		return 	(Element) XMLUtilities.createNamedElementIterator( document, "file" ).nextNode();
		}
	}
