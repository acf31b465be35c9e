/*
 * Matches a trans-unit when the text content of any direct note meets the criterion. Subclasses
 * change what is read by overriding textToCheck, as NoteAuthorCriteriaFilter does with the from
 * attribute.
 */
package com.ralritor.lfe.batchfilter;

import com.ralritor.xml.XMLUtilities;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

// ** NoteTextCriteriaFilter ****************************************************

public class NoteTextCriteriaFilter
extends NoteCriteriaFilter
{
	public NoteTextCriteriaFilter( int operation, String requiredValue )
	{
		super( operation, requiredValue );
	}

	public boolean isMatchingNote( Element inNote )
	{
		return isMatchingText( textToCheck( inNote ) );
	}
	
	protected String textToCheck( Node theNode )
	{
		return XMLUtilities.getElementValue( (Element ) theNode );
	}
}
