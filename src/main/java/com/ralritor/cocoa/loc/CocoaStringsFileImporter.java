/*
 * Imports a .strings file into a new XLIFF file. The interactive path asks for the source file,
 * then for the place to save, then converts, saves and opens the result. Before saving, each
 * trans-unit's target text is moved into its source and the target is left empty. The conversion
 * uses the default locales from preferences, and its read and parse failures show alerts and yield
 * null, which stops the save.
 */
package com.ralritor.cocoa.loc;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSDocumentController;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSSavePanel;
import com.apple.cocoa.foundation.NSArray;
import com.ralritor.cocoa.utils.FileUtilitiesUI;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.lfe.cocoa.windows.UnspecifiedLocalesWarningController;
import com.ralritor.lfe.prefs.UtilityPrefs;
import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.loc.LocUtils;
import com.ralritor.loc.stringsFiles.StringsToXliffConverter;
import com.ralritor.utils.StringUtilities;
import com.ralritor.xml.XMLUtilities;

import java.io.IOException;
import java.text.ParseException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Handles the interaction for importing a strings file.
 * Handles any modal alerts.
 */
public class CocoaStringsFileImporter
    {
    /**
     * Given to the converter as the name of the tool.
     */
    private final static String kDefaultToolName = "LocFactory Editor";

    /**
     * These two are set when the class is initialized, so the priority preference is read only
     * once for each run of the application.
     */
    private final static String kDefaultContextTitle =
        LocUtils.locString( "Context",
            "Used as title for a comment giving contextual background information.");
    private final static int kDefaultContextPriority =
        	UtilityPrefs.userPrefs().getPref("General.defaultContextNotePriority", 10);

    public static void importStringsFile(){ (new CocoaStringsFileImporter()).privateImport(); }
    
    protected CocoaStringsFileImporter() { super(); }
        
    /**
     * Ends early when no source file was chosen; only after a file is chosen is the save panel
     * shown.
     */
    private void privateImport(){
        String source_file_path = FileUtilitiesUI.chooseFile(
            LocUtils.locString( "Import",
                "Used in the Import strings file file-chooser panel"),
            LocUtils.locString("Choose a strings file to import",
                "Message in file chooser for importing strings files"),
            new NSArray("strings"));
        if(null == source_file_path){
            // The user probably chose cancel.
            return;
            }
            
        NSSavePanel save_panel = NSSavePanel.savePanel();
        WeakReferenceHolder.sharedInstance().add(save_panel);
        save_panel.setTitle(LocUtils.locString("Save As\u2026",
                "Title of the Export Save panel window"));
        save_panel.setPrompt(LocUtils.locString("Save As",
                "Title of main button in Save panel shown when the user chooses \"Import as .strings file\""));
        save_panel.setMessage(LocUtils.locString("Choose where to save the new Xliff file",
                "Message in Save panel shown when the user chooses 'import .strings file'"));
        // Makes the new file's name end in .xlf.
        save_panel.setRequiredFileType("xlf");
        int value = save_panel.runModal();
        // runModal returns NSPanel.OKButton for the OK button. Any other result converts nothing.
        if(value == NSPanel.OKButton)
            convertStringsFileToXliff(source_file_path, save_panel.filename());

        // Removed after the modal run, whichever button the user pressed.
        WeakReferenceHolder.sharedInstance().remove(save_panel);
        }

    /**
     * Does nothing when the conversion yields null, because the user has already been warned or
     * the trace printed. A failed save only prints its stack trace, and the document is not
     * opened.
     */
    public static void convertStringsFileToXliff(String source_file_path, String destination_file_path){
        Document xliff_document = convertStringsToXliffDOM(source_file_path);
        if(null != xliff_document){
            prepareDocumentForNewLanguage(xliff_document);
            try
                {
                XliffMiscellany.saveAs(xliff_document, destination_file_path);

                // Open up the file.
                NSDocumentController.sharedDocumentController().openDocumentWithContentsOfFile(destination_file_path, true);
                }
            catch(IOException ex)
                { handleSaveError(ex); }
            }
    }

    /**
     * Changes the imported file to have the original strings in the source elements,
     * leaving the target elements empty.
     */
    private static void prepareDocumentForNewLanguage(Document document){
        // Handles every trans-unit in the document. For example, a source of "Hello" and a target
        // of "Bonjour" become a source of "Bonjour" and an empty target; trans-units with no
        // target are left as they are.
        NodeIterator trans_unit_iterator = XMLUtilities.createNamedElementIterator(document, "trans-unit");
        Element trans_unit;
        while(null != (trans_unit = (Element) trans_unit_iterator.nextNode())){
            Element target_element = XMLUtilities.getFirstDirectElement(trans_unit, "target", true);
            if(null != target_element){
                String original_string = XMLUtilities.getElementValue(target_element);
                XMLUtilities.setElementValue(target_element, "");
                Element source_element = XMLUtilities.getFirstDirectElement(trans_unit, "source", true);
                XMLUtilities.setElementValue(source_element, original_string);
                }
            }
    }
    
    /**
     * Any exception leaves xliff_document null, and null is what is returned.
     */
    public static Document convertStringsToXliffDOM(String source_file_path){
        Document xliff_document = null;
        
        // Warn the user about unspecified locales, if necessary.
        UnspecifiedLocalesWarningController.showWarningIfNecessary();
        
        String source_locale, target_locale;
        source_locale = UtilityPrefs.userPrefs().getPref("General.DefaultSourceLocale", "en");
        target_locale = UtilityPrefs.userPrefs().getPref("General.DefaultTargetLocale", "fr");
        
        StringsToXliffConverter strings_converter =
                new StringsToXliffConverter(kDefaultToolName, kDefaultContextTitle, kDefaultContextPriority);
        try
            {
            // The second argument is passed as null.
            xliff_document = strings_converter.convert(source_file_path,
                                                        null,
                                                        source_locale,
                                                        target_locale);
            }
        catch(IOException ex)
            { warnUserAboutIOProblem(ex); }
        catch(ParseException ex)
            { warnUserAboutParseError(ex.getErrorOffset()); }
        catch(Exception ex)
            { ex.printStackTrace(); }
        return xliff_document;
    }

    private static void handleSaveError(IOException exception)
        {
        exception.printStackTrace();
        }
    
    private static void warnUserAboutIOProblem(Exception exception)
        {
        String displayable_error_message;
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
        }
    
    /**
     * The parse exception's error offset is passed in and shown as the line number.
     */
    private static void warnUserAboutParseError(int erroneous_line)
        {
        String displayable_error_message =
            StringUtilities.format(
			    LocUtils.locString("An error was encountered on line {0}.",
                    "{0} will be replaced by the line number that the error was found on.  This is th main message body of an error alert shown when a strings file contains a mistake - and therefore couldn't be read and understood correctly"),
                erroneous_line);

        NSAlertPanel.runCriticalAlert(
		    LocUtils.locString( "Error in Strings File",
                "Used in title of an error alert shown when a strings file contains a mistake - and therefore couldn't be read and understood correctly"),
		    displayable_error_message,
            LocUtils.locString("OK",
			    "alert button title in expiry alert - quits the application"),
                null, null, null);
        }
  }
