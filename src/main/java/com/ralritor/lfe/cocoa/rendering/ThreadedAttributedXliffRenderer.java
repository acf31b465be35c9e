/*
 * Runs the shared AttributedStringXliffRenderer on a background thread. The three-argument start
 * stores the root element, callback and progress object, then launches run, which renders inside
 * its own autorelease pool, keeps the rendered string and trans-unit count, and notifies the
 * callback. Read getRenderedString and getItemCount after didFinish; they stay null and zero if
 * rendering threw.
 */
package com.ralritor.lfe.cocoa.rendering;

import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSAutoreleasePool;
import com.apple.cocoa.foundation.NSMutableAttributedString;
import com.ralritor.lfe.rendering.XliffRendererProgress;
import com.ralritor.utils.DebugTimer;
import com.ralritor.xsl.ProcessFinishedInterface;

import org.w3c.dom.Element;

public class ThreadedAttributedXliffRenderer extends Thread {

	Element							mRootElement;
	ProcessFinishedInterface		mFinishedCallback;
	NSMutableAttributedString		mRenderedString;
	XliffRendererProgress	 		mProgressInfo;
	int								mItemCount;

	public ThreadedAttributedXliffRenderer() {}
	
	/**
	 * This overload only prints a message and never launches the thread.
	 */
	public void start() {
		System.out.println( "Use start( Element, ProcessFinishedInterface ) instead" );
	}
	
	public void start( Element xliffRootElement, ProcessFinishedInterface finishedCallback, XliffRendererProgress progressInfo )	{
		mRootElement 	= xliffRootElement;
		mFinishedCallback = finishedCallback;
		mProgressInfo = progressInfo;
		super.start();
	}
	
	public void run() {
		int poolID = NSAutoreleasePool.push();
		try {
			DebugTimer.sharedInstance().start( this );
			
			AttributedStringXliffRenderer renderer = AttributedStringXliffRenderer.sharedInstance();				
			renderer.render( mRootElement, mProgressInfo );
			
			mRenderedString = renderer.getRenderedString();
			mItemCount = renderer.getNumberOfTransUnitsProcessed();
			
			DebugTimer.sharedInstance().stop( this, "Rendering took :" );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		
		// The callback fires on this worker thread even after an exception, so a waiting caller is
		// always told the work ended.
		this.mFinishedCallback.didFinish( this, null );
		
		NSAutoreleasePool.pop( poolID );			
	}
	
	public NSAttributedString getRenderedString() {
		return mRenderedString;
	}
	
	public int getItemCount() {
		return mItemCount;
	}
	
	public void pullHandbrake() {
		System.out.println ( "ph1" );
	}

}
