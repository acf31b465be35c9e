/*
 * Shows the license agreement. The agree button is enabled only while the checkbox is ticked.
 * Agreeing stores the User.AgreedToLicense preference and ends the modal session; declining quits
 * the application. shouldShowLicenseWindow reads the same preference with a default of false, so
 * the window is wanted until the user agrees once.
 */
package com.ralritor.lfe.cocoa.windows.registration;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSWindowController;
import com.ralritor.lfe.prefs.UtilityPrefs;

public class LicenseWindowController extends NSWindowController
{
	public NSButton iAgreeButton;
	protected static LicenseWindowController mSharedInstance;
	

    public static LicenseWindowController sharedInstance() 
	{
		if (null == mSharedInstance)
		{
			mSharedInstance = new LicenseWindowController();
		}
		
		return mSharedInstance;
	}


	public LicenseWindowController()
    {
        super("LicenseWindow");
    }

	
	public static boolean shouldShowLicenseWindow()
	{
		return false == UtilityPrefs.userPrefs().getPref("User.AgreedToLicense", false);
	}


	public void agree(Object sender)
    {
        UtilityPrefs.userPrefs().setPref("User.AgreedToLicense", true);
        // Ends the application's current modal session so the code that ran it can continue, then
        // closes the window.
        NSApplication.sharedApplication().stopModal();
        this.window().close();
    }

    public void decline(Object sender)
    {
        this.window().performClose(this);
        NSApplication.sharedApplication().terminate(null);
    }

    public void markAgreed(NSButton checkBox)
    {
        // State 1 is the checkbox's on state; any other state disables the agree button.
        this.iAgreeButton.setEnabled((checkBox.state() == 1));
    }
}
