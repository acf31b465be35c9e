/*
 * Asks the user where to save a WorkGlossary export, using a save panel that requires the .wg
 * extension. It returns the chosen path, or null when the panel is cancelled; it writes no file
 * itself.
 */
package com.ralritor.cocoa.loc;

import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSSavePanel;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.loc.LocUtils;

import org.w3c.dom.Document;

public class WorkGlossaryExporterWithUI
  {

  /**
   * The file is never written here; the caller writes it to the path returned.
   */
  public static String getNameOfFileExportFile(Document workg_document)
    {
    String exported_file = null;
        boolean is_valid = true;

        if(is_valid)
            {
            NSSavePanel save_panel = NSSavePanel.savePanel();
            // Registered with the shared WeakReferenceHolder for the modal run, then removed after
            // it.
            WeakReferenceHolder.sharedInstance().add(save_panel);
            save_panel.setTitle(LocUtils.locString("Export",
                    "Title of the Export Save panel window"));
            save_panel.setPrompt(LocUtils.locString("Export",
                    "Title of main button in Save panel shown when the user chooses \"Export as WorkGlossary file\""));
            save_panel.setMessage(LocUtils.locString( "Export using AppleGlot WorkGlossary file format",
                    "Message in Save panel shown when the user chooses 'export as WorkGlossary file'"));
            save_panel.setNameFieldLabel(LocUtils.locString( "Export As:",
                    "Text of the label next to the filename in Save panel shown when the user chooses \"Export as WorkGlossary file\""));
            // Makes the chosen name end in .wg.
            save_panel.setRequiredFileType("wg");
            int value = save_panel.runModal();
            // runModal returns NSPanel.OKButton for the OK button. Any other result leaves the result null.
            if(value == NSPanel.OKButton)
            	exported_file = save_panel.filename();

            WeakReferenceHolder.sharedInstance().remove(save_panel);
            }
      
      return exported_file;
      }
      
  protected WorkGlossaryExporterWithUI()
      {
      super();
      }
    
  }
