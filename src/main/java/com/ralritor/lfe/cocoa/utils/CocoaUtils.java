/*
 * Static helpers for a Cocoa-Java application, covering view hiding and window resizing, image
 * attachments in attributed strings, alerts and warning sheets, AppleScript execution, menu lookup
 * and retitling, document names and paths, cursor line and column, word diffs, and conversions
 * between NSArray, Vector and List. Nearly every method stands alone and reaches shared Cocoa
 * singletons such as the workspace, main bundle, shared application and document controller. The
 * only state is a cached spell-checking menu item, filled on first lookup. hide and unhide are
 * meant to be used as a pair, and the warning sheet calls back into an AlertSheetInterface.
 */
package com.ralritor.lfe.cocoa.utils;

import com.apple.cocoa.application.NSAlert;
import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSDocument;
import com.apple.cocoa.application.NSDocumentController;
import com.apple.cocoa.application.NSFileWrapper;
import com.apple.cocoa.application.NSHelpManager;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSLayoutManager;
import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSTextAttachment;
import com.apple.cocoa.application.NSTextView;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.application.NSWorkspace;
import com.apple.cocoa.foundation.NSAppleEventDescriptor;
import com.apple.cocoa.foundation.NSAppleScript;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSHFSFileTypes;
import com.apple.cocoa.foundation.NSMutableArray;
import com.apple.cocoa.foundation.NSMutableAttributedString;
import com.apple.cocoa.foundation.NSMutableDictionary;
import com.apple.cocoa.foundation.NSMutableRange;
import com.apple.cocoa.foundation.NSMutableRect;
import com.apple.cocoa.foundation.NSPathUtilities;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRange;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSSize;
import com.ralritor.cocoa.utils.AlertSheetInterface;
import com.ralritor.cocoa.utils.AttributedStringDifferences;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.java.utils.Location;
import com.ralritor.lfe.application.CommonStrings;
import com.ralritor.lfe.cocoa.windows.ErrorWindowController;
import com.ralritor.lfe.prefs.UtilityPrefs;
import com.ralritor.lfe.utils.FileUtilities;
import com.ralritor.loc.LocUtils;
import com.ralritor.utils.StringUtilities;

import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import org.apache.commons.lang.math.IntRange;
import org.incava.util.diff.Diff;

/**
 * Implements AlertSheetInterface so that an instance can act as the sheet callback target when a
 * caller passes none of its own.
 */
public class CocoaUtils implements AlertSheetInterface
{
    /**
     * Amount hide adds to a view's y origin; it must equal HIDE_LOWER_OFFSET so that unhide puts
     * the view back exactly where it was.
     */
    private static final int HIDEOFFSET = 100;
    
    /**
     * Amount unhide subtracts. For example, y 20 becomes 120 after hide and returns to 20 after
     * unhide.
     */
    private static final int HIDE_LOWER_OFFSET = 100;

    private static Logger logger = Logger.getLogger(CocoaUtils.class.getName());
    /**
     * Cached result of getContinuousSpellCheckingMenuItem. While it stays null the lookup is
     * repeated on each call.
     */
    private static NSMenuItem mContinuousSpellCheckingMenuItem;
    

    public static void hide(NSView viewToHide, boolean adjustWindowHeight)
    {
        NSRect viewRect = viewToHide.frame();
        // A view is taken as visible only while its origin is below the offset, so hiding twice
        // does not move it twice.
        if (viewRect.y() < HIDEOFFSET)
        {
              viewToHide.setFrameOrigin(new NSPoint(viewRect.x(), viewRect.y() + HIDEOFFSET));
            viewToHide.superview().setNeedsDisplay(true);
            if (adjustWindowHeight)
            {
                // Shrinks the window by the view's height; changeWindowHeight keeps the top edge
                // fixed.
                changeWindowHeight(viewToHide.window(), 0 - viewRect.height());
            }
        }
    }

