/*
 * Base criterion for batch-filtering trans-units. acceptNode skips anything that is not a
 * trans-unit element. Then testNode compares the text from textToCheck with a required value using
 * one of six operations. Subclasses supply textToCheck or replace testNode.
 */
package com.ralritor.lfe.batchfilter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

// ** TextCriteriaFilter ********************************************************
	
public class TextCriteriaFilter
implements CriteriaNodeFilter
{
	public static final int kIs				= 0;
	public static final int kIsNot			= 1;
	public static final int kContains		= 2;
	public static final int kDoesNotContain	= 3;
	public static final int kStartsWith		= 4;
	public static final int kEndsWith		= 5;
	
	/**
	 * These equal the DOM NodeFilter codes FILTER_ACCEPT (1), FILTER_REJECT (2) and FILTER_SKIP
	 * (3), so results can serve directly as NodeFilter results.
	 */
	public static final short kValidNode			= 1;
	public static final short kInvalidNodeSkip		= 3;
	public static final short kInvalidNodeReject	= 2;

	private int mOperation;
	private String mRequiredValue;
	
	public int getOperation() {	return mOperation; }

	public TextCriteriaFilter( int operation, String requiredValue )
	{
		mOperation = operation;
		mRequiredValue = requiredValue;
	}

	public short acceptNode( Node n )
	{
		short result =	kInvalidNodeSkip;
		
		result = isValidNode( n );
		
		if ( kValidNode == result )
		{
			result = testNode( n );
		}
		
		return result;
	}
	
	protected short testNode( Node n )
	{
		return isMatchingText( textToCheck( n ) )
			? kValidNode
			: kInvalidNodeReject;
	}

	protected boolean isMatchingText( String inText )
	{
		boolean result = false;
		
		// Null text never matches, even for kIsNot and kDoesNotContain. Example: kContains with
		// required value ab on the text cabd finds index 1, so it matches.
		if ( null != inText )
		{
			switch ( mOperation )
			{
				case kIs:
					result = mRequiredValue.equals( inText );
					break;
					
				case kIsNot:
					result = ! mRequiredValue.equals( inText );
					break;
					
				case kContains:
					result = -1 != inText.indexOf( mRequiredValue );
					break;
					
				case kDoesNotContain:
					result = -1 == inText.indexOf( mRequiredValue );
					break;
					
				case kStartsWith:
					result = inText.startsWith( mRequiredValue );
					break;

				case kEndsWith:
					result = inText.endsWith( mRequiredValue );
					break;

				default:
					// An unknown operation prints a stack trace and counts as no match.
					Exception e = new Exception( "Unexpected Operation Value" );
					e.printStackTrace( );
					break;
			}
		}
		
		return result;
	}

	protected short isValidNode( Node testNode )
	{
		return ( ( Node.ELEMENT_NODE == testNode.getNodeType()
			&& ( (Element) testNode ).getTagName().equals( "trans-unit" ) )
			? kValidNode
			: kInvalidNodeSkip );
	}
	
	/**
	 * Returns null by default, which isMatchingText treats as no match.
	 */
	protected String textToCheck( Node theNode )
	{
		System.out.println
			( "textToCheck() has not been implemented in the derived class" );
		
		return null;
	}
}
