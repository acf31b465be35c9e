package com.ralritor.lfe.cocoa.contextualMenus;

import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.foundation.NSSelector;

/** Simple class that stores an owner object, an NSSelector
and a user object. **/
public class ContextualMenuSelector {
  protected Object  mOwnerObject;
  protected NSSelector mSelector;
  protected Object  mUserObject;

  /**
   * Any of the three may be null; nothing is checked until invokeSelector runs.
   */
  public ContextualMenuSelector (Object    inOwnerObject,
                                 NSSelector  inSelector,
                                 Object    inUserObject){
    mOwnerObject  = inOwnerObject;
    mSelector     = inSelector;
    mUserObject   = inUserObject;
  }

  /***
  Invokes the NSSelector on the owner object, passing the menu item
  and the user object.
  ***/
  public void invokeSelector (NSMenuItem inMenuItem ){
    try{
      // The selector's method must take two arguments: the menu item and the user object. Failures
      // are printed and swallowed, so the menu action never throws.
      mSelector.invoke( mOwnerObject, inMenuItem, mUserObject );
    }catch( Exception ex){
      //Most likely an incorrect NSSelector was supplied
      //Also possible is that the method that belongs to the
      //NSSelector might have thrown an exception.
      ex.printStackTrace();
    }
  }
}