    public static void unhide(NSView viewToHide, boolean adjustWindowHeight)
    {
        NSRect viewRect = viewToHide.frame();
        // Shifts only views whose y is above the offset, so a view that was never hidden is left
        // alone.
        if (viewRect.y() > HIDE_LOWER_OFFSET) // The hide method moves the view up by the same offset
        {
              viewToHide.setFrameOrigin(new NSPoint(viewRect.x(), viewRect.y() - HIDE_LOWER_OFFSET));
            
              viewToHide.superview().setNeedsDisplay(true);
            if (adjustWindowHeight)
            {
                // Grows the window back by the view's height, undoing the shrink done in hide.
                changeWindowHeight(viewToHide.window(), viewRect.height());
            }
        }
    }

    public static void changeWindowHeight(NSWindow windowToChange, float adjustment)
    {
        // Cocoa frames have a bottom-left origin, so resizing has to move y to keep the title bar
        // in place.
        NSMutableRect windowRect = new NSMutableRect(windowToChange.frame());
        float diff = windowRect.height() + adjustment;
        // y changes by minus the adjustment. For example, y 200, height 500 and adjustment -100
        // give a new height of 400 and y 300, and the top stays at 700.
        windowRect.setY(windowRect.y() + (windowRect.height() - diff));
        windowRect.setHeight(diff);
        windowToChange.setFrame(windowRect, true, true);
    }

    public static NSAttributedString createStringWithImageAttachment(String resourceName, String extension)
    {
        // Looks the image up in the main bundle's resources by name and extension.
        String imagePath = NSBundle.mainBundle().pathForResource(resourceName, extension);
        NSTextAttachment textAttachment = new NSTextAttachment(new NSFileWrapper(imagePath, false));
        
        // Keys are AppKit's attachment and baseline-offset attribute names; the -2 offset lowers
        // the image slightly below the text baseline.
        NSDictionary dictionary = new NSDictionary(new Object[]{textAttachment, new Float(-2)},
                                                   new Object[]{"NSAttachment", "NSBaselineOffset"});
        // U+FFFC, the object replacement character, is the single character that carries the
        // attachment attribute.
        return new NSAttributedString("\ufffc", dictionary);
    }

    public static NSAttributedString createStringWithImageAttachment(NSImage image)
    {
        NSTextAttachment textAttachment = new NSTextAttachment();
        // An empty file wrapper whose icon is the given image, so the attachment draws that image
        // without any file on disk.
        NSFileWrapper fileWrapper = new NSFileWrapper();
        fileWrapper.setIcon(image);
        textAttachment.setFileWrapper(fileWrapper);
        
        NSDictionary dictionary = new NSDictionary(new Object[]{textAttachment, new Float(-2)},
                                                   new Object[]{"NSAttachment", "NSBaselineOffset"});
        return new NSAttributedString(String.valueOf('\ufffc'), dictionary);
    }

    public static void displayApplescriptErrors(NSDictionary errorDictionary, String scriptName)
    {
        // The following error was encountered while running the script "<name of script>"
        String messageTextToShow = StringUtilities.format(                                                                        
                LocUtils.locString("The following error was encountered while running the script \"{0}\"",
                                   "{0} is replaced by the filename of the script."),
                new Object[]{ FileUtilities.getFilenameFromPath(scriptName)});

        // [<ErrorNumber>] "<Error Message>"
        String infoTextToShow = StringUtilities.format(LocUtils.locString("[{1}] \"{0}\"", "{0} is replaced by the error text and {1} by the error number."),
                        new Object[]{errorDictionary.objectForKey("NSAppleScriptErrorMessage"), errorDictionary.objectForKey("NSAppleScriptErrorNumber")});

        // Builds the message from the script's file name, and the detail line from the error
        // number and message in the AppleScript error dictionary.
        int buttonClicked = NSAlertPanel.runCriticalAlert(messageTextToShow,
                                                          infoTextToShow,
                                                          LocUtils.locString("OK", "Button title in a critical alert - too late for the user to do anything"),
                                                          LocUtils.locString("Open Script", "Button title in an alert - automatically opens a script"),
                                                          null);

        // If they clicked the "Open Script" button, then open the script file
        if (buttonClicked == 0)
        {
            // NSAlertPanel reports the alternate (second) button as 0, which here is "Open
            // Script".
            openFile(scriptName);
        }
    }

