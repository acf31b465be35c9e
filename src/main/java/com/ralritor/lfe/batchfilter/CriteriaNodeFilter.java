/*
 * One test in a batch filter, returning DOM NodeFilter result codes.
 */
package com.ralritor.lfe.batchfilter;

import org.w3c.dom.Node;

// ** CriteriaNodeFilter ********************************************************

public interface CriteriaNodeFilter
{
	public short acceptNode( Node n );
}
