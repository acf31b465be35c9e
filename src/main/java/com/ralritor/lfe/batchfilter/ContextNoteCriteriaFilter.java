package com.ralritor.lfe.batchfilter;

import org.w3c.dom.Element;

// ** ContextNoteCriteriaFilter *************************************************

public class ContextNoteCriteriaFilter
extends NoteTextCriteriaFilter
{
	private static final String kContextAuthor = "Context";

	public ContextNoteCriteriaFilter( int operation, String requiredValue )
	{
		super( operation, requiredValue );
	}

	public boolean isMatchingNote( Element inNote )
	{
		// Only notes whose from attribute is exactly Context are tested for their text.
		return kContextAuthor.equals( inNote.getAttribute("from") ) && super.isMatchingNote( inNote );
	}
}