    public static void displayReadOnlyFileAlert(String filename)
    {
        // Modal critical alert with a single OK button; the caller gets no result.
        String messageTextToShow = LocUtils.locString("The following file could not be written as the destination is Read-Only",
                                                      "title of an alert.");
            
        String infoTextToShow = StringUtilities.format(LocUtils.locString("\"{0}\"", "Alert message. {0} is replaced by a file path."),
                                                       new Object[]{filename});
        NSAlertPanel.runCriticalAlert(messageTextToShow,
                                      infoTextToShow,                                            
                                      LocUtils.locString("OK", "Button title in a critical alert - too late for the user to do anything"),
                                      null,
                                      null);
    }

    public static NSImage getIconForFile(String fullLocation, NSSize iconSize)
    {
        // Use the workspace icon of the file at the specified location
        NSImage pdfIcon = NSWorkspace.sharedWorkspace().iconForFile(fullLocation);
        // Resizes the icon image returned by the workspace to the requested size before handing it
        // back.
        pdfIcon.setSize(iconSize);
        return pdfIcon;
    }
   
    public static void updateContinuousSpellCheckingMenuItem()
    {
        NSMenuItem continuousSpellCheckingMenuItem = getContinuousSpellCheckingMenuItem();
        if (null != continuousSpellCheckingMenuItem)
        {
            // The preference defaults to true, so the item shows as checked unless the user has
            // turned continuous spell checking off.
            continuousSpellCheckingMenuItem.setState((UtilityPrefs.userPrefs().getPref("Editor.ContinuousSpellChecking", true) ? 
                                                      NSCell.OnState : NSCell.OffState));
        }
    }

    
    public static NSMenuItem getContinuousSpellCheckingMenuItem()
    {
        if (null == mContinuousSpellCheckingMenuItem)
        {
            // Walks fixed tags through two levels of submenus from the main menu, and the item
            // found is cached for later calls.
            mContinuousSpellCheckingMenuItem = NSApplication.sharedApplication().mainMenu().itemWithTag(3000).submenu().itemWithTag(3700).submenu().itemWithTag(3701);
        }
        return mContinuousSpellCheckingMenuItem;
    }
 
    /*
     * Open a file in its registered Application (as opposed to a specific application)
     */
    public static boolean openFile(String filename)
    {
        // Opens the file with its default application; on failure the user sees an alert, and the
        // false result is still returned.
        boolean retValue = NSWorkspace.sharedWorkspace().openFile(filename);
        if (false == retValue)
        {
            // TODO: better messages!!!
                String messageTextToShow = StringUtilities.format(LocUtils.locString("Could not open \"{0}\" ", "The Message in an alert panel, {0} will be replaced by filename "),                                                                  
                                                     new Object[]{filename});
            NSAlertPanel.runAlert(LocUtils.locString("Failed to Open", "The Title in an alert panel"), messageTextToShow, null, null, null);
        }
        return retValue;
    }

    public static boolean openFileWithApp(String filename, String appname)
    {
        // Same as openFile, except that the named application is used and the alert names it.
        boolean retValue = NSWorkspace.sharedWorkspace().openFile(filename, appname);
        if (false == retValue)
        {
                 String messageTextToShow = StringUtilities.format(LocUtils.locString("Could not open \"{0}\" with  \"{1}\"", "The Title in an alert panel, {0} will be replaced by filename and {1} by the application name"),
                                                     new Object[]{filename, appname});
            NSAlertPanel.runAlert(LocUtils.locString("Could not open file with the specified Application", "The Message in an alert panel"), messageTextToShow, null, null, null);
        }
        return retValue;
    }

