/*
 * Tests the text of target elements in a trans-unit, but only targets whose parent is an alt-trans
 * element. The trans-unit matches when any such target passes.
 */
package com.ralritor.lfe.batchfilter;

import com.ralritor.xml.XMLUtilities;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

// ** AlternateTranslationCriteriaFilter ******************************************

public class AlternateTranslationCriteriaFilter
extends SubTransUnitTextFilter
{
	public AlternateTranslationCriteriaFilter( int operation, String requiredValue )
	{
		super( operation, requiredValue, "target" );
	}

	public short testSubNode( Node theSubNode )
	{
		short result = TextCriteriaFilter.kInvalidNodeReject;
		
		Node parentNode = theSubNode.getParentNode();

		// Targets directly under the trans-unit are rejected here, so they never count as a match.
		if ( parentNode.getNodeName().equals("alt-trans")  )
		{
			result = super.testSubNode( theSubNode );	
		}
		
		return result;
	}

	protected String textToCheck( Node theNode )
	{
		return XMLUtilities.getElementValue( (Element ) theNode );
	}
}
