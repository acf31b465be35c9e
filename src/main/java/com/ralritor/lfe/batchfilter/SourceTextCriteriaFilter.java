/*
 * Tests a trans-unit's source text, read through a MutableTSetXElement wrapper.
 */
package com.ralritor.lfe.batchfilter;

import com.ralritor.lfe.xliff.tree.MutableTSetXElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

// ** SourceTextCriteriaFilter **************************************************

public class SourceTextCriteriaFilter
extends TextCriteriaFilter
{
	/**
	 * One wrapper serves every node: each textToCheck call points it at the current element before
	 * reading from it.
	 */
	private MutableTSetXElement mTSet = new MutableTSetXElement( null );

	public SourceTextCriteriaFilter( int operation, String requiredValue )
	{
		super( operation, requiredValue );
	}

	protected String textToCheck( Node theNode )
	{
		mTSet.setDOMElement((Element ) theNode );

		String result = mTSet.getSourceText();

		return result;
	}
}