    public static void removeMenuItemFromParent(NSMenuItem itemToRemove)
    {
        // Does nothing for an item that is not in any menu.
        NSMenu menuToRemoveItemFrom = itemToRemove.menu();
        if (null != menuToRemoveItemFrom)
        {
            menuToRemoveItemFrom.removeItem(itemToRemove);
        }
    }

    public static NSAppleEventDescriptor runAppleScriptFile(String fullscriptpath, NSMutableDictionary errorDictionary)
    {
        NSAppleEventDescriptor returnDescriptor = null;
        
        // Gives script.execute a dictionary to fill even when the caller does not want the errors;
        // a caller-supplied dictionary receives them.
        NSMutableDictionary tmpErrorDictionary = (errorDictionary == null) ? new NSMutableDictionary() : errorDictionary;
        
        String scriptPath = fullscriptpath;
       
        // Open the script file to run it - no option for saying where to open it
        // Leaving it up to LaunchServices for now
        if (true == openFile(scriptPath))
        {
            // Construct a script to open the script file and run it
            
            MessageFormat scriptFormatter = 
            new MessageFormat("tell application \"Finder\" \n open POSIX file \"{0}\"\n end tell \n " +
                              "tell application \"Script Editor\" to execute front document");
            
            // The script tells Finder to open the file as a POSIX path, then tells Script Editor
            // to run its front document, so it relies on Script Editor being the app that opened
            // it.
            NSAppleScript script = new NSAppleScript(scriptFormatter.format(new Object[]{scriptPath}));

            returnDescriptor = script.execute(tmpErrorDictionary);
        }
       
        return returnDescriptor;
    }

    public static NSAppleEventDescriptor runAppleScriptTextFile(String fullscriptpath, NSMutableDictionary errorDictionary)
    {
        NSAppleEventDescriptor returnDescriptor = null;
        
        NSMutableDictionary tmpErrorDictionary = (errorDictionary == null) ? new NSMutableDictionary() : errorDictionary;
        
        String scriptPath = fullscriptpath;    
        
        try
        {
            // Read the script text from the file
            String scriptString = FileUtilities.readerToString(new FileReader(scriptPath));
          
            NSAppleScript script = new NSAppleScript(scriptString);
            returnDescriptor = script.execute(tmpErrorDictionary);            
        }
        catch (Exception e)
        {
            // Any read, compile or execute exception is only logged, and the method returns null.
            logger.warning(e.getLocalizedMessage());
        }
        
        return returnDescriptor;
    }

    public static void setFileCreatorAndType(String fileLocation, String appCreatorCode, String typeCode)
    {
        // Each code is wrapped in single quotes because hfsTypeCodeFromFileType parses the quoted
        // four-character form, for example 'TEXT'.
        Integer fileTypeInt = new Integer(NSHFSFileTypes.hfsTypeCodeFromFileType("'" + typeCode + "'"));
        Integer fileCreatorInt = new Integer(NSHFSFileTypes.hfsTypeCodeFromFileType("'" + appCreatorCode + "'"));
        
        // Keys are the Foundation file-attribute names for the HFS type and creator codes.
        NSDictionary attributesToAssign = new NSDictionary(new Object[]{fileTypeInt, fileCreatorInt}, new Object[]{"NSFileHFSTypeCode", "NSFileHFSCreatorCode"});
        NSPathUtilities.setFileAttributes(fileLocation, attributesToAssign);
    }

    public static NSArray sortArray(NSArray arrayToSort)
    {
        // Returns the same array that was passed in.
        NSArray sortedArray = arrayToSort;
        return sortedArray;  
    }

    public static Vector vectorFromArray(NSArray arrayToConvert)
    {
        Vector elements = new Vector();
        for (Enumeration e = arrayToConvert.objectEnumerator(); e.hasMoreElements();)
        {
            Object object = e.nextElement();
            elements.add(object);
        }
       
        // Only logs when the enumerated count differs from count(); the Vector is returned either
        // way.
        if (elements.size() != arrayToConvert.count())
         {
            logger.warning("vectorFromArray() counts not same after copying all elements!");
        }

        return elements;
    }

