/*
 * Fills a menu with the files of a folder. Each XSL file is titled from the title in its xed
 * processing instruction and is given no icon. Every other file, and any XSL file without a usable
 * title, falls back to the inherited name, and non-XSL files also keep the inherited icon.
 */
package com.ralritor.lfe.cocoa.menus.fillers;

import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSMenu;
import com.ralritor.cocoa.menus.fillers.DTVNode;
import com.ralritor.cocoa.menus.fillers.FileMenuFiller;
import com.ralritor.lfe.cocoa.scripting.XliffScriptManager;
import com.ralritor.xml.XMLUtilities;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.traversal.NodeIterator;

public class XliffXSLFileMenuFiller extends FileMenuFiller
	{
	public static final String kXedTarget = "xed";
	public static final String kTitleAttribute = "title=\"";
	public static final String kDescriptionAttribute = "desc";

	protected XliffXSLFileMenuFiller( String s )
		{ super(s); }
		
	public static void fill( NSMenu menu, File f, String filterExtension )
		{
		XliffXSLFileMenuFiller filler = new XliffXSLFileMenuFiller( filterExtension );
		filler.start( menu, f, ".xsl", false );
		}
	
	public NSImage getIcon( DTVNode node )
		{
		File file = (File) node.representedObject();
		if( XliffScriptManager.isXSL( file.getName() ) )
			{ return null; }
		
		return super.getIcon( node );
		}
		
	protected String getName( DTVNode node )
		{
		String name = null;
		File file = (File) node.representedObject();
		if( XliffScriptManager.isXSL( file.getName() ) )
			{						
			// Every call parses the whole XSL file again to reach its processing instructions.
			Document document = XMLUtilities.read(file.getPath());
			NodeIterator iterator = XMLUtilities.createProcessingInstructionIterator( document );
			ProcessingInstruction instruction;
			// Every xed instruction is read in turn, so the last one decides the name, even when
			// it has no title and so sets name back to null.
			while( null != (instruction = (ProcessingInstruction) iterator.nextNode() ) )
				{
				String target = instruction.getTarget();
				if( target.equals( XliffXSLFileMenuFiller.kXedTarget ) )
					{ name = this.getNameFromInstructionData( instruction.getData() ); }
				}
			}

		return null != name ? name : super.getName(node);
		}
	
	protected String getNameFromInstructionData( String s )
		{
		String name = null;
		
		// Example: for the data title="Spell check" desc="x", index is 0, startIndex is 7 and
		// endIndex is 18, which gives Spell check. If there is no closing quote the result is
		// null.
		int index = s.indexOf( XliffXSLFileMenuFiller.kTitleAttribute );
		if( -1 != index )
			{
			int startIndex = index + XliffXSLFileMenuFiller.kTitleAttribute.length();
			int endIndex = s.indexOf( "\"", startIndex );
			if( -1 != endIndex )
				{ name = s.substring( startIndex, endIndex ); }
			}

		return name;
		}
	}
