/*
 * Tests the phase-name attribute of each target element in a trans-unit; a target without the
 * attribute is tested as the empty string.
 */
package com.ralritor.lfe.batchfilter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

// ** PhaseCriteriaFilter *******************************************************

public class PhaseCriteriaFilter
extends SubTransUnitTextFilter
{
	public PhaseCriteriaFilter( int operation, String requiredValue )
	{
		super( operation, requiredValue, "target" );
	}

	protected String textToCheck( Node theNode )
	{
		return ( (Element ) theNode ).getAttribute( "phase-name" );
	}
}
