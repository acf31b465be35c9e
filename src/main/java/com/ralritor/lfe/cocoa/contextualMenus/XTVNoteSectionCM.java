/*
 * Supplies a "Set Note Priority" contextual item whose submenu offers priorities 1 to 10. The item
 * and its submenu are built once and reused, and on each click the item is enabled only when a
 * note element lies at the clicked index. The latest click info is kept so that, when a number is
 * chosen, the handler can find the same note again and set its priority from the item's tag.
 */
package com.ralritor.lfe.cocoa.contextualMenus;

import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.lfe.cocoa.rendering.TSetTextAttributes;
import com.ralritor.lfe.xliff.tree.NoteXElement;
import com.ralritor.loc.LocUtils;

import java.util.Vector;

import org.w3c.dom.Element;

public class XTVNoteSectionCM extends XTVBaseSectionCM {

  protected static XTVNoteSectionCM mSharedInstance;
	/**
	 * Written by menuItemsForEvent and read later by handleNoteContextualMenuItem, so the handler
	 * always acts on the most recent click.
	 */
	protected XTVContextualClickInfo mContextualClickInfo;
	protected NSMenuItem mNoteMenuItem;

	protected XTVNoteSectionCM() {
		super();
	}

  public Vector menuItemsForEvent( XTVContextualClickInfo inClickInfo ) {
    Vector menuItems = new Vector();
	  mContextualClickInfo = inClickInfo;
    NSMenuItem theNoteMenuItem = getNoteMenuItem();
    Element theNoteElem = TSetTextAttributes.getNoteElementAtLocation( inClickInfo.mCharacterIndex,
          inClickInfo.mTextView.textStorage() );
    // The item stays in the menu even when disabled, so the menu layout does not change from one
    // click to the next.
    theNoteMenuItem.setEnabled( null != theNoteElem );
    menuItems.add( theNoteMenuItem );
    return menuItems;
  }
  
  protected NSMenuItem getNoteMenuItem()
  {
  	if ( null == mNoteMenuItem ) {
  		mNoteMenuItem = new NSMenuItem(
  				LocUtils.locString(
	 				"Set Note Priority", "Used as a menu title in a contextual menu"
	 			),
	 			null, ""
	 		);
	 		mNoteMenuItem.setEnabled( true );
	 		NSMenu submenu = createNoteSubMenu();
	 		mNoteMenuItem.setSubmenu( submenu );
  	}
 		return mNoteMenuItem;
  }
  
  protected NSMenu createNoteSubMenu()
  {
  	NSMenu theSubMenu = new NSMenu();
  	// Builds ten entries whose tag equals their number, and the handler uses the tag directly as
  	// the priority.
  	for ( int theNum = 1; theNum < 11; theNum++ ) {
	 		NSMenuItem theMenuItem = new NSMenuItem( Integer.toString( theNum ), null, "" );
	 		NSSelector theSelector = new NSSelector(
	 				"handleNoteContextualMenuItem", new Class[]{ Object.class }
	 		);
	 		theMenuItem.setAction( theSelector );
	 		theMenuItem.setTarget( this );
	 		theMenuItem.setTag( theNum );
	 		theMenuItem.setEnabled( true );
	 		theSubMenu.addItem( theMenuItem );
  	}
  	return theSubMenu;
  }
  
  public void handleNoteContextualMenuItem( NSMenuItem inMenuItem )
  {
  	// The note element is looked up again from the stored click index, not kept from
  	// menuItemsForEvent.
  	Element theNoteElem = TSetTextAttributes.getNoteElementAtLocation(
  			mContextualClickInfo.mCharacterIndex,
  			mContextualClickInfo.mTextView.textStorage()
  	);
  	NoteXElement theXElement = new NoteXElement( theNoteElem );
  	// Choosing the entry "3" sets the note's priority to 3.
  	theXElement.setPriority( inMenuItem.tag() );
  }

  public static XTVNoteSectionCM sharedInstance()
	{
		if ( null == mSharedInstance ) {
			mSharedInstance = new XTVNoteSectionCM();
		}
		return mSharedInstance;
	}
}
