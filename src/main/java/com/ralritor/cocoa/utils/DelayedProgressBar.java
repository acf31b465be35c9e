package com.ralritor.cocoa.utils;

import com.apple.cocoa.application.NSProgressIndicator;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;

public class DelayedProgressBar extends DelayedSheetController implements Runnable {

	public NSProgressIndicator iProgressBar;
	public NSTextField iDescription;
	protected String mDescription;
	protected long mDelayMilliseconds = 500;
	protected ProgressInfoInterface mInfo;
	protected double mLastValue;
	protected volatile boolean mFinishedFlag;

	protected Thread mThread;

	protected boolean mUseThreadedAnimation;

	public DelayedProgressBar(long delay, NSWindow parent, String descriptionOfWhatsGoingOn, ProgressInfoInterface progressInfo) {
		// The sheet appears only after delay milliseconds. A delay of 0 starts no timer, so
		// displaySheet must then be called directly.
		super(delay, parent, "DelayedProgressBar.nib");
		mDescription = descriptionOfWhatsGoingOn;
		mInfo = progressInfo;
	}

	public void useThreadedAnimation() {
		mUseThreadedAnimation = true;
	}

	public void didDisplaySheet() {

		// if there's no progress info, assume an indeterminate progress bar is
		// needed
		iProgressBar.setIndeterminate((null == mInfo) ? true : false);

		if (null == mInfo) {
			// With no progress info the bar is indeterminate and animates on its own thread, so it
			// keeps moving while the main thread is busy.
			iProgressBar.setUsesThreadedAnimation(true);
			iProgressBar.startAnimation(null);
		}

		// init the description if it was passed in
		if (null != mDescription) {
			iDescription.setStringValue(mDescription);

		}

		if (mUseThreadedAnimation) {
			if (null == mThread) {
				mThread = new Thread(this);
				mThread.start();
			}
		}
	}

	public void run() {
		// Polls until sheetDidEnd sets mFinishedFlag. It sleeps only after a change, so an
		// unchanged percentage loops without pausing.
		while (false == mFinishedFlag) {
			if (mCancelledFlag) {
				closeSheet();
				break;
			}

			if (null != mInfo) {
				double d = mInfo.getCurrentPercentage();
				if (mLastValue != d) {
					iProgressBar.setDoubleValue(mInfo.getCurrentPercentage());
					mLastValue = d;
					try {
						Thread.sleep(mDelayMilliseconds);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		// Cleared so that a later didDisplaySheet can start a new thread.
		mThread = null;
	}

	public NSProgressIndicator progressBar() {
		return iProgressBar;
	}

	/**
	 * This is called by Cocoa when the end sheet message is received - that is
	 * when the user presses cancel or one of the buttons on the sheet
	 */
	public void sheetDidEnd(NSWindow sheet, int returnCode, Object contextInfo) {
		// Call the superclasses sheetDidEnd method so that
		// DelayedSheetController can restabilise
		super.sheetDidEnd(sheet, returnCode, contextInfo);
		// Ends the polling loop in run().
		mFinishedFlag = true;
	}

}
