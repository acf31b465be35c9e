/*
 * Settings pane with no outlets or behavior beyond asking for a 180-point window.
 */
package com.ralritor.lfe.cocoa.windows.info;

public class SuiteInfoViewController extends BaseFileInfoViewController	{

	public float getPreferredHeight()
	{
		return 180;
	}

}
