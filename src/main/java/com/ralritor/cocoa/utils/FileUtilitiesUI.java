/*
 * Static helpers that show modal Cocoa alerts and panels and turn the user's answer into a return
 * value. The two alerts localize their text through LocUtils. The replace warning answers true or
 * false, and the pro-feature alert sends the user to the webstore or the website through
 * AppDelegate. Each of the three file panels is added to WeakReferenceHolder before it runs
 * modally and removed afterwards, which keeps it referenced for the whole modal session. Each
 * panel helper returns null when the user cancels.
 */
package com.ralritor.cocoa.utils;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSOpenPanel;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSSavePanel;
import com.apple.cocoa.foundation.NSArray;
import com.ralritor.lfe.cocoa.app.AppDelegate;
import com.ralritor.lfe.cocoa.utils.CocoaUtils;
import com.ralritor.lfe.utils.FileUtilities;
import com.ralritor.loc.LocUtils;
import com.ralritor.utils.StringUtilities;

import java.io.File;
import java.util.Vector;

public class FileUtilitiesUI {

     /** Returns true if no file with that name currently exists, 
     *  if a file does exist it returns true if user decides to replace the existing file
     */    
    public static boolean warnIfFileExists(String path)
    {
        boolean proceed = true;
        
        //Warn user if they are going to over write an existing file
        File newFile = new File(path);
        // A path with no existing file returns true without showing any alert.
        if (newFile.exists())
        {
            // The title names only the file, while the message below names its folder; both are
            // split from the same path.
            String title = StringUtilities.format(LocUtils.locString ("The file {0} already exists.  Do you want to replace it?", "Alert Title."), FileUtilities.getFilenameFromPath(path));
            String info = StringUtilities.format(LocUtils.locString ("A file with the same name already exists in {0}.  Replacing it will overwrite its current contents.", "Alert Message.  {0} will be replaced by"), FileUtilities.getPathFromPathAndFilename(path));
            String replace = LocUtils.locString("Replace","Default Button in Alert - Replace means replace the old file with the new file");
            String cancel = LocUtils.locString("Cancel","Cancel Button in Alert");
            
            // Only the default Replace button (NSAlertPanel.DefaultReturn) lets the write go ahead.
            // Cancel returns NSAlertPanel.AlternateReturn.
            int alertResult = NSAlertPanel.runCriticalAlert(title, info, replace, cancel, null);
            if (NSAlertPanel.DefaultReturn != alertResult)
            {
                proceed = false;
            }
        }
        return proceed;
    }
    
    public static void warnAboutProFeature()
    {
        String title = LocUtils.locString("Go Pro Today", "Title for the alert shown when an unregistered user tries to use a pro feature.");
        String message = LocUtils.locString("Get LocFactory Editor Pro today to enable this and loads of other great features.", "Message body of the alert shown when an unregistered user tries to use a pro feature.");
        String buy = LocUtils.locString("Buy Now", "Default Button in Go Pro Alert - Allows the user to buy a license for LFE Pro");
        String moreInfo = LocUtils.locString("Learn More", "Third Button in Go Pro Alert - brings the user to the website to learn more about LFE Pro");
        String cancel = LocUtils.locString("Not Now", "Cancel Button in Go Pro Alert - simply closes the alert window");

        // The buttons map to the standard alert returns: Buy Now gives 1 (DefaultReturn), Learn
        // More gives 0 (AlternateReturn) and Not Now gives -1 (OtherReturn).
        int alertResult = NSAlertPanel.runCriticalAlert(title, message, buy, moreInfo, cancel);
        // So 1 opens the webstore, 0 falls through to the website, and -1 does nothing.
        if (1 == alertResult)
        {
            //launch buy pro page
            AppDelegate.sharedInstance().visitWebstore(null);
        }
        else if (-1 != alertResult)
        {
            //Show learn more page
            AppDelegate.sharedInstance().visitWebsite(null);
        }
    }
    
    
    public static Vector chooseFiles(String title, String buttontext, NSArray extentions)
    {
        Vector result = null;
        
        NSOpenPanel oPanel = NSOpenPanel.openPanel();
        // Held before the panel runs and released only after its result is read, so these two
        // calls must stay paired around runModalForTypes.
        WeakReferenceHolder.sharedInstance().add(oPanel);
        // The title argument becomes the panel's prompt and buttontext becomes its message.
        oPanel.setPrompt(title);
        oPanel.setMessage(buttontext);
        oPanel.setAllowsMultipleSelection(true);
        
        //todo: reference open directory pref here?
        if (NSPanel.OKButton == oPanel.runModalForTypes(extentions)) 
        {
            // Converted to a Vector of full path strings; a cancelled panel leaves result null.
            result = CocoaUtils.vectorFromArray(oPanel.filenames());
        }
        
        WeakReferenceHolder.sharedInstance().remove(oPanel);

        return result;
    }

    public static String chooseFile(String title, String buttontext, NSArray extentions)
    {
        String result = null;
        
        NSOpenPanel oPanel = NSOpenPanel.openPanel();
        WeakReferenceHolder.sharedInstance().add(oPanel);
        oPanel.setPrompt(title);
        oPanel.setMessage(buttontext);
        
        //todo: reference open directory pref here?
        if (NSPanel.OKButton == oPanel.runModalForTypes(extentions)) 
        {
            // Multiple selection is not enabled here, so filename() gives the single chosen path.
            result = oPanel.filename();
        }
        
        WeakReferenceHolder.sharedInstance().remove(oPanel);

        return result;
    }
    
    public static String chooseSavePathFor(String defaultName, String message, String title, String extension)
    {
        String filename = null;
        NSSavePanel savePanel = NSSavePanel.savePanel(); 
        WeakReferenceHolder.sharedInstance().add(savePanel);
        
        // Each null argument leaves the panel's own default for that setting.
        if (null != message)
        {
            savePanel.setMessage(message);
        }
        if (null != title)
        {
            savePanel.setPrompt(title);
        }
        if (null != extension)
        {
            // The save panel makes the chosen name end with this extension.
            savePanel.setRequiredFileType(extension);
        }
        //todo: reference preference for save directory
        
        savePanel.setCanCreateDirectories(true);
        
        // A non-null defaultName pre-fills the name field, and the null directory lets the panel
        // pick its usual starting folder. Otherwise the panel opens with no suggested name.
        int returnCode = (null != defaultName) ? savePanel.runModalInDirectory(null, defaultName) : savePanel.runModal(); 
        // Only a confirmed panel (NSPanel.OKButton) yields a path. Otherwise the result is null.
        if (returnCode == NSPanel.OKButton)
        {
            filename = savePanel.filename();
        }
        
        // Released after the filename is read, matching the add above.
        WeakReferenceHolder.sharedInstance().remove(savePanel);
        
        return filename;
    }

}
