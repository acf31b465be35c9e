/*
 * Keeps a floating window inside the main screen and closes it once the product is registered.
 * awakeFromNib raises the window's level, gives it a 250-point square frame and makes the
 * controller its delegate so that moves reach windowDidMove. shouldCheckRegistration, called after
 * a successful manual registration, closes the most recently constructed instance when DeModel
 * reports the product registered.
 */
package com.ralritor.lfe.cocoa.windows.registration;

import com.apple.cocoa.application.NSScreen;
import com.apple.cocoa.application.NSWindowController;
import com.apple.cocoa.foundation.NSMutableRect;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSRect;
import com.ralritor.lfe.cocoa.security.DeModel;

public class IrritatingWindowController extends NSWindowController
{
	protected static IrritatingWindowController mSharedInstance;
	/**
	 * Set by every constructor, so it can differ from mSharedInstance when instances are created
	 * directly.
	 */
	protected static IrritatingWindowController mActiveInstance;
	
	public IrritatingWindowController()
	{
		super("ImportCriteriaView");
		mActiveInstance = this;
	}

	
	public static IrritatingWindowController sharedInstance() 
	{
		if (null == mSharedInstance)
		{
			mSharedInstance = new IrritatingWindowController();
		}
		
		return mSharedInstance;
	}
	

	public void awakeFromNib()
	{
		this.window().setLevel(1000);
		this.window().setFrame(new NSRect(20.0F, 0.0F, 250.0F, 250.0F), true);
		this.window().setDelegate(this);
	}
	

	// Keeps the window within the bounds of the main screen
	protected void windowDidMove(NSNotification notification)
	{
		// Clamps the origin to x in [20, width−220] and y in [20, height−200] of the main screen;
		// for example, on a 1440-point-wide screen an x of 1300 becomes 1220.
		NSRect oldFrame = this.window().frame();
		NSMutableRect frame = new NSMutableRect(oldFrame);
		NSRect screenRect = NSScreen.mainScreen().frame();
		
		if (frame.x() < 20.0F)
		{
			frame.setX(20.0F);
		}
		
		if (frame.x() > screenRect.width() - 220.0F)
		{
			frame.setX(screenRect.width() - 220.0F);
		}
		
		if (frame.y() < 20.0F)
		{
			frame.setY(20.0F);
		}
		
		if (frame.y() > screenRect.height() - 200.0F)
		{
			frame.setY(screenRect.height() - 200.0F);
		}
		
		// Resets the frame only when a bound was applied, so the move notification that setFrame
		// posts finds nothing left to clamp.
		if (false == oldFrame.isEqualToRect(frame))
		{
			this.window().setFrame(frame, true);
		}
	}


	/**
	 * Does nothing when no instance has been constructed or DeModel reports the product
	 * unregistered.
	 */
	static final void shouldCheckRegistration()
	{
		if (null != mActiveInstance)
		{
			if (DeModel.sharedInstance().isRegistered())
			{
				mActiveInstance.close();
			}
		}
	}
}
