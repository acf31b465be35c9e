/*
 * Lets the user enter a name, company and serial number, prefilled from DeModel, and validates the
 * three together. On success the values are stored,
 * IrritatingWindowController.shouldCheckRegistration gets a chance to close the floating window,
 * and this window closes. On failure an alert explains that all three must match the purchase. The
 * constructor shows the window at once, and sharedInstance reuses one controller.
 */
package com.ralritor.lfe.cocoa.windows.registration;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindowController;
import com.ralritor.lfe.cocoa.app.AppDelegate;
import com.ralritor.lfe.cocoa.security.DeModel;
import com.ralritor.loc.LocUtils;

public class ManualRegistrationWindowController extends NSWindowController
{
	public NSTextField iName;
	public NSTextField iCompanyName;
	public NSTextField iSerialNumber;
	public NSTextField iDemoMessage;
	protected static ManualRegistrationWindowController mSharedInstance;
	
	
	public ManualRegistrationWindowController()
	{
		super("ManualRegistration");
		// Showing the window loads the nib, which runs awakeFromNib to fill the fields.
		this.showWindow(null);
	}


	public static ManualRegistrationWindowController sharedInstance() 
	{
		if (null == mSharedInstance)
		{
			mSharedInstance = new ManualRegistrationWindowController();
		}
		
		return mSharedInstance;
	}


	public void awakeFromNib()
	{
		this.window().center();
		// Prefilled with the stored registration so a registered user sees the current values.
		this.iName.setStringValue(DeModel.sharedInstance().getRegisteredUser());
		this.iCompanyName.setStringValue(DeModel.sharedInstance().getRegisteredCompany());
		this.iSerialNumber.setStringValue(DeModel.sharedInstance().getSerialNumber());
		this.iDemoMessage.setStringValue(DeModel.sharedInstance().getDemoMessage());
	}
	
	
	public void cancel(Object sender)
	{
		this.window().performClose(null);
	}


	public void ok(Object sender)
	{
		boolean valid
		= 	DeModel
				.sharedInstance()
					.validateSerialNumberInfo
					(
						 this.iName.stringValue()
					,	 this.iCompanyName.stringValue()
					,	 this.iSerialNumber.stringValue()
					); 						 
		
		if (valid)
		{
			// Stored only after validation, so rejected input never overwrites the saved
			// registration.
			DeModel.sharedInstance().setSerialNumber(this.iSerialNumber.stringValue());
			
			DeModel.sharedInstance().setRegisteredUser(this.iName.stringValue());
			DeModel.sharedInstance().setRegisteredCompany(this.iCompanyName.stringValue());
			// Must follow the setters, because it asks DeModel whether the product is now
			// registered.
			IrritatingWindowController.shouldCheckRegistration();
			this.window().performClose(null);
		}
		
		else
		{
			// shouldReEditSerialNumber returns true, so after the alert the window stays open for
			// editing; the close branch runs only when it returns false.
			if (false == this.shouldReEditSerialNumber())
			{
				this.window().performClose(null);
			}
		}
	}


	/**
	 * Runs a blocking critical alert with only an OK button, since both alternate button titles
	 * are null, then answers true.
	 */
	public boolean shouldReEditSerialNumber()
	{
		NSAlertPanel.runCriticalAlert
		(
			LocUtils.locString
			(
				"Invalid Serial Number"
			,	"Title of an alert panel shown when the user has entered an invalid serial number"
			)
		,	LocUtils.locString
			(
				"As well as checking the serial number, make sure that the values used for \"name\" and \"company\" "
			+	"match the values originally used when purchasing the serial number."
			,	"description in an alert shown when the user has entered an invalid serial number"
			)
		,	LocUtils.locString
			(
				"OK"
			,	"alert button title"
			)
		,	null
		,	null
		);

		return true;
	}


	public void visitWebstore(Object sender)
	{
		AppDelegate.sharedInstance().visitWebstore(null);
	}

	
	/**
	 * Closes this window before starting the purchase through the application delegate, passing
	 * the original sender along.
	 */
	protected void integratedPurchase(Object sender)
	{
		/*
		 * close this
		 */
		this.window().performClose(this);

		/*
		 * Purchase!
		 */
		AppDelegate.sharedInstance().purchase(sender);
	}
}
