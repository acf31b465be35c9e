/*
 * Preference pane for automatic translation status. A checkbox turns the feature on, and a popup
 * filled from the TranslationStates.strings resource picks the default status by represented
 * object. Saving writes both preferences and then resets a TranslationStateMaintainer held in a
 * static field and created on first use, so the reset always follows the stored values.
 */
package com.ralritor.lfe.cocoa.windows.prefs;

import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.foundation.NSBundle;
import com.ralritor.cocoa.menus.fillers.StringsFileMenuFiller;
import com.ralritor.lfe.cocoa.editor.xliff.TranslationStateMaintainer;
import com.ralritor.lfe.cocoa.prefs.PrefsConstants;

import java.io.File;

public class AutoTranslationStatusPrefController extends PrefController {

	public NSButton iAutoTransEnabledCheckbox;
	public NSPopUpButton iStatusList;
	
	protected static TranslationStateMaintainer mSharedInstance;
	
	public AutoTranslationStatusPrefController()
	{
		super();
	}
	
	/**
	 * clearMenu runs first, so when the resource is missing the popup is left empty and the method
	 * prints a stack trace and returns.
	 */
	public void fillStateMenu() 
	{
		clearMenu(iStatusList.menu());
		
		String stringsPath = NSBundle.mainBundle().pathForResource("TranslationStates", "strings");

		if (null == stringsPath) {
			try {
				new Exception("Couldn't find TranslationStates.strings in the mainbundle").printStackTrace();
			} finally {
				return;
			}
		}

		File stringsFile = new File(stringsPath);
		StringsFileMenuFiller.fill(iStatusList.menu(), stringsFile, false , null);
	}

	public static TranslationStateMaintainer getSharedTranslationMaintainer()
	{
		if (null == mSharedInstance) {
			mSharedInstance = new TranslationStateMaintainer();
		}
		return mSharedInstance;
	}
	
	public void initUI()
	{
		fillStateMenu();
		boolean enabledPref = getPref("Editor.ShouldAutoSetTranslationStatus", true);
		iAutoTransEnabledCheckbox.setState(enabledPref ? NSCell.OnState : NSCell.OffState);
		// The popup item is matched by represented object, not by title, with translated as the
		// fallback value. An unmatched value leaves the selection unchanged and is logged.
		chooseMenuItemRepObjectUsingPrefValue("Editor.AutoTranslationStatusDefault", "translated", iStatusList);	
	}
	
	public void savePrefs()
	{
		setPref("Editor.ShouldAutoSetTranslationStatus", NSCell.OnState == iAutoTransEnabledCheckbox.state());
		setPref("Editor.AutoTranslationStatusDefault", (String) iStatusList.selectedItem().representedObject());
		updateTranslationStateMaintainer();
	}
	
	public void reset()
	{
		iAutoTransEnabledCheckbox.setState(PrefsConstants.kAutoSetTranslationStatusDefaultValue ? NSCell.OnState : NSCell.OffState);
		iStatusList.selectItemAtIndex(iStatusList.indexOfItemWithRepresentedObject(PrefsConstants.kAutoTranslationStatusDefaultValue));
	}
	
	/**
	 * Static so it can be called without a pane instance; the maintainer is created on first use.
	 */
	public static void updateTranslationStateMaintainer()
	{
		getSharedTranslationMaintainer().reset();
	}

	public String identifier()
	{
		return "autotranslation";
	}
	
	public int getPreferredHeight()
	{
		return 410;
	}
	
	
}
