/*
 * Shows a message in a modal window and blocks until the user presses OK. tellUser must be called
 * to fill the text field and run the session, and okay ends that session.
 */
package com.ralritor.lfe.scripting;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindowController;

/**
    A controller class for the TellUserDialog component
*/
public class TellUserDialogController extends NSWindowController
{
    NSTextField iText;
    
    public TellUserDialogController()
    {
		super("TellUserDialog");
    }
    
    public void tellUser(String aText)
    {
		// The title is blanked on every call, so the window never keeps the nib's title.
		window().setTitle("");
        iText.setStringValue(aText);
        // Returns only after okay has called stopModal.
        NSApplication.sharedApplication().runModalForWindow(window());
    }
    
    public void okay(Object sender)
    {
        NSApplication.sharedApplication().stopModal();
		window().close();
    }
}
