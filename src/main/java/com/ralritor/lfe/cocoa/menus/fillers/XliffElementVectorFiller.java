/*
 * Flattens an XLIFF tree into a Vector. fill() walks from a RootXliffElementDTVNode, and each node
 * the walk hands to addNode is appended in that order.
 */
package com.ralritor.lfe.cocoa.menus.fillers;

import com.ralritor.cocoa.menus.fillers.DTVNode;
import com.ralritor.cocoa.menus.fillers.DifferentTreeView;

import java.util.Vector;

import org.w3c.dom.Element;

public class XliffElementVectorFiller extends DifferentTreeView
	{
	Vector mStorage = new Vector();

	public static Vector fill( Element rootElement)
		{
		XliffElementVectorFiller filler = new XliffElementVectorFiller();
		DTVNode node = new RootXliffElementDTVNode( rootElement );				
		filler.start( node );
		return filler.getStorage();
		}
	
	public Vector getStorage()
		{ return this.mStorage; }
		
	protected XliffElementVectorFiller()
		{ super(true); }
	
	protected Object addNode( DTVNode node, DTVNode parentNode, Object context )
		{
		mStorage.add( node );
		// The context is null because the nodes are stored flat and this method never uses a
		// parent object.
		return null;
		}
	}
