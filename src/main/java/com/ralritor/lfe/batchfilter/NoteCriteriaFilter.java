/*
 * Base for note-based criteria. testNode wraps the trans-unit in a TSetXElement and accepts it if
 * any direct note satisfies isMatchingNote, which subclasses define. The inherited acceptNode
 * calls testNode only for trans-unit elements.
 */
package com.ralritor.lfe.batchfilter;

import com.ralritor.lfe.xliff.tree.TSetXElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

// ** NoteCriteriaFilter ********************************************************

public abstract class NoteCriteriaFilter
extends TextCriteriaFilter
{
	public NoteCriteriaFilter( int operation, String requiredValue )
	{
		super( operation, requiredValue );
	}

	protected short testNode( Node n )
	{
		short result = NodeFilter.FILTER_SKIP;

		TSetXElement tset = new TSetXElement( (Element) n );

		result = testDirectNotes( tset );
		
		return result;
	}
	
	protected short testDirectNotes( TSetXElement inTsetElement )
	{
		// When no note matches, the result is FILTER_SKIP rather than a reject; the first match
		// ends the scan.
		int result = NodeFilter.FILTER_SKIP;

		Element theNote;
		
		NodeIterator theNotesIterator = inTsetElement.getDirectNotesIterator();

		while ( null != ( theNote = (Element) theNotesIterator.nextNode() ) )
		{
			if ( isMatchingNote( theNote ) )
			{
				result = NodeFilter.FILTER_ACCEPT;
				break;	// convenient to get out of the loop
			}
		}
		
		return (short) result;
	}

	public abstract boolean isMatchingNote( Element inNote );
}
