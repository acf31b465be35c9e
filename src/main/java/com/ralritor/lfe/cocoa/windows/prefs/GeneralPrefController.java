/*
 * Preference pane for the default source and target locales. The combo boxes show display names,
 * which savePrefs converts back to ISO codes through AvailableLocalesDataSource before storing; it
 * then flushes the preferences.
 */
package com.ralritor.lfe.cocoa.windows.prefs;

import com.apple.cocoa.application.NSComboBox;
import com.ralritor.lfe.cocoa.prefs.AvailableLocalesDataSource;
import com.ralritor.lfe.cocoa.prefs.PrefsConstants;
import com.ralritor.lfe.prefs.UtilityPrefs;

public class GeneralPrefController extends PrefController {
	
	public NSComboBox iSourceLocale;
	public NSComboBox iTargetLocale;

	public void initUI()
	{
		System.out.println("iSourceLocale : '" + iSourceLocale + "'");
		System.out.println("iTargetLocale : '" + iTargetLocale + "'");
			
		// Stored values are ISO codes (en and fr when unset), converted to display names for the
		// combo boxes.
		iSourceLocale.setStringValue(AvailableLocalesDataSource.getDisplayForm(UtilityPrefs.userPrefs().getPref("General.DefaultSourceLocale", "en")));
		iTargetLocale.setStringValue(AvailableLocalesDataSource.getDisplayForm(UtilityPrefs.userPrefs().getPref("General.DefaultTargetLocale", "fr")));
	}
	
	public void savePrefs()
	{
		UtilityPrefs.userPrefs().setPref("General.DefaultSourceLocale", AvailableLocalesDataSource.getISOFromDisplayName(iSourceLocale.stringValue()));
		UtilityPrefs.userPrefs().setPref("General.DefaultTargetLocale", AvailableLocalesDataSource.getISOFromDisplayName(iTargetLocale.stringValue()));		
		// A flush failure is only printed; the values set above stay set.
		try {
			UtilityPrefs.userPrefs().flush();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void reset()
	{
		iSourceLocale.setStringValue(AvailableLocalesDataSource.getDisplayForm(PrefsConstants.kSourceLocaleDefaultValue));
		iTargetLocale.setStringValue(AvailableLocalesDataSource.getDisplayForm(PrefsConstants.kTargetLocaleDefaultValue));
	}
		
	public String identifier()
	{
		return "general";
	}
	
	public int getPreferredHeight()
	{
		return 290;
	}
}
