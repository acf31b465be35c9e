/*
 * Gives the application one window controller for the DictionaryViewer window, created on first
 * request and reused after that.
 */
package com.ralritor.cocoa.loc;

import com.apple.cocoa.application.NSWindowController;

public class DictionaryViewerWindowController extends NSWindowController
    {
    private static DictionaryViewerWindowController mSharedInstance;
    
    public static DictionaryViewerWindowController sharedInstance()
        {
        // Not guarded by a lock; it is created by the first caller.
        if(null == mSharedInstance)
            mSharedInstance = new DictionaryViewerWindowController();
        return mSharedInstance;
        }

    public DictionaryViewerWindowController()
        {
        super("DictionaryViewer");
        }
    }
