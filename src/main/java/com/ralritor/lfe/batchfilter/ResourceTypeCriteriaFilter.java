/*
 * Tests the restype attribute of the trans-unit itself; a missing attribute is compared as the
 * empty string.
 */
package com.ralritor.lfe.batchfilter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

// ** ResourceTypeCriteriaFilter ************************************************

public class ResourceTypeCriteriaFilter
extends TextCriteriaFilter
{
	public ResourceTypeCriteriaFilter
		( int operation, String requiredValue )
	{
		super( operation, requiredValue );
	}

	protected String textToCheck( Node theNode )
	{
		return ( (Element ) theNode ).getAttribute( "restype" );
	}
}
