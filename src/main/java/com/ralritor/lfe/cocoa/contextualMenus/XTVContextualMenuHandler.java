/*
 * Builds the custom part of an XliffTextView contextual menu on each click. It first removes the
 * items it inserted last time, then collects items from the note and similar-items providers when
 * the click landed on a TSet, and inserts them at the top of the menu. mOldMenuItems carries the
 * last inserted batch from one call to the next.
 */
package com.ralritor.lfe.cocoa.contextualMenus;

import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.application.NSMenuItem;
import com.ralritor.lfe.cocoa.editor.XliffTextView;
import com.ralritor.lfe.cocoa.utils.CocoaUtils;

import java.util.Vector;

public class XTVContextualMenuHandler
{
	
	protected Vector 	mOldMenuItems;
	protected static XTVContextualMenuHandler mSharedInstance;

	public void addItemsToMenu( Vector inMenuItemsVector, NSMenu inMenu )
	{
		//Add the menu items in reverse order to insert at the top of the
		//menu.
		for ( int theIdx = inMenuItemsVector.size() - 1; theIdx >= 0; theIdx-- ) {
			NSMenuItem menuItem = (NSMenuItem) inMenuItemsVector.elementAt( theIdx );
			inMenu.insertItemAtIndex( menuItem, 0 );
		}
		mOldMenuItems = inMenuItemsVector;
	}

	public void menuForEvent( XliffTextView inTextView, NSEvent inEvent, NSMenu inMenu )
{
		Vector myMenuItemsToAdd = new Vector();
		// Removal comes first so that a menu which is reused does not collect duplicate copies of
		// the items.
		removeOldMenuItems();
		XTVContextualClickInfo theClickInfo = new XTVContextualClickInfo( inTextView, inEvent );
		if ( null != theClickInfo.mTSet ) {
			myMenuItemsToAdd.addAll(
					XTVNoteSectionCM.sharedInstance().menuItemsForEvent( theClickInfo )
			);
			myMenuItemsToAdd.addAll(
					XTVSimilarItemsCM.sharedInstance().menuItemsForEvent( theClickInfo )
			);
		}
		// The separator is added only when some items were collected, so a click outside a TSet
		// leaves the menu unchanged.
		if ( 0 != myMenuItemsToAdd.size() ) {
			//Add separator between our items and the existing ones
			myMenuItemsToAdd.add( new NSMenuItem().separatorItem() );
		}
		addItemsToMenu( myMenuItemsToAdd, inMenu );
	}
	
	public void removeOldMenuItems()
	{
		if ( null != mOldMenuItems ) {
			for ( int theIdx = 0; theIdx < mOldMenuItems.size(); theIdx++ ) {
				//Remove each previously added item from its parent menu.
				NSMenuItem oldItem = (NSMenuItem) mOldMenuItems.elementAt( theIdx );
				CocoaUtils.removeMenuItemFromParent( oldItem );
			}
		}
	}
	
	static public XTVContextualMenuHandler sharedInstance()
	{
		if ( null == mSharedInstance ) {
			mSharedInstance = new XTVContextualMenuHandler();
		}
		return mSharedInstance;
	}
}
