/*
 * A TSetXElement whose wrapped DOM element can be swapped, so one instance can be reused.
 */
package com.ralritor.lfe.xliff.tree;

import org.w3c.dom.Element;

public class MutableTSetXElement extends TSetXElement
{
	public MutableTSetXElement(Element tsetXElement)
	{
		super(tsetXElement);
	}

	public MutableTSetXElement()
	{
		super(null);
	}
	
	public void setDOMElement(Element DOMElement)
	{
		// Clears the cached values first, so they are recomputed for the new element.
		breakCache();
		mDOMElement = DOMElement;
	}

}