    public static NSArray arrayFromList(List listToConvert)
    {
        NSMutableArray nsArray = new NSMutableArray();
        for (Iterator i = listToConvert.iterator(); i.hasNext();)
        {
            // Adds elements in iteration order, so for a List the resulting NSArray keeps the same
            // order.
            nsArray.addObject(i.next());
        }
        return nsArray;
    }

    public static List listFromNSArray(NSArray arrayToConvert)
    {
        List elements = new ArrayList();
        for (Enumeration e = arrayToConvert.objectEnumerator(); e.hasMoreElements();)
        {
            Object object = e.nextElement();
            elements.add(object);
        }
        return elements;
    }

   
    public static void handleErrors(Vector errorVector)
    {
        if (0 != errorVector.size())
            {
            // Choice format picks the singular text for 1 and the counted plural for more than 1,
            // for example "The following 3 errors were encountered : ". The 0 branch is never
            // reached because of the size check.
            String title =  StringUtilities.format(LocUtils.locString("{0,choice,0#No problems were encountered |1#The following error was encountered : |1<The following {0} errors were encountered : }", 
                                              "Displayed in the error window to indicate what happened. Uses Java MessageFormat rules to handle plurals etc..."),
                                              errorVector.size());
            
            // Builds the error window controller and registers it with the shared
            // WeakReferenceHolder.
            ErrorWindowController aErrorWindow = new ErrorWindowController(errorVector, title, null);
            WeakReferenceHolder.sharedInstance().add(aErrorWindow);
        }
    }

    public static boolean validateMenuItem(NSMenuItem menuItem, Object objectTarget)
    {
        boolean bValid = false;
        // An item with no action is reported as invalid; otherwise it is valid only if the target
        // implements the action's selector.
        NSSelector action = menuItem.action();
        
        if (null != action)
        {
            bValid = action.implementedByObject(objectTarget);
        }
        
        return bValid;
    }

    public static NSMenuItem findMenuItemForTag(int tagToFind)
    {
        NSMenu mainMenu = NSApplication.sharedApplication().mainMenu();
        NSMenuItem retItem = findMenuItemInMenuForTag(mainMenu, tagToFind);    
        return retItem;
    }

    private static NSMenuItem findMenuItemInMenuForTag(NSMenu menu, int tagToFind)
    {
        // Checks this menu's own items first, then searches submenus depth-first in index order,
        // stopping at the first match.
        NSMenuItem retItem = menu.itemWithTag(tagToFind);
        int numItems = menu.numberOfItems();
        
        // The null check in the loop condition ends the scan as soon as a nested search succeeds.
        for (int count = 0; (count < numItems) && (null == retItem); count++) // RECURSION!!
        {
            NSMenuItem itemToRecurseInto = menu.itemAtIndex(count);
            if (itemToRecurseInto.hasSubmenu())
            {
                retItem = findMenuItemInMenuForTag(itemToRecurseInto.submenu(), tagToFind);
            }
        }
        
        return retItem;
    }

    public static void replaceTextInAllMenuItems(String existingText, String replacementText)
    {
        replaceTextInAllMenuItems(existingText, replacementText, NSApplication.sharedApplication().mainMenu());    
    }

    public static void replaceTextInAllMenuItems(String existingText, String replacementText, NSMenu menuToSubstituteIn)
    {
        int numItems = menuToSubstituteIn.numberOfItems();
    
        for (int count = 0; count < numItems; count++)
        {
            NSMenuItem itemToRecurseInto = menuToSubstituteIn.itemAtIndex(count);
        
            // Traverse the submenu items
            if (itemToRecurseInto.hasSubmenu())
            {
                // Submenus are handled before the parent item's own title, so every level is
                // visited.
                replaceTextInAllMenuItems(existingText, replacementText, itemToRecurseInto.submenu()); // RECURSION!!    
            }
        
            String currentItemText = itemToRecurseInto.title();
        
            // Matching is a plain substring test, and all occurrences in the title are replaced.
            if (-1 != currentItemText.indexOf(existingText))
            {
                // replace treats existingText and replacementText as plain text, like the indexOf
                // check above.
                currentItemText = currentItemText.replace(existingText, replacementText);
                itemToRecurseInto.setTitle(currentItemText);
            }        
        }
    }

