/*
 * Preference pane for gettext tools. A msgfmt path and two command templates are loaded into text
 * fields, stored back verbatim by savePrefs, and replaced with the PrefsConstants defaults on
 * reset.
 */
package com.ralritor.lfe.cocoa.windows.prefs;

import com.apple.cocoa.application.NSTextField;
import com.ralritor.lfe.cocoa.prefs.PrefsConstants;
import com.ralritor.lfe.prefs.UtilityPrefs;

public class GettextPrefController extends PrefController {

	public static final String kGettextTabID = "gettext";

	public NSTextField iLocation;
	public NSTextField iMsgCatCommand;
	public NSTextField iApplyCompendiaCommand;
	
	public void initUI()
	{
		super.initUI();
		// The fallbacks here are literal strings, while reset takes its values from
		// PrefsConstants. The templates keep placeholder words such as COMPENDIA, POFILES and
		// OUTPUTPOFILE as typed; nothing in this class substitutes them.
		iLocation.setStringValue(UtilityPrefs.userPrefs().getPref("Gettext.msgfmt.location", "/sw/bin/msgfmt"));
		iMsgCatCommand.setStringValue(UtilityPrefs.userPrefs().getPref("Gettext.createCompendia.template", "/usr/local/bin/msgcat -o COMPENDIA POFILES"));		
		iApplyCompendiaCommand.setStringValue(UtilityPrefs.userPrefs().getPref("Gettext.Apply.Compendia.template", "/sw/bin/msgmerge -C COMPENDIA -o OUTPUTPOFILE /dev/null POFILE"));
		}
	
	public void savePrefs()
	{
		UtilityPrefs.userPrefs().setPref("Gettext.msgfmt.location", iLocation.stringValue());
		UtilityPrefs.userPrefs().setPref("Gettext.createCompendia.template", iMsgCatCommand.stringValue() );
		UtilityPrefs.userPrefs().setPref("Gettext.Apply.Compendia.template", iApplyCompendiaCommand.stringValue());
	}
	
	public void reset()
	{
		iLocation.setStringValue(PrefsConstants.kMsgfmtLocationDefaultValue);
		iMsgCatCommand.setStringValue(PrefsConstants.kCreateCompendiaCommandDefaultValue);
		iApplyCompendiaCommand.setStringValue(PrefsConstants.kApplyCompendiaCommandDefaultValue);
	}
	
	public String identifier()
	{
		return kGettextTabID;
	}
	
	public int getPreferredHeight()
	{
		return 460;
	}
	
}
