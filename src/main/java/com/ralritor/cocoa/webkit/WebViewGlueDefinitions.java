/*
 * Shared string constants: the first three are notification names posted by WebViewGlue, and the
 * last four are the userInfo keys their arguments are stored under. Observers must use the same
 * values.
 */
package com.ralritor.cocoa.webkit;

// ** WebViewGlueDefinitions ****************************************************

public interface WebViewGlueDefinitions
{
	public static final String SET_HTML_CONTENTS
		= "setWebViewContentUsingString";

	public static final String SET_DELEGATE
		= "setDelegate";

	public static final String SET_ELEMENT_TEXT_VALUE
		= "updateElementWithID";


	public static final String HTML_CONTENTS = "html_string";

	public static final String DELEGATE = "delegate";

	public static final String ELEMENT_ID = "id";

	public static final String TEXT_CONTENTS = "contents";
}
