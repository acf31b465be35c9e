/*
 * Runs a sheet that lets the user pick a new target locale for an XLIFF DOM document and choose
 * what happens to its existing translations. askUser builds the controller, registers it with the
 * WeakReferenceHolder and shows its nib window as a sheet on the parent window. awakeFromNib then
 * fills the combo box and option matrix from the last saved choices. ok checks the locale, saves
 * both choices, closes the sheet, rewrites the document and posts a DOM-changed notification;
 * cancel only closes the sheet.
 */
package com.ralritor.cocoa.loc.xliff;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSComboBox;
import com.apple.cocoa.application.NSMatrix;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.application.NSWindowController;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.cocoa.prefs.AvailableLocalesDataSource;
import com.ralritor.lfe.prefs.UtilityPrefs;
import com.ralritor.lfe.xliff.XliffMiscellany;

import org.w3c.dom.Document;

public class ChangeTargetLocaleController extends NSWindowController {
	/**
	 * Tags of the option matrix cells. They are stored in the prefs as they are and turned into
	 * operation codes only in ok.
	 */
	protected static final int kRemoveTranslationsTag = 1;
	protected static final int kReuseTranslationsTag = 2;
	protected static final int kReuseTranslationsAndMarkTag = 3;
	public NSComboBox iNewTargetLocale;
	public NSMatrix iExistingTranslationsOption;
	protected Document mDocument;
	public ChangeTargetLocaleController(Document document) {
		super("ChangeTargetLocale");
		mDocument = document;
	}
	public void awakeFromNib() {
		readPrefs();
	}
	protected void readPrefs() {
		// The pref holds the ISO form that writePrefs stores, so it is converted back to the
		// display name the combo box shows; "fr" is used when nothing has been saved yet.
		iNewTargetLocale.setStringValue(AvailableLocalesDataSource.getDisplayForm(UtilityPrefs.userPrefs().getPref("General.ChangeLocale.LastLocale", "fr")));
		iExistingTranslationsOption.selectCellWithTag(UtilityPrefs.userPrefs().getPref("General.ChangeLocale.LastOperation", kRemoveTranslationsTag));
	}
	public static void askUser(NSWindow parent, Document document) {
		NSWindowController controller = new ChangeTargetLocaleController(document);
		WeakReferenceHolder.sharedInstance().add(controller);
		NSApplication.sharedApplication().beginSheet(controller.window(), parent, null, null);
	}
	public void ok(Object sender) {
		// A blank entry only beeps and leaves the sheet open, so nothing is saved or changed.
		if (iNewTargetLocale.stringValue().trim().length() == 0) {
			NSApplication.beep();
		} else {
			writePrefs();
			removeSheet(window());
			
			// maps the selected option tag to the operation code of XliffMiscellany.changeTargetLocales
			int operation = 4; // default
			// For example, tag 2 gives operation 3; an unknown tag keeps 4, the same as tag 3.
			switch (iExistingTranslationsOption.selectedTag()) {
				case kRemoveTranslationsTag: {
					operation = 1;
					break;
				}
				case kReuseTranslationsTag: {
					operation = 3;
					break;
				}
				case kReuseTranslationsAndMarkTag: {
					operation = 4;
					break;
				}
				default: break;
			}
			
			XliffMiscellany.changeTargetLocales(mDocument, getNewTargetLocale(), operation);
			XliffNotifications.postDOMChanged(mDocument, mDocument);
		}
	}
	protected void writePrefs() {
		UtilityPrefs.userPrefs().setPref("General.ChangeLocale.LastLocale",
		                                 AvailableLocalesDataSource.getISOFromDisplayName(iNewTargetLocale.stringValue()));
		UtilityPrefs.userPrefs().setPref("General.ChangeLocale.LastOperation", iExistingTranslationsOption.selectedTag());
	}
	protected String getNewTargetLocale() {
		return AvailableLocalesDataSource.getISOFromDisplayName(iNewTargetLocale.stringValue());
	}
	protected void removeSheet(NSWindow window) {
		NSApplication.sharedApplication().endSheet(window);
		window.orderOut(this);
		// Unregisters the controller that askUser added, once the window is off screen.
		WeakReferenceHolder.sharedInstance().remove(this);	
	}
	public void cancel(Object sender) {
		removeSheet(window());
	}
}
