/*
 * Asks the user for default source and target locales in a modal window and saves the answers to
 * the user preferences. showWarningIfNecessary shows the window only when
 * General.AutoUseDefaultLocales is false or unset. In that case it loads the
 * UnspecifiedLocalesWarning nib and runs it modally. awakeFromNib fills both combo boxes from the
 * stored locale preferences, falling back to en and fr. finished writes all three preferences
 * back, ends the modal session and closes the window.
 */
package com.ralritor.lfe.cocoa.windows;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSComboBox;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.application.NSWindowController;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.lfe.cocoa.prefs.AvailableLocalesDataSource;
import com.ralritor.lfe.prefs.UtilityPrefs;

public class UnspecifiedLocalesWarningController extends NSWindowController
{
    static public boolean checkIfShouldShowWarning()
    {
        // The default is false, so the warning keeps appearing until finished saves the remember
        // checkbox as ticked.
        return (false == UtilityPrefs.userPrefs().getPref("General.AutoUseDefaultLocales", false));
    }
    
    static public void showWarning()
    {
        UnspecifiedLocalesWarningController controller = new UnspecifiedLocalesWarningController(null, false);
        
        //Make sure it doesn't get garbage collected
        WeakReferenceHolder.sharedInstance().add(controller);
        
        controller.showWindow(null);
        
        // Blocks here until stopModal is called, which in this class happens only in finished.
        NSApplication.sharedApplication().runModalForWindow(controller.window());
    }
    
    static public void showWarningIfNecessary()
    {
        if (checkIfShouldShowWarning())
        {
            showWarning();
        }
    }
    
    public UnspecifiedLocalesWarningController(NSWindow w, boolean finishable)
    { 
        // call the superclass constructor for the window. 
        // in this case, the UnspecifiedLocalesWarning nib file.
        super("UnspecifiedLocalesWarning");
    } 


    /**
     * Awake from nib
     */
    public void awakeFromNib() 
    { 
        //Populate the combos etc.
        iSourceLocale.setStringValue(AvailableLocalesDataSource.getDisplayForm(UtilityPrefs.userPrefs().getPref("General.DefaultSourceLocale", "en")));
        // The preferences hold ISO codes, while the combo boxes show display names, so each code
        // is converted before it is shown.
        iTargetLocale.setStringValue(AvailableLocalesDataSource.getDisplayForm(UtilityPrefs.userPrefs().getPref("General.DefaultTargetLocale", "fr")));
    } 
     
    public void finished(Object sender)
    { 
        UtilityPrefs.userPrefs().setPref("General.AutoUseDefaultLocales", (0 != iRememberValuesFlag.intValue()));
        // The reverse of the mapping in awakeFromNib: the display name is turned back into an ISO
        // code before it is stored.
        UtilityPrefs.userPrefs().setPref("General.DefaultSourceLocale", AvailableLocalesDataSource.getISOFromDisplayName(iSourceLocale.stringValue()));
        UtilityPrefs.userPrefs().setPref("General.DefaultTargetLocale", AvailableLocalesDataSource.getISOFromDisplayName(iTargetLocale.stringValue()));
        
        // Ends the modal session started in showWarning before the window itself is closed.
        NSApplication.sharedApplication().stopModal();
        close();
    }
    /**
     * IBOutlets, these link to the controls in TheNib
     */
    public NSComboBox iSourceLocale; 
    public NSComboBox iTargetLocale; 
    public NSButton iRememberValuesFlag;
}
