/*
 * Compares the integer priority attribute of a trans-unit's direct notes with a required number.
 * The required text is null because isMatchingText is not used here.
 */
package com.ralritor.lfe.batchfilter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

// ** NotePriorityCriteriaFilter ************************************************

public class NotePriorityCriteriaFilter
extends NoteCriteriaFilter
{
	protected int mRequiredPriority;
	
	public NotePriorityCriteriaFilter( int operation, int requiredPriority )
	{
		super( operation, null );
		
		mRequiredPriority = requiredPriority;
	}

	public boolean isMatchingNote( Element inNote )
	{
		boolean result = false;
		
		if ( Node.ELEMENT_NODE == inNote.getNodeType() && inNote.getTagName().equals("note") )
		{
			try
			{
				int theNotePriority
					= Integer.parseInt( inNote.getAttribute("priority") );
				
				// Only kIs and kIsNot are handled; any other operation leaves the result false.
				switch ( getOperation() )
				{
					case TextCriteriaFilter.kIs:
						result = ( theNotePriority == mRequiredPriority );
						break;
					
					case TextCriteriaFilter.kIsNot:
						result = ( theNotePriority != mRequiredPriority );
						break;
				}
			}
			catch ( Exception e )
			{
				// A missing or non-numeric priority makes parseInt throw, so the note is printed
				// and counted as no match.
				System.out.println
					( new StringBuffer()
						.append("Problem with note priority ->" )
						.append( inNote )
					.toString() );
			}
		}
		
		return result;
	}
}
