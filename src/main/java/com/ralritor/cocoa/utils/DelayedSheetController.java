package com.ralritor.cocoa.utils;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSTimer;

public class DelayedSheetController {

	public NSWindow iSheet;
	private String mNibName;
	private NSWindow mParentWindow;
	NSTimer mSafeTimer;
	boolean mCancelledFlag, mSheetDisplayed;
	public boolean mSheetClosed = false; // this is true when the sheet has
											// closed

	public DelayedSheetController(long delayMilliseconds, NSWindow parentWindow, String nibName) {
		mNibName = nibName;
		mParentWindow = parentWindow;

		// a delay of 0 starts no timer
		if (0 != delayMilliseconds) {
			startTimer(delayMilliseconds);
		}
	}

	protected void startTimer(long delayMilliseconds) {
		NSSelector aSelector = new NSSelector("displaySheet", new Class[] { Object.class });
		// NSTimer takes seconds, so 500 ms becomes 0.5, and false makes it fire once.
		mSafeTimer = new NSTimer(delayMilliseconds / 1000.0, this, aSelector, null, false);
		// The timer is added to the current run loop, so construct this on a thread whose run loop
		// runs, normally the main thread.
		NSRunLoop.currentRunLoop().addTimerForMode(mSafeTimer, "NSDefaultRunLoopMode");
	}

	/**
	 * Displays the sheet straight away, without waiting for the timer.
	 */
	public void displaySheet() {
		displaySheet(null);
	}

	protected void displaySheet(NSTimer timer) {

		// Abort if the sheet has been cancelled
		if (mCancelledFlag) return;

		// Tidy up in prep for display
		willDisplaySheet();

		// Display the progress panel
		if (false == NSApplication.loadNibNamed(mNibName, this)) {
			System.err.println("Couldn't load the nib called \"" + mNibName + "\"");
		} else {
			// Init the progress display panel
			// Set it's delegate so we can find out when it's done
			NSSelector endSheetMethod = new NSSelector("sheetDidEnd", new Class[] { NSWindow.class, int.class, Object.class });

			// Show the sheet that holds the progress display tool to the user.
			NSApplication.sharedApplication().beginSheet(iSheet, mParentWindow, this, endSheetMethod, null);

			iSheet.makeKeyAndOrderFront(this);
			// Lets cancel() know to end the sheet instead of only marking it closed.
			mSheetDisplayed = true;
		}

		// Runs even when the nib failed to load, so overrides must cope with unset outlets.
		didDisplaySheet();
	}

	public void willDisplaySheet() {
	}

	public void didDisplaySheet() {
	}

	/**
	 * Cancels the sheet, closing it if it is already displayed.
	 */

	public void cancel(Object sender) {
		// Set before the timer fires, this flag stops displaySheet from showing the sheet at all.
		mCancelledFlag = true;
		if (mSheetDisplayed) {
			closeSheet();
		}else{
			mSheetClosed = true;
		}
	}

	protected void closeSheet() {
		try {
			// Exceptions from endSheet are dropped, so cancelling never throws.
			NSApplication.sharedApplication().endSheet(iSheet);
		} catch (Exception ex) {
		}
	}

	public void sheetDidEnd(NSWindow sheet, int returnCode, Object contextInfo) {
		sheet.close(); // Kill the sheet - Don't know why this isn't done by
						// the endSheet method of NSApplication
		mSheetClosed = true;
	}

}
