/*
 * Records the context of a contextual click in an XliffTextView: the mouse location, the character
 * index under it, and the section name and TSet found there. The section name stays "" and the
 * TSet stays null when the index falls outside the text.
 */
package com.ralritor.lfe.cocoa.contextualMenus;

import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.foundation.NSPoint;
import com.ralritor.lfe.cocoa.editor.XliffTextView;
import com.ralritor.lfe.cocoa.rendering.TSetTextAttributes;
import com.ralritor.lfe.xliff.tree.TSetXElement;

public class XTVContextualClickInfo
{
	public XliffTextView 	mTextView;
	public String 			mSectionName;
	public TSetXElement 	mTSet;
	public NSPoint 			mScreenLocation;
	public int 			  mCharacterIndex;
	public NSEvent 			mEvent;
	public XTVContextualClickInfo( XliffTextView inTextView, NSEvent inEvent )
	{
		mSectionName 	 = "";
		mEvent 			 = inEvent;
		mScreenLocation  = NSEvent.mouseLocation();
		mTextView 		 = inTextView;
		mCharacterIndex  = mTextView.characterIndexForPoint( mScreenLocation );
		// An index equal to the storage length lies past the last character, for example after a
		// click below the end of the text, so the attribute lookups are skipped.
		if( mCharacterIndex < mTextView.textStorage().length() ) {
			mSectionName = TSetTextAttributes.getSectionAtLocation(
					mTextView.textStorage(),
					mCharacterIndex
			);
			mTSet = TSetTextAttributes.getTSetAtLocation(
					mTextView.textStorage(),
					mCharacterIndex
			);
		}
	}
	
	public String toString()
	{
		String result = " mSectionName = " + mSectionName;
		if ( null != mTSet ) {
			result += "mTSet = " + mTSet;
		}
		if ( null != mEvent ) {
			result += "mEvent = " + mEvent;
		}
		return result;
	}

}
