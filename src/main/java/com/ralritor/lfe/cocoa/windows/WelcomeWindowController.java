/*
 * Runs the welcome window, with three tab panels, the registration status and buttons to open a
 * document, visit the website or register. The constructor loads the Welcome nib, and awakeFromNib
 * then selects the first panel. It shows either the registered user's name or the demo days left,
 * and sets the Pro or Lite badge. Closing goes through windowShouldClose, which allows it only
 * when the app is registered or mCountDown is below one. windowWillClose then stops any modal
 * session. handleTimerTickle counts mCountDown down and, at zero, enables the first panel's
 * buttons and removes mCountDownTimer from the modal panel run loop mode.
 */
package com.ralritor.lfe.cocoa.windows;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSDocumentController;
import com.apple.cocoa.application.NSTabView;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSTextView;
import com.apple.cocoa.application.NSWindowController;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSRange;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSTimer;
import com.ralritor.lfe.cocoa.app.AppDelegate;
import com.ralritor.lfe.cocoa.security.DeModel;
import com.ralritor.lfe.cocoa.windows.registration.ManualRegistrationWindowController;
import com.ralritor.lfe.prefs.UtilityPrefs;
import com.ralritor.loc.LocUtils;
import com.ralritor.utils.StringUtilities;

public class WelcomeWindowController extends NSWindowController 
{ 
	/**
	 * Creates a new window controller, loads the "Welcome" nib file and shows the window
	 */
	public WelcomeWindowController()
	{ 
		// call the superclass constructor for the window. 
		// in this case, the Welcome nib file.
		super("Welcome");
		
		//Center the window and show it.
		window().center();
		// The window is centred before it is shown, so it appears already in place.
		showWindow( null );
	}


	/**
	 * Awake from nib
	 */
	public void awakeFromNib() 
	{
        moveToFirstPanel(null);
        
        // Registered users get their name in the main text view, while others get only the demo
        // countdown message in iDemoMessage.
        if (true == DeModel.sharedInstance().isRegistered())
		{
			setMainMessage(
					StringUtilities.format(
							LocUtils.locString("\nRegistered to:\n{0}", 
									"{0} is replaced by the registered users name. Used in the welcome window. "), 
									DeModel.sharedInstance().getRegisteredUser()));
		}
		else
		{
			// With 1 day left the choice pattern gives "One day remaining", with 5 it gives "5
			// days remaining", and with 0 it gives "This version has expired".
			String msg = 
				StringUtilities.format(
						LocUtils.locString("{0,choice,0#This version has expired|1#One day remaining|1<{0} days remaining}", 
				"Message used in the registration and welcome windows.  Uses java message format to handle plurals {0} will be replaced by the number of days remaining"), 
			            DeModel.sharedInstance().demoDaysLeft());
			iDemoMessage.setStringValue(msg );
		}
		
        // The flag defaults to true, so on first launch Return moves from Finish to Next and the
        // user steps through the panels. Clearing the flag means this happens only once.
        if (UtilityPrefs.userPrefs().getPref("General.FirstTimeFlag", true))
        {
            // An empty key equivalent removes Return from the Finish button, so Return no longer
            // triggers it.
            iFirstPanelFinishButton.setKeyEquivalent("");
            iFirstPanelNextButton.setKeyEquivalent("\r");
            
            UtilityPrefs.userPrefs().setPref("General.FirstTimeFlag", false);
        }
        
        if (true == DeModel.sharedInstance().isRegistered())
        {
            iBadge.setStringValue(LocUtils.locString("Pro", "badge used in Welcome window after the LocFactory name. The pro part slots in to form LocFactory Editor Pro.  The Pro indicates that this is the Professional version."));
        }
        else
        {
            iBadge.setStringValue(LocUtils.locString("Lite", "badge used in Welcome window after the LocFactory name. The pro part slots in to form LocFactory Editor Pro.  The Lite indicates that this is the cut-down non-professional version."));
        }
	}



	protected void setMainMessage(String message)
	{
		// The range covers the whole current text, so the message replaces it rather than being
		// appended.
		NSRange r = new NSRange(0, iMainMessage.textStorage().length());
		
		iMainMessage.textStorage().replaceCharactersInRange(r, message);
	}



