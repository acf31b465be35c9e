/*
 * Wraps an XLIFF group element, using its resname attribute as both name and display string.
 */
package com.ralritor.lfe.xliff.tree;

import org.w3c.dom.Element;

class GroupXElement extends XElement
{
	public GroupXElement(Element groupElement)
	{
		super(groupElement);
	}

	public String name() 
	{
		return getAttribute("resname");
	}
	
	@Override
	public String toString() 
	{
		return name();
	}
}
