package com.ralritor.lfe.cocoa.app;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSProgressIndicator;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.application.NSWindowController;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSTimer;
import com.ralritor.cocoa.utils.WeakReferenceHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
	This class shows a sheet with a description and the latest line of the external process's
	error output as the process runs.  Subclasses set the description and implement any work
	to be done once the process has finished.
*/
public abstract class AppleGlotProgressSheet extends NSWindowController
{
	private NSTimer mPingTimer;
	private Process mProcess;
	public NSProgressIndicator iProgressBar;
	public NSTextField iStatus;
	public NSTextField iDescription;
	private BufferedReader mErrorReader;
	private BufferedReader mOutputReader;
	private int mStatusLineCounter;
	private NSWindow mParentWindow;
	protected String mGeneralDescription;
		
	public AppleGlotProgressSheet(NSWindow aParentWindow)
	{
		super("AppleGlotProgressSheet");
		mParentWindow = aParentWindow;
	}
	/**
		Called by the subclass when it is ready to start showing the sheet.  The sheet
		cannot be shown by simply calling showWindow - the way the sheet is implemented
		is that the progress indicator and status line are updated by a timer that "pings".
	*/
	public void start(Process aProcess)
	{
		mProcess = aProcess;
		mErrorReader = new BufferedReader(new InputStreamReader(mProcess.getErrorStream()));
		mOutputReader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
		NSApplication.sharedApplication().beginSheet(window(), mParentWindow, null, null);
		NSSelector selector = new NSSelector("ping", new Class[]{Object.class});
        mPingTimer = new NSTimer(0.5, this, selector, null, false);
        NSRunLoop.currentRunLoop().addTimerForMode(mPingTimer, "NSDefaultRunLoopMode");
	}
    
	public void awakeFromNib()
    {
		iDescription.setStringValue(mGeneralDescription);
    }

	/**
		Update the progress indicator and status line.  Check to see if the external process is finished - if so
		hide the sheet and call a method so that subclasses may perform whatever work needs
		to be performed after the progress sheet completes.  Otherwise schedule another ping.
	*/
	protected void ping(Object o)
	{
		try 
		{
			iProgressBar.animate(this);
			// both outputs are drained on every tick, so a talkative process never blocks on a full pipe
			while(mOutputReader.ready())
			{
				mOutputReader.readLine();
			}
			while(mErrorReader.ready())
			{
				String line = ++mStatusLineCounter + " : " + mErrorReader.readLine().trim(); 
				iStatus.setStringValue(line);
			}
			// if not complete, throws an exception
			mProcess.exitValue();
			WeakReferenceHolder.sharedInstance().remove(mPingTimer);
			removeSheet(window());
			processDidFinish(mProcess.exitValue());
			mOutputReader.close();
			mErrorReader.close();
			mProcess.getOutputStream().close();
		}
		catch(IllegalThreadStateException ex)
		{
			// not complete
			NSSelector selector = new NSSelector("ping", new Class[]{Object.class});
            WeakReferenceHolder.sharedInstance().remove(mPingTimer);
            mPingTimer = new NSTimer(0.1, this, selector, null, false);
            WeakReferenceHolder.sharedInstance().add(mPingTimer);
			NSRunLoop.currentRunLoop().addTimerForMode(mPingTimer, "NSDefaultRunLoopMode");
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
		subclasses implement this to perform whatever work needs to be performed after the progress sheet completes.
	*/
	protected abstract void processDidFinish(int aReturnCode);
	
	protected void removeSheet(NSWindow aSheet)
	{
    	NSApplication.sharedApplication().endSheet(aSheet);
		aSheet.orderOut(this);
        WeakReferenceHolder.sharedInstance().remove(this);
	}

}