    public static void showWarningSheet(AlertSheetInterface asi, String messageText, String informationText, String defaultButtonText, 
                                    String okButtonText, String cancelButtonText, NSWindow windowToAttachTo, Object contextToPass)
    {
        NSWindow attachToWindow = windowToAttachTo;
        
        // With no window given, the sheet goes on the current document's sheet window; with no
        // current document, attachToWindow stays null when passed to beginSheet.
        if (null == attachToWindow)
        {
            NSDocument currentDocument = NSDocumentController.sharedDocumentController().currentDocument();
            if (null != currentDocument)
            {
                attachToWindow = currentDocument.windowForSheet();
            }
        }
        
        NSAlert alert = new NSAlert();
        
        // Buttons are added only for non-null titles and in this order, so the returnCode passed
        // to alertDidEnd follows default, then OK, then cancel.
        if (null != defaultButtonText)
        {
            alert.addButtonWithTitle(defaultButtonText);
        }
        if (null != okButtonText)
        {
            alert.addButtonWithTitle(okButtonText);
        }
        if (null != cancelButtonText)
        {
            alert.addButtonWithTitle(cancelButtonText);
        }
        
        alert.setMessageText(messageText);
        alert.setInformativeText(informationText);
        alert.setAlertStyle(0); // 0 is the warning style
        
        // The selector's name and parameter types must match alertDidEnd(NSAlert, int, Object) on
        // the delegate for the sheet to call it back.
        alert.beginSheet(attachToWindow, asi, new NSSelector("alertDidEnd", new Class[]{NSAlert.class,
                                                                                         Integer.TYPE,
                                                                                        Object.class
                                                                                        }), 
                                                                                        contextToPass);
    }

    public static void showWarningSheet(String messageText, String informationText, String defaultButtonText, String okButtonText, String cancelButtonText)
    {
        // A fresh instance is the delegate here, and its alertDidEnd ignores the result.
        CocoaUtils cu = new CocoaUtils();
        // A null window lets the overload use the current document's window, if there is one.
        showWarningSheet(cu, messageText, informationText, defaultButtonText, okButtonText, cancelButtonText, null, null);
    }

    public static int showWarningAlert(String messageText, String informationText, String defaultButtonText, String okButtonText, String cancelButtonText)
    {
        // Runs modally and returns NSAlertPanel's code for the button the user pressed.
        return NSAlertPanel.runCriticalAlert(messageText, informationText, defaultButtonText, okButtonText, cancelButtonText);    
    }

    public static int showWarningAlert(String messageText, String informationText)
    {
        // A single OK button, with no alternate or other button.
        return  showWarningAlert(messageText, informationText, CommonStrings.kOK, null, null);
    }

    /**
     * Empty callback that ends the sheet with no further action.
     */
    public void alertDidEnd(NSAlert sheet, int returnCode, Object contextInfo)
    {
    }

    public static String getCurrentDocumentName()
    {
        String docName = "";
        try 
        {
            NSDocument currentDoc = NSDocumentController.sharedDocumentController().currentDocument();
            if (currentDoc == null)
            {
                // Falls back to the main window's document when there is no current document.
                currentDoc = NSDocumentController.sharedDocumentController().documentForWindow(NSApplication.sharedApplication().mainWindow());
            }
            // With no document at all, or a document without a file URL, the dereferences throw
            // NullPointerException, which is caught below and leaves the name empty.
            URL currentDocURL = currentDoc.fileURL();
            try 
            {
                // Plus signs are escaped as %2B before decoding so that URLDecoder keeps them
                // rather than turning them into spaces, for example "b+c.txt" stays "b+c.txt"
                // while "%20" becomes a space.
                docName = URLDecoder.decode(currentDocURL.getPath().replaceAll("\\+", "%2B"), "UTF-8");                    
            }
            catch (UnsupportedEncodingException x)
            {
                logger.warning(x.getLocalizedMessage());
                docName = currentDocURL.getPath();
            }                                
        }
        catch (NullPointerException x)
        {
            logger.warning("Trying to get the document name before there is a current document");
        }
        
        
        // Runs even when docName is still empty after a failure.
        docName = FileUtilities.getFilenameFromPath(docName);
        return docName;
    }

