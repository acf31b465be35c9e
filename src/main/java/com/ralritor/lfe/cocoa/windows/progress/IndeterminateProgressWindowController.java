/*
 * Shows a window with a spinning indeterminate progress bar and a description, and forwards its
 * Cancel action to an optional callback together with a caller-supplied object. A description
 * given before the nib connects the outlets is kept in mDescription, and awakeFromNib copies it
 * into the field.
 */
package com.ralritor.lfe.cocoa.windows.progress;

import com.apple.cocoa.application.NSProgressIndicator;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindowController;

public class IndeterminateProgressWindowController extends NSWindowController
{
    public NSTextField iDescription;
    public NSProgressIndicator iProgress;
	protected ProgressWindowCallback mCancelCallback;
    protected Object				mUserObject;
    protected String				mDescription;
  	
  
    public IndeterminateProgressWindowController(String description, ProgressWindowCallback callback, Object o)
	{
		super("IndeterminateProgress");
		if (null != description)
		{
			this.setDescription(description);
		}
		if (null != callback)
		{
			this.setCallback(callback, o);
		}
	}


    public void awakeFromNib()
	{
    	if (null != mDescription)
    	{
    		this.setDescription(mDescription);
    	}
		this.iProgress.setUsesThreadedAnimation(true);
		this.iProgress.startAnimation(null);
	}


    /**
     * Does nothing when no callback was set; closing the window is left to the callback.
     */
    public void cancel(Object sender)
	{
		if (null != mCancelCallback)
		{
			mCancelCallback.cancelled(this, mUserObject);
		}
	}


    public void setCallback(ProgressWindowCallback cancel, Object userObject)
	{
		mCancelCallback = cancel;
		mUserObject = userObject;
	}


    /**
     * While iDescription is still null, before the nib has loaded, the text is only remembered;
     * afterwards it goes straight to the field. Callers may therefore set it at any point.
     */
    public void setDescription(String description)
	{
		if (null == iDescription)
		{
			mDescription = description;
		}
		else
		{
			iDescription.setStringValue(description);
		}
	}


    /**
     * Implemented by callers to react to Cancel; it receives the controller and the user object
     * passed to setCallback.
     */
    public interface ProgressWindowCallback
	{
    	public void cancelled(IndeterminateProgressWindowController controller, Object object);
	}
}
