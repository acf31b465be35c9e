/*
 * Base for modal dialogs loaded from a named nib. runModally shows the window and blocks in
 * NSApplication's modal loop. cancel or finished then records the user's choice in mUserChoice
 * before tidyUp stops the modal session and closes the window, so subclasses can read mUserChoice
 * once runModally returns.
 */
package com.ralritor.lfe.cocoa.dialogs;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSWindowController;

/* The parent class for all Loc File Editor Dialogs
*/

public class LFDialogController extends NSWindowController	{
    protected static final int kNoChoice = 0;
    protected static final int kOkayChoice = 1;
    protected static final int kCancelChoice = 2;

    protected int                           mUserChoice = kNoChoice;
    
    public LFDialogController(String windowNibName) {
        super(windowNibName);
    }
    
    public void runModally(Object sender) {
        showWindow(sender);
        NSApplication.sharedApplication().runModalForWindow(window());
    }
    
    public void cancel(Object sender) {
        mUserChoice = kCancelChoice;
        tidyUp();
    }
    
    public void finished(Object sender) {
        mUserChoice = kOkayChoice;
        tidyUp();
    }
    
    public void tidyUp(){
        NSApplication.sharedApplication().stopModal();
        close();
    }
}
