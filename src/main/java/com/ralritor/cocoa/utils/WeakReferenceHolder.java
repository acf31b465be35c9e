/*
 * Keeps objects reachable by holding them in a shared array between add and remove, as the file
 * panels in FileUtilitiesUI are held around their modal runs.
 */
package com.ralritor.cocoa.utils;

import com.apple.cocoa.foundation.NSMutableArray;

public class WeakReferenceHolder 
{
    NSMutableArray mSafeStorage = new NSMutableArray();

    protected static WeakReferenceHolder mSharedInstance;

    public static WeakReferenceHolder sharedInstance()
    {
        if (null == mSharedInstance)
        {
            mSharedInstance = new WeakReferenceHolder();
        }
        return mSharedInstance;
    }


	private WeakReferenceHolder() 
	{
        super();
	}

    public void add(Object o)
    {
        mSafeStorage.addObject(o);
    }
    
    public void remove(Object o)
    {
        // Removes every entry equal to o, so an object added twice is released by one call.
        mSafeStorage.removeObject(o);
    }


}
