/*
 * Replaces an existing text field in its superview with a field that pops up a menu when clicked,
 * where each menu item is paired with a caller-supplied object. Callers fill the menu through
 * addMenuItem, which records the pairing in two maps, one for each direction. Picking an item goes
 * to handleMenuItem, which checks the item, shows its title followed by an arrows image, and posts
 * a kPopUpTextItemSelected notification carrying the paired object. chooseItemByIndex and
 * chooseItemByObject select an item from code, and post the notification only when inform_client
 * is true.
 */
package com.ralritor.cocoa.controls;

import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableAttributedString;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSSize;
import com.ralritor.lfe.cocoa.utils.CocoaUtils;

import java.util.HashMap;

public class TextFieldWithPopup extends NSTextField
{
  protected NSMenu              mMenu;
  protected NSMenuItem          mLastMenuItem;
  // Menu item -> associated object, and associated object -> menu item.
  HashMap                       mItems         = new HashMap();
  HashMap                       mItemsByObject = new HashMap();
  /**
   * Built once for each instance, then appended after every displayed title.
   */
  NSAttributedString            mArrowsString  = CocoaUtils.createStringWithImageAttachment("arrows", "tif");
  /**
   * Set as the action of every item that addMenuItem creates, so choosing one of those items calls
   * handleMenuItem with that item.
   */
  NSSelector                    mHandlerSelector = new NSSelector("handleMenuItem", new Class[] {Object.class});
  
  /** 
   * Key of the selected item's associated object in the user info
   * of the notification posted by postPopUpTextItemSelected.
   */
  final static public String kUserObject = "kUserObject";

  /**
   * Name of the notification posted when an item is selected.
   */
  final static public String kPopUpTextItemSelected = "kPopUpTextItemSelected";

  /**
   * Takes on the old field's frame and its appearance flags. text_field must already sit in a
   * superview, since the new field is added to that same view.
   */
  public TextFieldWithPopup(NSTextField text_field)
    {
  	super(text_field.frame());
  	mMenu = new NSMenu();
  	// Read before the removal below, because the old field no longer has a superview once it is
  	// detached.
  	NSView superview = text_field.superview();
    
  	text_field.removeFromSuperviewWithoutNeedingDisplay();
  	superview.addSubview(this);
  	
  	setDrawsBackground(text_field.drawsBackground());
  	setBordered(text_field.isBordered());
  	setEditable(text_field.isEditable());
  	setBezeled(text_field.isBezeled());
  	setFont(text_field.font());
  	setAutoresizingMask(text_field.autoresizingMask());
    }
    
  public NSMenu getMenu()
    { return mMenu; }

  public void clearAll(){
      // Walks from the last index down, so removing an item never shifts the index of an item that
      // has not been visited yet.
      for(int i=mMenu.numberOfItems() -1; i >= 0 ; i--){
          mMenu.removeItemAtIndex(i);
      }
      // Both maps are emptied along with the menu, so no lookup can return an object for an item
      // that has been removed.
      mItemsByObject.clear();
      mItems.clear();
  }
    
  public void mouseDown(NSEvent current_NSEvent)
    {
    // Copies the click but moves its location to the field's frame origin and drops the graphics
    // context, so the menu opens at the field and not at the point where the user clicked.
    NSEvent modified_event = NSEvent.mouseEvent(current_NSEvent.type(), 
                                                frame().origin(),
                                                current_NSEvent.modifierFlags(),
                                                current_NSEvent.timestamp(),
                                                current_NSEvent.windowNumber(),
                                                null,
                                                current_NSEvent.eventNumber(), 
                                                current_NSEvent.clickCount(),
                                                current_NSEvent.pressure());
                                                
    NSMenu.popUpContextMenu(mMenu, modified_event, this);
    }

  /**
   * A non-null image is resized in place to 16 by 16 before it is attached, which also changes the
   * caller's image object. If the same represented_object is added twice, mItemsByObject keeps
   * only the later item, while mItems keeps both.
   */
  protected void addMenuItem(String title, String description, NSImage image, Object represented_object)
  	{
  	 NSMenuItem item = new NSMenuItem(title, mHandlerSelector, description);
  	 if(null != image)
  	 	{
  	 	image.setScalesWhenResized(true);
  	 	image.setSize(new NSSize(16,16));
  	 	item.setImage(image);
  	 	}
  	 
  	 mMenu.addItem(item);
  	 mItemsByObject.put(represented_object, item);
  	 mItems.put(item, represented_object);
  	}
  	
  /**
   * Updates the display first, then posts the notification with the object that addMenuItem paired
   * with this item; an item that addMenuItem never stored gives null.
   */
  public void handleMenuItem(NSMenuItem item)
    {
    updateDisplay(item);
    postPopUpTextItemSelected(mItems.get(item));
    }

  public void updateDisplay(NSMenuItem item)
      {
      // The first selection has no previous item to uncheck, so at most one item is checked at any
      // time.
      if(null != mLastMenuItem)
        mLastMenuItem.setState(NSCell.OffState);
      
      item.setState(NSCell.OnState);
      mLastMenuItem = item;
      
      // Display title with arrows.
      NSMutableAttributedString value = new NSMutableAttributedString(getTitle(item) + " ");
      // For example, an item titled "Report" is shown as "Report " followed by the arrows image.
      value.appendAttributedString(mArrowsString);
      // Goes straight to the superclass setter with the styled string.
      super.setObjectValue(value);
      }

 /**
  * Subclasses can override this to change the displayed text without changing the menu item
  * itself.
  */
 protected String getTitle(NSMenuItem item)
  { return item.title(); }
  
  public void chooseItemByIndex(int index, boolean inform_client){
      // An index out of range is ignored with no change; with 3 items, index 3 or -1 returns at
      // once.
      if(index < 0 || index >= mMenu.numberOfItems()) return;
      if(inform_client)
          handleMenuItem(mMenu.itemAtIndex(index));
      else
          updateDisplay(mMenu.itemAtIndex(index));
  }

  public void chooseItemByObject(Object represented_object, boolean inform_client){
      // The item is looked up by the menu's represented object, and when the menu reports -1
      // nothing is selected.
      int index = mMenu.indexOfItemWithRepresentedObject(represented_object);
      if(-1 == index) return;
      if(inform_client)
          handleMenuItem(mMenu.itemAtIndex(index));
      else
          updateDisplay(mMenu.itemAtIndex(index));
  }

  /**
   * Posts a kPopUpTextItemSelected notification whose user info dictionary holds
   * the provided object under the kUserObject key.
   */
  protected void postPopUpTextItemSelected(Object user_info)
      {
      // The object is stored under kUserObject, and the notification's sender is this field.
      NSDictionary info = new NSDictionary(user_info, kUserObject);
      NSNotification notification = new NSNotification(kPopUpTextItemSelected, this, info);
      NSNotificationCenter.defaultCenter().postNotification(notification);
      }
}
