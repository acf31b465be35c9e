/*
 * Imports a work glossary file as an Xliff file. It asks the user for a source file in a chooser
 * limited to the "wg" type, then asks where to save in a panel that requires the "xlf" type. If
 * the user confirms, convertWGToXliff reads the source as UTF-8 and converts it to a DOM document,
 * collecting problems in a CombinedErrorVault. If the vault holds any error, the errors are shown
 * in an error window and nothing is written. Otherwise the document is written, and a critical
 * alert is shown if the write fails.
 */
package com.ralritor.cocoa.loc;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSSavePanel;
import com.apple.cocoa.foundation.NSArray;
import com.ralritor.cocoa.utils.FileUtilitiesUI;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.lfe.application.CommonStrings;
import com.ralritor.lfe.cocoa.windows.ErrorWindowController;
import com.ralritor.lfe.utils.FileUtilities;
import com.ralritor.loc.LocUtils;
import com.ralritor.loc.xliff.WGToXliffConverter;
import com.ralritor.utils.StringUtilities;
import com.ralritor.xml.CombinedDocError;
import com.ralritor.xml.CombinedErrorVault;
import com.ralritor.xml.XMLUtilities;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.w3c.dom.Document;

public class WorkGlossaryImporterWithUI {
	/**
	 * First ask the user which WorkGlossary file to import, then ask where to save the new Xliff file.
	 * The user is notified if errors occur while reading or saving.  If all goes well the file is saved.
	 *
	 */
	public static void importStringsFile(){
		// A throwaway instance whose only job is to run privateImport; the constructor is
		// protected, so callers go through this static method.
		WorkGlossaryImporterWithUI wgiUI = new WorkGlossaryImporterWithUI();
		wgiUI.privateImport();
	}

    protected WorkGlossaryImporterWithUI() {
        super();
    }

	private void privateImport(){
		String wgFile = FileUtilitiesUI.chooseFile(LocUtils.locString("Import WorkGlossary File", "Used in the Import strings file file-chooser panel"),
                        LocUtils.locString("Choose a WorkGlossary files to import.  The resulting file will use the Xliff format.", "Message in file chooser for importing strings files"),
                new NSArray("wg"));

		// A null path from the chooser skips the save panel entirely, so nothing is converted.
		if(null != wgFile){
			NSSavePanel savePanel = NSSavePanel.savePanel();
			// The panel is held by the shared holder only while it runs modally; it is removed
			// below whichever button was pressed.
			WeakReferenceHolder.sharedInstance().add(savePanel);
			savePanel.setTitle(LocUtils.locString("Save As\u2026", "Title of the Export Save panel window")); //#loc_cocoa#
			savePanel.setPrompt(LocUtils.locString("Save As", "Title of main button in Save panel shown when the user chooses \"Import as .strings file\"")); //#loc_xi_cocoa#
			savePanel.setMessage(LocUtils.locString("Choose where to save the new Xliff file", "Message in Save panel shown when the user chooses 'import .strings file'")); //#loc_xi_cocoa#
			// Forces the "xlf" extension onto the chosen save name.
			savePanel.setRequiredFileType("xlf");
			// runModal returns NSPanel.OKButton only when the user confirms, so cancelling skips the
			// conversion.
			if(NSPanel.OKButton ==savePanel.runModal()){
				convertWGToXliff(wgFile, savePanel.filename());
			}
			WeakReferenceHolder.sharedInstance().remove(savePanel);
		}
	}

	/**
	 * Public and static, so it can be called with given paths and no choosers, though it still
	 * shows alerts or an error window on failure.
	 */
	public static void convertWGToXliff(String wgFile, String xliffFile){
		CombinedErrorVault vault = new CombinedErrorVault();

		Document wgDoc = null;
		// The try-with-resources closes the stream even if convert throws, and the file is always
		// decoded as UTF-8.
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(wgFile), "UTF-8")) {
			wgDoc = WGToXliffConverter.convert(in, vault);
		} catch (IOException e) {
			// An open or read failure becomes a fatal vault error, so it reaches the same error
			// window as conversion problems; wgDoc stays null, but the write below is skipped.
			vault.addError(new CombinedDocError(e.getLocalizedMessage(), null, CombinedDocError.kFatalError));
		}
		// Any error in the vault blocks saving, even if the converter still returned a document.
		if(vault.hasErrors()){
			handleImportErrors(vault, wgFile);
		} else {
			try {
				XMLUtilities.write(wgDoc, xliffFile);
			} catch (IOException e) {
				handleSaveErrors(e);
			}
		}
	}

	private static void handleSaveErrors(IOException e){
		// Falls back to a localised generic message when the exception carries no message.
		String reasonString = (null != e.getMessage()) ? e.getMessage() : LocUtils.locString("An unknown File Error has occured", "Message body of an error alert shown when an unspecified error is encountered");

		NSAlertPanel.runCriticalAlert(LocUtils.locString("Error Occured while trying to save", "Used in title of an error alert when difficulties were encountered while writing a workglossary file"),
                reasonString, CommonStrings.kOK, null, null, null);
	}

	/**
	 * Given that errors were encountered on import, show the error window.
	 *
	 * @param vault the errors encountered
	 * @param filePath path to the file
	 */
	private static void handleImportErrors(CombinedErrorVault vault, String filePath){
		// The choice pattern picks the header from the error count: 1 gives "The Following error
		// was encountered…", and 3 gives "3 errors were encountered…". {1} is the name taken from
		// the path, not the full path.
		String errorHeader = StringUtilities.format(LocUtils.locString("{0,choice,0#No problems were encountered while loading \"{1}\" |1#The Following error was encountered while trying to load \"{1}\"|1<{0,number,integer} errors were encountered while trying to load \"{1}\"}", "Displayed in the error window to indicate what happened.  {1} will be replaced by the full pathname."),
				new Object[] {new Integer(vault.getErrors().size()),
						FileUtilities.getFilenameFromPath(filePath)});

		// Registering the controller with the shared holder keeps it referenced while its window
		// is open.
		WeakReferenceHolder.sharedInstance().add( new ErrorWindowController(vault.getErrors(), errorHeader, new Object[] {new Integer(vault.getErrors().size()),
						FileUtilities.getFilenameFromPath(filePath)}));
	}
}
