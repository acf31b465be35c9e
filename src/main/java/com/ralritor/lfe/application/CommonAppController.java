/*
 * Holds a single lazily created CommonAppController, built on the first getSharedAppController
 * call and returned on every later one.
 */
package com.ralritor.lfe.application;

import com.ralritor.lfe.cocoa.windows.ErrorWindowController;

// ** CommonAppController *******************************************************

public class CommonAppController
{
	static CommonAppController mSharedController = null;
	
	static ErrorWindowController mErrorWindow;

	public static CommonAppController getSharedAppController()
	{
		if ( null == mSharedController )
		{
			mSharedController = new CommonAppController();
		}
		
		return mSharedController;
	}
}
