/*
 * Tests the text of elements named mTagName, such as target, found within a trans-unit, rather
 * than the trans-unit itself. Subclasses pick the text through textToCheck and can narrow which
 * sub-nodes count by overriding testSubNode.
 */
package com.ralritor.lfe.batchfilter;

import com.ralritor.xml.XMLUtilities;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

// ** SubTransUnitTextFilter ****************************************************

public class SubTransUnitTextFilter
extends TextCriteriaFilter
{
	protected String mTagName;

	public SubTransUnitTextFilter
		( int operation, String requiredValue, String tagName  )
	{
		super( operation, requiredValue );
		
		mTagName = tagName;
	}

	public short testNode( Node theNode )
	{
		int theResult = kInvalidNodeReject;

		NodeIterator theNodeEnumerator
			= XMLUtilities.createNamedElementIterator
				( (Element) theNode, mTagName );
		
		Node theSubSourceNode;

		// The first sub-node returning kValidNode ends the loop. Otherwise the result is the last
		// sub-node's code, or kInvalidNodeReject when there are none.
		while ( null != ( theSubSourceNode = theNodeEnumerator.nextNode() ) )
		{
			int hitOrMiss = testSubNode( theSubSourceNode );

			theResult = hitOrMiss;

			if ( kValidNode == hitOrMiss ) 
			{
				// ok, we have a match, acceptNode can go home
				
				break; // loop control

			}
		}
		
		return (short) theResult;
	}

	public short testSubNode( Node theSubNode )
	{
		return ( isMatchingText( textToCheck( theSubNode ) ) )
			? kValidNode
			: kInvalidNodeReject;
	}
}
