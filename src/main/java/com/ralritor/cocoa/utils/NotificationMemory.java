/*
 * Keeps the most recent instance of each chosen notification so that callers can read it later
 * instead of observing it themselves. A shared instance listens on the default center.
 * addNotificationToCatch subscribes it once per name, handleNotification overwrites the stored
 * entry on each arrival, and lastValueForNotification reads it back.
 */
package com.ralritor.cocoa.utils;

import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSSelector;

import java.util.HashMap;

public class NotificationMemory 
{
    NSNotificationCenter mCenter;
    static NotificationMemory mSharedInstance;
    NSSelector mNotificationSelector =  new NSSelector("handleNotification", new Class[] {NSNotification.class});
    /**
     * Maps a notification name to its latest NSNotification; a key with a null value means
     * registered but nothing received yet.
     */
    HashMap mMemory = new HashMap();
    
    public static NotificationMemory sharedInstance()
    {
        if (null == mSharedInstance)
        {
            mSharedInstance = new NotificationMemory();
        }
        return mSharedInstance;
    }
    
    
    protected NotificationMemory()
    {
        this(NSNotificationCenter.defaultCenter());
    }
    
    protected NotificationMemory(NSNotificationCenter center)
    {
        super();
        mCenter = center;
    }
    
    /*  Will catch a specific notification and store the latest one for later retrieval.
        If you catch for the same notification twice only the latest will be stored.
    */
    public void addNotificationToCatch(String name, Object target)
    {
        // A name already present is ignored, so a second call with a different target keeps the
        // first subscription.
        if(false ==  mMemory.containsKey(name))
        {
            mCenter.addObserver(this, mNotificationSelector, name, target);
            mMemory.put(name, null);
        }

    }
    
    protected void handleNotification(NSNotification n)
    {
        mMemory.put(n.name(), n);
    }
    
    public NSNotification lastValueForNotification(String name)
    {
        Object result = mMemory.get(name);
        
        if (null == result)
        {
            // Null covers both a name never registered and one registered but not yet posted.
            return null;
        }
        else
        {
            return (NSNotification)result;
        }
        
    }

}
