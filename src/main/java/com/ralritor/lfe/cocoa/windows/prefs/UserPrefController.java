/*
 * Edits the user's email, telephone, company and name, filling the fields in initUI and writing
 * them back in savePrefs. The name is read and written through UtilityPrefs' default username
 * rather than getPref, so an empty name is handled there. reset only changes the fields, and
 * nothing is stored until savePrefs runs.
 */
package com.ralritor.lfe.cocoa.windows.prefs;

import com.apple.cocoa.application.NSImageView;
import com.apple.cocoa.application.NSTextField;
import com.ralritor.lfe.cocoa.prefs.PrefsConstants;
import com.ralritor.lfe.prefs.UtilityPrefs;

/** Controls the pref pane for user defaults
 *
 */
public class UserPrefController  extends PrefController {

	// Interface Vars
	protected NSTextField iEmailAddress;
	protected NSTextField iTelephoneNumber;
	protected NSTextField iName;
	protected NSTextField iCompanyName;
	protected NSImageView iPhoto;
	
	
	public void initUI() {

		// An unset email shows a prompt, and savePrefs would store that prompt as the address if
		// the user leaves it unchanged.
		iEmailAddress.setStringValue(getPref("User.EmailAddress", "*Set Email address in Preferences*"));
		iTelephoneNumber.setStringValue(getPref("User.TelephoneNumber", ""));
		iName.setStringValue(UtilityPrefs.userPrefs().getDefaultUsername());
		iCompanyName.setStringValue(getPref("User.CompanyName", ""));

	} // initUI


	public void savePrefs() {


		setPref("User.EmailAddress", iEmailAddress.stringValue());
		setPref("User.TelephoneNumber", iTelephoneNumber.stringValue());
		setPref("User.CompanyName", iCompanyName.stringValue());

		UtilityPrefs.userPrefs().setDefaultUsername(iName.stringValue());


	} // savePrefs


	public void reset() {

		iEmailAddress.setStringValue(PrefsConstants.kUserEmailAddressDefaultValue);
		iTelephoneNumber.setStringValue(PrefsConstants.kUserTelephoneNumberDefaultValue);
		iName.setStringValue("");		// an empty name falls back to the registered or system user name
		iCompanyName.setStringValue(PrefsConstants.kUserCompanyNameDefaultValue);

	} // reset


	/*-----------------------------------------------------------------------------------------------------------*/
	/*
		Support Methods
	*/
	/*-----------------------------------------------------------------------------------------------------------*/

	/** The ID for this pref pane
	 * @return
	 */
	public String identifier() {
		// Must match the tab item's identifier for the window to resize to 340 when this tab is
		// selected.
		return("user");
	} // identifier

	public int getPreferredHeight() {
		return(340);
	} // getPreferredHeight

	/*-----------------------------------------------------------------------------------------------------------*/

} // class UserPrefController
