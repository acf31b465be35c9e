/*
 * Combines criteria with AND: a node is accepted only if every filter in the list accepts it.
 */
package com.ralritor.lfe.batchfilter;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

// ** CriteriaListNodeFilter ****************************************************

public class CriteriaListNodeFilter
implements NodeFilter
{
	private Vector mCriteriaList;

	public CriteriaListNodeFilter( Vector inCriteriaList )
	{
		mCriteriaList = inCriteriaList;
	}

	public short acceptNode( Node n )
	{
		short result = NodeFilter.FILTER_ACCEPT;

		int theCount = mCriteriaList.size();
		
		// The loop stops at the first code other than FILTER_ACCEPT and returns that code; an
		// empty list accepts every node. This works because kValidNode equals FILTER_ACCEPT.
		for ( int i = 0; i < theCount  && NodeFilter.FILTER_ACCEPT == result; i += 1 )
		{
			CriteriaNodeFilter theSubFilter
				= (CriteriaNodeFilter) mCriteriaList.elementAt( i );
			
			result = theSubFilter.acceptNode( n );
		}
		
		return result;
	}
}
