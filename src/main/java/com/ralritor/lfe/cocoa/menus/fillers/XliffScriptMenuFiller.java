/*
 * Script-file variant of the XSL file menu filler. fill() starts the walk with "*" and true
 * instead of ".xsl" and false, and every item title is shown in quotes.
 */
package com.ralritor.lfe.cocoa.menus.fillers;

import com.apple.cocoa.application.NSMenu;
import com.ralritor.cocoa.menus.fillers.DTVNode;
import com.ralritor.lfe.utils.FileUtilities;

import java.io.File;

public class XliffScriptMenuFiller extends XliffXSLFileMenuFiller
	{
	protected XliffScriptMenuFiller( String searchTerm )
		{ super( searchTerm ); }
		
	public static void fill( NSMenu menu, File f, String filterExtension )
		{
		XliffScriptMenuFiller filler = new XliffScriptMenuFiller( filterExtension );
		filler.start( menu, f, "*", true );
		}

	protected String getName( DTVNode node )
		{
		// The inherited name, which may come from an xed title, has removeExtension applied and is
		// then wrapped in double quotes.
		String name = super.getName(node);
		return "\"" + FileUtilities.removeExtension(name) + "\"";
		}	
	}