	protected void handleTimerTickle()
	{
		// The count is decremented before it is shown, so a count of 3 displays 2, then 1, and the
		// buttons unlock on the third tick.
		iCountDownDisplay.setStringValue(""+(--mCountDown));
		
		if (0 == mCountDown)
		{
			iFirstPanelFinishButton.setEnabled(true);
			iFirstPanelNextButton.setEnabled(true);
			iCountDownDisplay.setStringValue("");
			
			// Taking the timer out of the modal panel mode stops further ticks, and the count
			// stays at zero, which windowShouldClose accepts.
			NSRunLoop.currentRunLoop().removeTimerForMode(mCountDownTimer, "NSModalPanelRunLoopMode");
		}
	}



	public static boolean shouldShowWelcomeWindow()
	{
        boolean bShow = true;
        
		//Unregistered users always see the window; registered users only see it
		//when there are no recent documents to open.
		if (true == DeModel.sharedInstance().isRegistered())
		{
			NSArray recent = NSDocumentController.sharedDocumentController().recentDocumentURLs();
			// The ternary yields 1 when there is at least one recent document URL, so bShow ends
			// up true only when the list is null or empty.
			bShow = 0 == (((null != recent)
					&& 
					(0 < recent.count()))?1:0);
		}
        
        return bShow;
	}



	public void moveToSecondPanel(Object sender)
	{
		iTabView.selectTabViewItemAtIndex(1);
	}



	public void moveToFirstPanel(Object sender)
	{
		iTabView.selectTabViewItemAtIndex(0);
	}



	public void moveToThirdPanel(Object sender)
	{
		iTabView.selectTabViewItemAtIndex(2);
	}



	public void closeWindowAndOpenDocument (Object sender)
	{
        // performClose goes through windowShouldClose, so the window closes only if that allows
        // it. The open panel is requested either way.
        window().performClose(this);
        NSDocumentController.sharedDocumentController().openDocument(sender);
	}
    
    
    /**
     * Method that opens the most recent document and closes the window.   But only if there is one!  If there isn't
     * then this is functionally equivalent to closeWindowAndOpenDocument, and just opens an open dialogue
     */
    public void finish(Object sender)
    {
        // openMostRecentDocument reports whether a recent document was opened. If none was, the
        // user gets the standard open dialog instead.
        if (AppDelegate.sharedInstance().openMostRecentDocument(sender))
        {
            window().performClose(this);
        }
        else
        {
            closeWindowAndOpenDocument(sender);
        }
    }

	public void windowWillClose(NSNotification aNotification)
	{
		NSApplication.sharedApplication().stopModal();
	}



	protected void visitWebsite(Object sender)
	{
		window().performClose(this);
		AppDelegate.sharedInstance().visitWebsite(sender);
	}



	protected void cancel(Object sender)
	{
		window().performClose(this);
	}



	protected boolean windowShouldClose(Object sender)
	{
		// An unregistered user can close the window only once mCountDown is zero or negative.
		return DeModel.sharedInstance().isRegistered() ||
			(mCountDown < 1);
	}



	protected void registerApp (Object sender)
	{
        // The singleton window controller will automatically load/open the window
        ManualRegistrationWindowController.sharedInstance().showWindow(null);
        
        // Zeroing the count makes windowShouldClose allow the close that follows, even for an
        // unregistered user.
        mCountDown = 0;
        window().performClose(this);
	}
	
	
	/**
	 * Countdown ticks remaining, read both by windowShouldClose and by the button enabling in
	 * handleTimerTickle.
	 */
	int mCountDown = 0;

	public NSTabView iTabView; /* IBOutlet */

	public NSButton iFirstPanelNextButton; /* IBOutlet */
	public NSButton iFirstPanelFinishButton; /* IBOutlet */

	public NSTextField iCountDownDisplay; /* IBOutlet */
	public NSTextField	iDemoMessage;/* IBOutlet */
	public NSTextView			iMainMessage; /* IBOutlet */
    public NSTextField          iBadge;
    
    NSTimer mCountDownTimer;


	protected static WelcomeWindowController mSharedInstance; 

}
