/*
 * Shows warning sheets for AppleGlot-related failures through CocoaUtils.showWarningSheet, passing
 * the shared instance as the delegate and a string key as the context object. When a sheet ends,
 * alertDidEnd matches that key to decide on a follow-up action. The alternate button of the
 * AppleGlot-not-found sheet opens the AppleGlot web page, and that of the file-not-found sheet
 * opens the folder stored in mFolder. The other two sheets have no follow-up action.
 */
package com.ralritor.cocoa.loc.appleglot;

import com.apple.cocoa.application.NSAlert;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.application.NSWorkspace;
import com.ralritor.cocoa.utils.AlertSheetInterface;
import com.ralritor.lfe.application.CommonStrings;
import com.ralritor.lfe.cocoa.utils.CocoaUtils;
import com.ralritor.lfe.utils.FileUtilities;
import com.ralritor.loc.LocUtils;
import com.ralritor.utils.StringUtilities;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * These are the alerts that are used with the AppleGlot Protocol
 */
public class AppleGlotAlerts implements AlertSheetInterface {

    /**
     * These keys travel as the sheet's context object and are compared with equals in alertDidEnd;
     * only kAppleGlotNotFoundError and kFileNotFoundError trigger anything.
     */
    private static final String kDocumentNotFoundError = "docNotFoundErr"; //NON-NLS
	private static final String kNotPartOfAGEnvironment = "notPartOfAGEnv"; //NON-NLS
	private static final String kAppleGlotNotFoundError = "AppleGlotNotFound"; //NON-NLS
	private static final String kFileNotFoundError = "FileNotFoundErr"; //NON-NLS

    /**
     * Created on the first call to sharedInstance and reused by every alert afterwards.
     */
    private static AppleGlotAlerts mSharedInstance;

	/**
	 * Folder for the "Open Folder" button; a single field, so each file-not-found alert overwrites
	 * the folder of the previous one.
	 */
	private String mFolder;

	public static AppleGlotAlerts sharedInstance(){
		if(null == mSharedInstance){
			mSharedInstance = new AppleGlotAlerts();
		}
		return mSharedInstance;
	}

	/**
	 * Any other return code, or either of the two keys that have no alternate button, falls
	 * through with no action.
	 */
	public void alertDidEnd(NSAlert alert, int returnCode, Object obj) {
		if(obj.equals(kAppleGlotNotFoundError)){
			// 1001 is the second (alternate) button
			if(returnCode == 1001){
				try {
					NSWorkspace.sharedWorkspace().openURL(new URL("http://developer.apple.com/intl/localization/tools.html#appleglot")); //NON-NLS
				} catch (MalformedURLException e) {
					// A malformed address is only printed, so the click silently does nothing.
					e.printStackTrace();
				}
			}
		} else if(obj.equals(kFileNotFoundError)){
			if(returnCode == 1001){
				// Opens whichever folder showFileNotFoundAlert stored last.
				NSWorkspace.sharedWorkspace().openFile(mFolder);
			}
		}
	}

	public static void showAppleGlotNotFoundAlert(String path, NSWindow window) {
		// The attempted path is logged to stderr even when it is null or empty.
		System.err.println("AppleGlot Not Found - tried "+path); //NON-NLS
		// error.window.title
		String caption = LocUtils.locString("AppleGlot Not Found", "Title in error alert shown when the external tool AppleGlot couldn't be located");
		String message = null;
		// A null or empty path selects the message without a path. The formatted pattern doubles
		// the apostrophe because it passes through format, as in MessageFormat patterns, while the
		// plain message below is used as is.
		if(null != path && path.length() > 0){
			// error.window.message.path
			message = StringUtilities.format(LocUtils.locString("Couldn''t find an appropriate version of AppleGlot. Tried \"{0}\"", "{0} will be replaced the filepath.  Message in error alert shown when the external tool AppleGlot couldn't be located"), path);
		} else {
			// error.window.message
			message = LocUtils.locString("Couldn't find an appropriate version of AppleGlot.", "Message in error alert shown when the external tool AppleGlot couldn't be located");
		}
		String alternate = LocUtils.locString("AppleGlot Website",  "Button title - clicking on this button will send the user to the AppleGlot website");

		// The alternate button supplies return code 1001, which alertDidEnd turns into opening the
		// website.
		CocoaUtils.showWarningSheet(sharedInstance(), caption, message, CommonStrings.kOK, alternate, null, window, kAppleGlotNotFoundError);
	}

	public static void showDocumentNotFoundAlert(String path, NSWindow window){
		// error.window.title
		String caption = LocUtils.locString("Document Not Found", "Title in error alert where the doc to be opened couldn't be located"); // #loc_cocoa#
		// error.window.message
		String message = StringUtilities.format(LocUtils.locString("The document \"{0}\" may have been deleted or moved before it could be opened successfully.  Please try again.", "{0} will be replaced by the path to the file.  This is aMessage in error alert where the doc to be opened couldn't be located"), path); // #loc_cocoa#

		// No alternate button is given, so alertDidEnd takes no action for this key.
		CocoaUtils.showWarningSheet(sharedInstance(), caption, message, CommonStrings.kOK, null, null, window, kDocumentNotFoundError);
	}

	/**
	 * The file couldn't be found inside an app that is in progress.  This happens when an item exists in the WorkGlossary, but can't be found in the project file.
	 *
	 * @param directory where AppleGlot thinks the file is supposed to be.
	 */
	public static void showFileNotFoundAlert(String partialPathInApp, String directory, NSWindow window) {
		// error.window.title
		String caption = LocUtils.locString("File Not Found", "Title in an error alert where a specific file inside the workglossary could not be found inside the application being localised");
		// error.window.message
		String message = StringUtilities.format(LocUtils.locString("The file \"{0}\" could not be found inside the \"{1}\" folder.", "{0} will be replaced by a partial path to a file while {1} will be replaced by the name of the folder.  This is a message in error alert where a specific file inside the workglossary could not be found inside the application being localised"), new Object[] { partialPathInApp, FileUtilities.getFilenameFromPath(directory)});
		// Only the last name of the directory appears in the message, but the full directory is
		// kept for the button.
		String alternate = LocUtils.locString("Open Folder", "Button Title in an error alert where a specific file inside the workglossary could not be found inside the application being localised");

		// Stored before the sheet appears so that alertDidEnd can open it when the alternate
		// button is clicked.
		sharedInstance().mFolder = directory;

		CocoaUtils.showWarningSheet(sharedInstance(), caption, message, CommonStrings.kOK, alternate, null, window, kFileNotFoundError);
	}     
    /**
     * Like the document-not-found alert, this sheet offers only OK, so its key has no handler in
     * alertDidEnd.
     */
    public static void showNotPartOfAGEnvironmentAlert(String path, NSWindow window){
		// error.window.title
		String caption = LocUtils.locString("Not part of an AppleGlot environment", "Title in error alert where an AppleGlot operation is attempted on a WorkGlossary but it's not in the folder environment that AppleGlot expects it to be.");
		// error.window.message
		String message = StringUtilities.format(LocUtils.locString("The WorkGlossary \"{0}\" is not part of a valid AppleGlot Environment.", "{0} will be replaced by the path to the file.  Title in error alert where an AppleGlot operation is attempted on a WorkGlossary but it's not in the folder environment that AppleGlot expects it to be."), path);

		CocoaUtils.showWarningSheet(sharedInstance(), caption, message, CommonStrings.kOK, null, null, window, kNotPartOfAGEnvironment);
	}
}
