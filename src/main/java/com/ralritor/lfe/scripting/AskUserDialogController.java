/*
 * Shows a modal window that asks a question and returns the typed answer, or null when the dialog
 * is cancelled. askUser fills the window and then blocks in a modal session. The okay and cancel
 * actions end that session in two different ways, and askUser uses that difference to decide
 * whether to return the text.
 */
package com.ralritor.lfe.scripting;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindowController;

/**
    A controller class for the AskUserDialog component
*/
public class AskUserDialogController extends NSWindowController
{
    /**
     * Not assigned in this class; askUser reads and writes these text fields only after window()
     * has loaded the nib.
     */
    NSTextField iAnswer;
    NSTextField iQuestion;
    
    public AskUserDialogController()
    {
		super("AskUserDialog");
    }
    
    public String askUser(String aQuestion, String aDefaultAnswer, String aWindowTitle)
    {
		// Clearing the title first means a null title gives an untitled window rather than the
		// nib's title or a title left over from earlier use.
		window().setTitle("");
		if (null != aWindowTitle) {
			window().setTitle(aWindowTitle);
		}
        // When the default is null, the field keeps the text it already had.
        if (null != aDefaultAnswer) {
            iAnswer.setStringValue(aDefaultAnswer);
        }
        iQuestion.setStringValue(aQuestion);
        
        // Blocks here until okay or cancel ends the modal session.
        int answer = NSApplication.sharedApplication().runModalForWindow(window());
        // -1000 is the response code of a modal session ended by stopModal (the OK button)
        return (-1000 == answer) ? iAnswer.stringValue() : null;
    }
    
    public void okay(Object sender)
    {
        NSApplication.sharedApplication().stopModal();
		window().close();
    }
    
    /**
     * abortModal makes runModalForWindow return a code other than the stopModal one, so askUser
     * returns null.
     */
    public void cancel(Object sender)
    {
        NSApplication.sharedApplication().abortModal();
		window().close();
    }
}
