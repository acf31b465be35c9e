/*
 * Matches a trans-unit when the from attribute of any of its direct notes meets the text
 * criterion.
 */
package com.ralritor.lfe.batchfilter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

// ** NoteAuthorCriteriaFilter **************************************************

public class NoteAuthorCriteriaFilter
extends NoteTextCriteriaFilter
{
	public NoteAuthorCriteriaFilter( int operation, String requiredValue )
	{
		super( operation, requiredValue );
	}

	protected String textToCheck( Node theNode )
	{
		return ( (Element ) theNode ).getAttribute( "from" );
	}
}
