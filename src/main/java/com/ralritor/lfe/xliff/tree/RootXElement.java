/*
 * Wraps the xliff root element, which has no enclosing file or grouping parent, so both return
 * null.
 */
package com.ralritor.lfe.xliff.tree;

import org.w3c.dom.Element;

class RootXElement extends XElement 
{
	public RootXElement(Element rootElement)
	{
		super(rootElement);
	}

	@Override
	public Element getParentFileElement() 
	{		
		return null;
	}

	@Override
	public Element getSuitableGroupingParent() 
	{
		return null;
	}

}
