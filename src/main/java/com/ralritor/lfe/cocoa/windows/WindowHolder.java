/*
 * Keeps window controllers reachable by mapping each controller's window to it in one shared
 * HashMap until that window closes. add stores the pair and registers notificationWatcher for that
 * window's NSWindowWillCloseNotification, which removes the entry. remove drops the entry
 * directly.
 */
package com.ralritor.lfe.cocoa.windows;

import com.apple.cocoa.application.NSWindowController;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSSelector;

import java.util.HashMap;

public class WindowHolder
{
    public static WindowHolder sharedInstance()
    { 
        if (null == mSharedInstance)
        { 
            mSharedInstance = new WindowHolder();
        } 
        
        return mSharedInstance;
    } 


    public void add(NSWindowController w)
    {
        mStorage.put(w.window(), w);
        
        NSSelector sel = new NSSelector("notificationWatcher", new Class[]{ Object.class });
       
        NSNotificationCenter.defaultCenter().addObserver(this, sel, "NSWindowWillCloseNotification", w.window());
    }
    
    
    public void remove(NSWindowController w)
    { 
        mStorage.remove(w.window());
    } 

    
    public void notificationWatcher(NSNotification n)
    {
        // The notification's object is the closing window, which is the same key add used.
        mStorage.remove(n.object());
    }

    
    protected HashMap mStorage = new HashMap();
    protected static WindowHolder mSharedInstance;
}