    public static String getDocumentPath(NSDocument doc)
    {
        String docPath = "";
        try
        {
            URL docURL = doc.fileURL();
            try 
            {
                // Same plus-sign handling as getCurrentDocumentName, but it returns the full
                // decoded path.
                docPath = URLDecoder.decode(docURL.getPath().replaceAll("\\+", "%2B"), "UTF-8");                    
            }
            catch (UnsupportedEncodingException x)
            {
                logger.warning(x.getLocalizedMessage());
                docPath = docURL.getPath();
            }                                
        }
        catch (NullPointerException x)
        {
            // A null doc or an untitled document lands here, and an empty string is returned.
            logger.warning("Trying to get the document name before there is a current document");
        }
        return docPath;
    }

    public static String getDocumentName(NSDocument doc)
    {
        // file URL will be null for an untitled document
        String docName = "";
        String docPath = getDocumentPath(doc);
        // An empty path, from an untitled or missing document, gives an empty name without calling
        // getFilenameFromPath.
        if (docPath.length() > 0)
        {
            docName = FileUtilities.getFilenameFromPath(docPath);
        }
        return docName;
    }

    public static void showHelpAnchor(String helpAnchorName)
    {
        String helpBookName = getHelpBookName();
        // Opens the anchor in the help book named in the bundle's Info.plist.
        NSHelpManager.sharedHelpManager().openHelpAnchor(helpAnchorName, helpBookName);
    }

    /*
     * Reads the help book name from the main bundle's Info.plist, or returns an empty string
     */
    private static String getHelpBookName()
    {
        String helpBookName = "";
        
        try
        {
            // A value that is not a String fails the cast and is caught, so the empty string is
            // returned.
            helpBookName = (String)(NSBundle.mainBundle().objectForInfoDictionaryKey("CFBundleHelpBookName"));
        }
        catch (Exception e)
        {
            logger.warning("Couldn't get help book name from the info.plist");
        }
        return helpBookName;
    }


    /** Opens the document at the path provided, returns the document if successful,
       * otherwise null */
    public static NSDocument openDocumentWithContentsOfFile(String fileURL)
    {
         NSDocument doc = null;
        try
        {
            URL pathURL = new URL("file://" + fileURL);
            // Passes true, so the opened document is also displayed.
            doc = NSDocumentController.sharedDocumentController().openDocumentWithContentsOfURL(pathURL, true);
        }
        catch(MalformedURLException x)
        {
            logger.warning("Couldn't open document for path '" + fileURL + "'");
        }
        return doc;
    }

    public static void dumpMap(Map mapToDump)
    {
        for (Iterator i = mapToDump.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry entry = (Map.Entry)i.next();
            // Logs each entry at INFO level in the map's own iteration order.
            logger.info("Key = " + entry.getKey() + "            value = " + entry.getValue());
        }
    }

