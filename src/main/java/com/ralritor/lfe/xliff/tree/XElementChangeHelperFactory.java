/*
 * Every helper it creates is a CocoaXElementChangeHelper bound to the given wrapper.
 */
package com.ralritor.lfe.xliff.tree;

import com.ralritor.lfe.cocoa.document.tree.CocoaXElementChangeHelper;

public class XElementChangeHelperFactory
{
	public static XElementChangeHelper newHelper(XElement xElement)
	{
		return new CocoaXElementChangeHelper(xElement);
	}
}
