/*
 * Exports an XLIFF document to a .strings file chosen in a save panel. If the document holds more
 * than one file or more than one group, the user is first warned that information may be lost and
 * can cancel. The conversion runs only when the save panel is confirmed, and a failure to write is
 * shown in a critical alert.
 */
package com.ralritor.cocoa.loc;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSSavePanel;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.lfe.application.CommonStrings;
import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.loc.LocUtils;
import com.ralritor.loc.stringsFiles.XliffToStringsConverter;

import java.io.IOException;

import org.w3c.dom.Document;

/**
 * Exports Xliff to a strings file after giving the user the opportunity to back out if needed.
 * Handles any saving errors.
 */
public class CocoaStringsFileExporter
    {
    /**
     * Creates a throwaway instance for each call, so no state is kept between exports.
     */
    public static void export(Document xliff){
        new CocoaStringsFileExporter().privateExport(xliff);
    }

    protected CocoaStringsFileExporter()
        {
        super();
        }
        
    private void privateExport(Document xliff)
        {
        boolean continue_export = true;
        // A document with one file and one group goes straight to the save panel, with no warning.
        if(XliffMiscellany.countFiles(xliff) > 1 ||
            XliffMiscellany.countGroups(xliff) > 1)
            continue_export = askAboutPossibleInformationLoss();

        if(continue_export)
            {
            NSSavePanel save_panel = NSSavePanel.savePanel();
            // Registered with the shared WeakReferenceHolder before the modal run and removed
            // after it, whether or not the user confirmed.
            WeakReferenceHolder.sharedInstance().add(save_panel);
            save_panel.setTitle(LocUtils.locString("Export",
                    "Title of the Export Save panel window"));
            save_panel.setPrompt(LocUtils.locString("Export",
                    "Title of main button in Save panel shown when the user chooses \"Export as .strings file\""));
            save_panel.setMessage(LocUtils.locString( "Export using Mac OS X .strings file format",
                    "Message in Save panel shown when the user chooses 'export as .strings file'"));
            save_panel.setNameFieldLabel(LocUtils.locString( "Export As:",
                    "Text of the label next to the filename in Save panel shown when the user chooses \"Export as .strings file\""));
            // Makes the chosen name end in .strings.
            save_panel.setRequiredFileType("strings");
            int value = save_panel.runModal();
            // runModal returns NSPanel.OKButton for the OK button. Any other result exports nothing.
            if(value == NSPanel.OKButton)
                export(xliff, save_panel.filename());

            WeakReferenceHolder.sharedInstance().remove(save_panel);
            }
        }

    /**
     * Ask the user if it is ok to save anyway - if so, return true.
     */
    private boolean askAboutPossibleInformationLoss()
        {
        // The two last arguments are null, so the alert shows only an OK button and a Cancel
        // button.
        int response = NSAlertPanel.runCriticalAlert(
                    LocUtils.locString("Are you sure that you want to use export using the Strings file format?",
                        "Used in title of an error alert when difficulties were encountered while reading a strings file"),
                    LocUtils.locString("Using the .strings file format for this file may cause some information to be lost.",
                        "Used in an alert to indicate that it won't be possible to save out all of the known information using something as simple as the .strings file format."),
                    CommonStrings.kOK,
                    CommonStrings.kCancel,
                    null, null);
        // NSAlertPanel.DefaultReturn is returned for the default button, OK. Cancel or anything
        // else stops the export.
        return response == NSAlertPanel.DefaultReturn;
        }

    /**
     * Only IOException is caught here; the converter's other exceptions pass to the caller.
     */
    private void export(Document xliff, String file_path){
        try
            { XliffToStringsConverter.convert(xliff, file_path); }
        catch(IOException ex)
            { handleSaveError(ex); }
    }
    
    private void handleSaveError(IOException exception){
        String displayable_error_message;
        // Uses the exception's own message when it has one, and a general localized text
        // otherwise.
        if(null != exception.getMessage())
            displayable_error_message = exception.getMessage();
        else
            displayable_error_message = LocUtils.locString("An unknown File Error has occured",
                        "Message body of an error alert shown when an unspecified error is encountered");

        NSAlertPanel.runCriticalAlert
            (LocUtils.locString( "Error inStrings File",
			        "Used in title of an error alert when difficulties were encountered while reading a strings file"),
            displayable_error_message,
            LocUtils.locString("OK",
			        "alert button title - shown when there was difficulty loading a strings file"),
                    null, null, null);
        
        // The stack trace is printed after the alert has been dismissed.
        exception.printStackTrace();
    }
  }
