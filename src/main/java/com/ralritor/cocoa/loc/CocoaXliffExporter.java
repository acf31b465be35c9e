/*
 * Saves an XLIFF document to an .xlf file chosen in a save panel. The file is written only when
 * the panel is confirmed; a write failure is printed and then reported in a critical alert.
 */
package com.ralritor.cocoa.loc;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSSavePanel;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.loc.LocUtils;
import com.ralritor.xml.XMLUtilities;

import java.io.IOException;

import org.w3c.dom.Document;

public class CocoaXliffExporter
    {
    public static void export(Document xliff){
        new CocoaXliffExporter().privateExport(xliff);
    }

    protected CocoaXliffExporter() { super(); }
        
    private void privateExport(Document xliff)
        {
        NSSavePanel save_panel = NSSavePanel.savePanel();
        // Registered with the shared WeakReferenceHolder while the panel runs, then removed after
        // the write or after a cancel.
        WeakReferenceHolder.sharedInstance().add(save_panel);
        save_panel.setTitle(LocUtils.locString( "Export",
                "Title of the Export Save panel window"));
        save_panel.setPrompt(LocUtils.locString( "Export",
                "Title of main button in Save panel shown when the user chooses \"Export Xliff\""));
            
        save_panel.setMessage(LocUtils.locString("Export using Xliff 1.0",
                "Message in Save panel shown when the user chooses 'export xliff'"));
            
        save_panel.setNameFieldLabel(LocUtils.locString( "Export As:",
                "Text of the label next to the filename in Save panel shown when the user chooses \"Export Xliff\""));
        // Makes the chosen name end in .xlf.
        save_panel.setRequiredFileType("xlf");
        int value = save_panel.runModal();
        // runModal returns NSPanel.OKButton for the OK button, and only then is the file written.
        // A write failure is printed and shown to the user in an alert.
        if(value == NSPanel.OKButton)
            try
                {
                XMLUtilities.write(xliff, save_panel.filename());
                }
            catch(IOException ex)
                { handleSaveError(ex); }
        WeakReferenceHolder.sharedInstance().remove(save_panel);
        }
        
    private void handleSaveError(IOException exception){
        exception.printStackTrace();
        // The alert falls back to an empty body when the exception has no localized message.
        String message = exception.getLocalizedMessage();
        NSAlertPanel.runCriticalAlert(LocUtils.locString("Export Failed",
                "Title of the alert shown when the exported Xliff file could not be written"),
                message != null ? message : "",
                LocUtils.locString("OK", "Button in the alert shown when the Xliff export fails"),
                null, null);
    }
    
  }
