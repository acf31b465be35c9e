/*
 * A DOM traversal NodeFilter that can also report a name through getName.
 */
package com.ralritor.dom;

import org.w3c.dom.traversal.NodeFilter;

// ** NodeFilterWithName ********************************************************

public interface NodeFilterWithName
extends NodeFilter
{
	public String getName();
}
