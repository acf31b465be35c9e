/*
 * Sends commands to a web view by posting notifications on the default NSNotificationCenter. The
 * view is the notification object, and the arguments are packed into a userInfo dictionary under
 * keys from WebViewGlueDefinitions. Whatever observes those notification names does the actual
 * work; these methods only post and return.
 */
package com.ralritor.cocoa.webkit;

import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSNotificationCenter;

import java.io.Reader;

// ** WebViewGlue ***************************************************************

public class WebViewGlue
{
	protected Reader htmlReader;

	public static void setHTMLContent
		( com.apple.cocoa.application.NSView webView
		, String htmlString )
	{
		// The NSDictionary constructor takes the value first and the key second, so the HTML
		// string is stored under HTML_CONTENTS.
		NSDictionary userInfo = new NSDictionary
			( htmlString
			, com.ralritor.cocoa.webkit.WebViewGlueDefinitions.HTML_CONTENTS );
		
		NSNotificationCenter.defaultCenter().postNotification
			(com.ralritor.cocoa.webkit.WebViewGlueDefinitions.SET_HTML_CONTENTS
			, webView, userInfo );
	}

	public static void setDelegate
		( com.apple.cocoa.application.NSView webView
		, Object delegate )
	{
		NSDictionary userInfo = new NSDictionary
			( delegate
			, com.ralritor.cocoa.webkit.WebViewGlueDefinitions.DELEGATE );

		com.apple.cocoa.foundation.NSNotificationCenter.defaultCenter().
			postNotification
				( com.ralritor.cocoa.webkit.WebViewGlueDefinitions.SET_DELEGATE
				, webView, userInfo );
	}

	public static void updateElementWithID
		( com.apple.cocoa.application.NSView webView
		, String id
		, String newContents )
	{
		// The two arrays are parallel: id pairs with ELEMENT_ID and newContents pairs with
		// TEXT_CONTENTS.
		NSDictionary userInfo = new NSDictionary
			( new Object[]{id, newContents}
			, new Object[]{com.ralritor.cocoa.webkit.WebViewGlueDefinitions.ELEMENT_ID,
				com.ralritor.cocoa.webkit.WebViewGlueDefinitions.TEXT_CONTENTS} );
			
		com.apple.cocoa.foundation.NSNotificationCenter.defaultCenter().
			postNotification
				( com.ralritor.cocoa.webkit.WebViewGlueDefinitions.SET_ELEMENT_TEXT_VALUE
				, webView, userInfo );
	}
}
