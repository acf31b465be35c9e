/*
 * Preference pane for the AppleGlot location. initUI loads the stored path into a text field,
 * savePrefs writes the field back, and reset only puts the default into the field until the next
 * save. browse opens a sheet for picking an application, and openPanelDidEnd copies the chosen
 * path into the field.
 */
package com.ralritor.lfe.cocoa.windows.prefs;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSOpenPanel;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.lfe.cocoa.prefs.PrefsConstants;
import com.ralritor.lfe.prefs.UtilityPrefs;

public class AppleGlotPrefController extends PrefController {

	public static final String kAppleGlotTabID = "appleglot";
	private static final String kDefaultLocation = "/Developer/Applications";
	private static final String kAppleGlotName = "AppleGlot";

	public NSTextField iLocation;
	
	public void initUI()
	{
		super.initUI();
		iLocation.setStringValue(UtilityPrefs.userPrefs().getPref("AppleGlot.Location", ""));
	}
	
	public void savePrefs()
	{
		UtilityPrefs.userPrefs().setPref("AppleGlot.Location", iLocation.stringValue());
	}
	
	public void reset()
	{
		iLocation.setStringValue(PrefsConstants.kAppleGlotLocationDefaultValue);
	}
	
	public String identifier()
	{
		return kAppleGlotTabID;
	}
	
	public int getPreferredHeight()
	{
		return 280;
	}
	
	/**
	 * The sheet starts in /Developer/Applications with AppleGlot preselected and accepts only
	 * files of type app. The panel is added to WeakReferenceHolder here and removed again in
	 * openPanelDidEnd.
	 */
	public void browse(Object aSender)
	{
		NSOpenPanel openPanel = new NSOpenPanel();
		// hold the open panel in the reference holder until the sheet ends
		WeakReferenceHolder.sharedInstance().add(openPanel);
		
		NSSelector selector = new NSSelector("openPanelDidEnd", new Class[] {NSOpenPanel.class, Integer.TYPE, Object.class});
		openPanel.beginSheetForDirectory(kDefaultLocation, kAppleGlotName, new NSArray(new Object [] { "app" }), 
				NSApplication.sharedApplication().keyWindow(),
				this, selector, null);							
		
	}
	
	/**
	 * aReturnCode is not consulted: whenever the panel reports filenames, the first one goes into
	 * the field. Storing it still needs savePrefs.
	 */
	public void openPanelDidEnd(NSOpenPanel aOpenPanel, int aReturnCode, Object aContext)
	{
		NSArray files = aOpenPanel.filenames();

		if (0 < files.count()) {
			iLocation.setStringValue((String) files.objectAtIndex(0));
		}
		
		WeakReferenceHolder.sharedInstance().remove(aOpenPanel);
	}

}
