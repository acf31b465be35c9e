package com.ralritor.lfe.batchfilter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

// ** ContextNoteCriteriaFilter *************************************************

public class ContextNoteCriteriaFilter
extends NoteTextCriteriaFilter
{
	private static final String kContextAuthor = "Context";

	public ContextNoteCriteriaFilter( int operation, String requiredValue )
	{
		super( operation, requiredValue );
	}

	protected short isValidNode( Node testNode )
	{
		short result = TextCriteriaFilter.kInvalidNodeReject;

		// Passes only a trans-unit element whose from attribute is exactly Context. Everything
		// else rejects rather than skips.
		if ( TextCriteriaFilter.kValidNode == super.isValidNode( testNode ) )
		{
			if ( kContextAuthor.equals( ( (Element) testNode ).getAttribute("from") ) )
			{
				result = TextCriteriaFilter.kValidNode;
			}
		}
				
		return result;
	}
}