    /**
     * @return the line and column of the selection start in the text view
     */
    public static Location getCursorPosition(NSTextView textView)
    {
        int firstCharacterOfCurrentLine = 0;
        int lnNumber = 0;
        int colNumber = 0;
        NSMutableRange effectiveRange = new NSMutableRange();
        NSLayoutManager lm = textView.layoutManager();
        NSRange characterRange;
        
        // The selection start is converted to a glyph index, because line fragments are measured
        // in glyphs.
        characterRange = lm.glyphRangeForCharacterRange(textView.selectedRange(), null);
        
        int locationToFind = characterRange.location();
        
        // Since the lines will be fragments, we must do this to get the first character of the line
        // Must be a  better way to do this!
        // TODO: do this walking along line fragment rects with glyph indexes instead
        while ((firstCharacterOfCurrentLine <= locationToFind) && (firstCharacterOfCurrentLine < lm.numberOfGlyphs()))
        {
            lnNumber++;
            lm.lineFragmentRectForGlyphAtIndex(firstCharacterOfCurrentLine, effectiveRange);
            firstCharacterOfCurrentLine = effectiveRange.maxRange();
            // Column is the offset from the start of the last fragment visited, which is the one
            // holding the location.
            colNumber = locationToFind - effectiveRange.location();
        }
      
        // An empty text skips the loop. The result is line 1, column 0; lines are 1-based and columns
        // 0-based.
        if (0 == lnNumber)
        {
            lnNumber = 1;
        }
        
        Location retLocation = new Location(lnNumber, colNumber);
        return retLocation;
    }

    public static NSMenuItem addMenuItem(NSMenu addToMenu, String itemText, NSImage itemImage, Object itemTarget, NSSelector itemAction, int tag)
    {
        // Created with no action and an empty key equivalent; the optional image, target and
        // action are set only when non-null.
        NSMenuItem addedItem = new NSMenuItem(itemText, null, "");
        if (null != itemImage)
        {
            addedItem.setImage(itemImage);
        }
        
        if (null != itemTarget)
        {
            addedItem.setTarget(itemTarget);
        }
        
        if (null != itemAction)
        {
            addedItem.setAction(itemAction);
        }
        
        // The tag lets findMenuItemForTag locate this item later.
        addedItem.setTag(tag);
        addToMenu.addItem(addedItem);
        addedItem.setEnabled(true); // TODO: make this enable/disable depending on tag
        return addedItem;
    }

    public static AttributedStringDifferences diff(String string1, String string2)
    {
        // Splitting on a single space makes words the unit of comparison; runs of spaces yield
        // empty tokens, which also take part in the comparison.
        String[] leftText = string1.split(" ");
        String[] rightText = string2.split(" ");
        
        // The difference list from Diff and both token arrays go to AttributedStringDifferences,
        // which reads them together.
        List vector = (new Diff(leftText, rightText)).diff();
        AttributedStringDifferences results = new AttributedStringDifferences(vector, leftText, rightText);
        return results;
    }

    public static NSAttributedString diff(String leftStringFragment, String rightStringFragment, NSDictionary deletionDictionary, NSDictionary insertDictionary, NSDictionary sameDictionary)
    {
        // TODO: parse a tag meant to show what spots in a sentence to actually diff
        String[] leftText = leftStringFragment.split(" ");
        String[] rightText = rightStringFragment.split(" ");
        
        List vector = (new Diff(leftText, rightText)).diff();
        AttributedStringDifferences results = new AttributedStringDifferences(vector, leftText, rightText);
    
        // Merged text in which removed words take deletionDictionary, added words insertDictionary
        // and unchanged words sameDictionary.
        return results.getCombinedTextUsingAttributes(deletionDictionary, insertDictionary, sameDictionary);
    }

    public static void addAttributesForRanges(NSMutableAttributedString stringToAdd, NSDictionary attributesToAdd, List rangesAsIntRanges)
    {
        Iterator rangesIt = rangesAsIntRanges.iterator();
        while (rangesIt.hasNext())
        {
            IntRange currentRange = (IntRange)rangesIt.next();  
            // IntRange bounds are inclusive, so the length is max minus min plus one. For example,
            // 3..7 becomes location 3 with length 5.
            NSRange range = new NSRange(currentRange.getMinimumInteger(), (currentRange.getMaximumInteger() - currentRange.getMinimumInteger()) + 1);
            stringToAdd.addAttributesInRange(attributesToAdd, range);
        }
    }

}
