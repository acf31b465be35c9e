/*
 * Shows the errors found in a PO file element in one shared window. performTest records the
 * element and the current document, asks POUtilities for errors, wraps each one with the element,
 * and pushes the list into the status field and a POErrorsDataSource. If the nib outlets are not
 * loaded yet, awakeFromNib applies the stored list instead. Selecting a row posts an
 * element-clicked notification for that error's trans-unit, and a double-click also brings the
 * checked document's window forward. Failures become alert sheets, one of which can open the
 * gettext preference pane or the gettext download site.
 */
package com.ralritor.cocoa.loc.po;

import com.apple.cocoa.application.NSAlert;
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSDocument;
import com.apple.cocoa.application.NSDocumentController;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindowController;
import com.apple.cocoa.application.NSWorkspace;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.cocoa.utils.AlertSheetInterface;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.lfe.application.CommonStrings;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.cocoa.utils.CocoaUtils;
import com.ralritor.lfe.cocoa.windows.prefs.PreferenceWindowController;
import com.ralritor.loc.LocUtils;
import com.ralritor.loc.po.POUtilities;
import com.ralritor.parsers.ParseException;
import com.ralritor.utils.StringUtilities;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

public class POMsgfmtWindowController extends NSWindowController implements
        AlertSheetInterface {
    /**
     * Table outlet that lists the errors; it is null until the nib is loaded, hence the null
     * checks in displayWarningList.
     */
    public NSTableView iErrors;
    
    /**
     * Status outlet that shows the error count; it is also null before the nib loads.
     */
    public NSTextField iStatus;
    
    /**
     * Last list of XliffBasedPOError items, kept so that awakeFromNib can fill outlets loaded
     * after the check ran.
     */
    private Vector mErrors;
    
    private POErrorsDataSource mDataSource;
    
    /**
     * File element from the last check, reused by refresh and attached to each wrapped error.
     */
    private Element mFileElement;
    
    /**
     * Document that was current when the check ran; a double-click brings its window forward even
     * if another document has become current since.
     */
    private NSDocument mNSDocument;
    
    /**
     * Lazily created single instance used by the static entry points.
     */
    private static POMsgfmtWindowController mSharedInstance;
    
    /**
     * Class objects cached on first use through loadClass, used to build selector signatures.
     */
    static Class nsAlertClass;
    
    static Class objectClass;
    
    public POMsgfmtWindowController() {
        super("msgfmtErrorWindow");
        setWindowFrameAutosaveName("POErrorResultsWindow");
    }   
    
    public static POMsgfmtWindowController sharedInstance() {
        if (null == mSharedInstance) {
            mSharedInstance = new POMsgfmtWindowController();
            // Registers the instance with the weak reference holder once, when it is created.
            WeakReferenceHolder.sharedInstance().add(mSharedInstance);
        }
        return mSharedInstance;
    }
    
    public static void performTest(Element fileElement) {
        sharedInstance().doPerformTest(fileElement);
    }
    
    private void doPerformTest(Element fileElement) {
        mFileElement = fileElement;
        // Captured before any sheet opens, so later double-clicks act on this document.
        mNSDocument =
                NSDocumentController.sharedDocumentController().currentDocument();
        try {
            displayWarningList(POUtilities.checkForErrors(fileElement));
        } catch (UnsupportedEncodingException e) {
            CocoaUtils.showWarningSheet(LocUtils.locString("Couldn't Perform Error Checking", "Title of alert sheet shown when PO error checking was invoked by the user but it failed because the file's encoding is not supported"), LocUtils.locString("The character encoding of this file is not supported, so the error checking could not be performed.", "Message of alert sheet shown when PO error checking was invoked by the user but it failed because the file's encoding is not supported"), CommonStrings.kOK, null, null);
        } catch (IOException e) {
            // Any IOException from the check is reported as msgfmt not being found.
            handleCmdNotFoundException(e);
        } catch (ParseException e){
            handleParseException(e);
        }
    }
    
    private void handleParseException(ParseException e) {
        CocoaUtils.showWarningSheet(LocUtils.locString("Couldn't Perform Error Checking", "Title of alert sheet shown when PO error checking was invoked by the user but it failed due to a parse error in the temporary file"), LocUtils.locString("The error checking most likely failed due to one of the recently entered translations containing an invalid character - a character which is not allowed in the PO file.  Please contact us if you encounter this problem.", "Title of alert sheet shown when PO error checking was invoked by the user but it failed due to a parse error in the temporary file"), CommonStrings.kOK, null, null);
    }
    
    private void handleCmdNotFoundException(IOException e) {
        NSAlert alert = new NSAlert();
        String defaultString = CommonStrings.kOK;
        alert.addButtonWithTitle(defaultString);
        String optionalString =
                LocUtils.locString("Show Prefs", "Option in an alert - shows the preferences window");
        alert.addButtonWithTitle(optionalString);
        optionalString =
                LocUtils.locString("Gettext Website", "Option in an alert - shows the preferences window");
        alert.addButtonWithTitle(optionalString);
        String title =
                LocUtils.locString("Couldn't find the msgfmt tool.", "msgfmt is one of the getext suite of tools.  It is used by LocFactory Editor to search for both formatting and translation errors in a PO file.");
        alert.setMessageText(title);
        String informativeText =
                LocUtils.locString("msgfmt is one of the getext suite of tools and as such it is not installed as part of the standard Apple developers tools.  If you have msgfmt installed you can tell LocFactory where to find it in the \"gettext\" section of the preferences window.", " Descriptive message in an alert shown when msgfmt can't be found");
        alert.setInformativeText(informativeText);
        alert.setAlertStyle(0);
        // The argument types must match alertDidEnd(NSAlert, int, Object) so the sheet can call it
        // back by name; the Class objects are loaded once and cached.
        Class cls[] =
            { nsAlertClass == null ? (nsAlertClass =
                    loadClass("com.apple.cocoa.application.NSAlert")) : nsAlertClass,
                    int.class, objectClass == null ? (objectClass =
                        loadClass("java.lang.Object")) : objectClass };
        NSSelector selector = new NSSelector("alertDidEnd", cls);
        // The sheet is attached to the document current at this moment, not to mNSDocument.
        alert.beginSheet(NSDocumentController.sharedDocumentController().currentDocument().windowForSheet(),
                this, selector, null);
    }
    
    public void alertDidEnd(NSAlert alert, int returnCode, Object contextInfo) {
        // NSAlert numbers buttons from 1000 in the order they were added, so 1001 is Show Prefs
        // and 1002 is the gettext website button; OK (1000) does nothing.
        if (returnCode == 1001) {
            PreferenceWindowController.sharedInstance().showWindow(null);
            PreferenceWindowController.sharedInstance().selectPrefPane("gettext");
        } else if (returnCode == 1002) {
            try {
                NSWorkspace.sharedWorkspace().openURL(new URL("http://ftp.gnu.org/gnu/gettext/"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }
    
    public void awakeFromNib() {
        // A double-click calls doubleClickReceived(Object); this is set here because the outlet
        // exists only once the nib is loaded.
        iErrors.setDoubleAction(new NSSelector("doubleClickReceived",
                new Class[] { objectClass == null ? (objectClass =
                    loadClass("java.lang.Object")) : objectClass }));
        // Results from a check that ran before the window loaded are shown now.
        if (null != mErrors) {
            updateStatus(mErrors);
            updateDataSource(mErrors);
        }
        iErrors.setDelegate(this);
    }
    
    private void displayWarningList(java.util.List errors) {
        Vector workItems = new Vector();
        
        for (Iterator iter = errors.iterator(); iter.hasNext();) {
            POError element = (POError) iter.next();
            // Each error is paired with the checked file element so its trans-unit can be found
            // later.
            workItems.add(new XliffBasedPOError(element, mFileElement));
        }
        
        mErrors = workItems;
        if (null != iStatus) {
            updateStatus(mErrors);
        }
        if (null != iErrors) {
            updateDataSource(mErrors);
        }
        
        // If the outlets were still null, showing the window loads the nib, and awakeFromNib then
        // fills them from mErrors.
        showWindow(this);
    }
    
    private void updateDataSource(Vector errors) {
        // A new data source is built for every check rather than updating the old one.
        mDataSource = new POErrorsDataSource(errors);
        iErrors.setDataSource(mDataSource);
    }
    
    private void updateStatus(java.util.List errors) {
        // A choice pattern keyed on the count: 0 gives the no-errors text, 1 gives the one-error
        // text, and anything above 1 gives the number, so 3 yields "3 Errors".
        String title =
                LocUtils.locString("{0,choice,0#WooHoo! No Errors!|1#Nearly there - only one error left!|1<{0,number,integer} Errors}", "Java Message Format");
        String desc = StringUtilities.format(title, errors.size());
        iStatus.setStringValue(desc);
    }
    
    public void tableViewSelectionDidChange(
            com.apple.cocoa.foundation.NSNotification aNotification) {
        postSelectionChanged();
    }
    
    private boolean postSelectionChanged() {
        boolean posted = false;
        // selectedRow is -1 when nothing is selected, and then nothing is posted.
        int index = iErrors.selectedRow();
        if (-1 != index) {
            XliffBasedPOError error = mDataSource.errorForIndex(index);
            XliffNotifications.postElementClickedNotification(error.getTransUnit(),
                    true);
            posted = true;
        }
        return posted;
    }
    
    public void doubleClickReceived(Object sender) {
        // The document window comes forward only when a row was selected, so a double-click on
        // empty space does nothing.
        if (postSelectionChanged()) {
            mNSDocument.windowForSheet().makeKeyAndOrderFront(sender);
        }
    }
    
    public boolean tableViewShouldEditLocation(NSTableView tableView,
            NSTableColumn tableColumn, int row) {
        // Rows are never editable in place.
        return false;
    }
    
    public void refresh(Object sender) {
        // Reruns the check on the last file element, which is null before any check has run.
        performTest(mFileElement);
    }
    
    public void bringToFront() {
        // Beeps instead when the window has not been loaded or is hidden.
        if (null == window() || !window().isVisible()) {
            NSApplication.beep();
        } else {
            window().makeKeyAndOrderFront(sharedInstance());
        }
    }

    /**
     * Looks up a class by name, turning a missing class into a NoClassDefFoundError.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException x) {
            // Keeps the original ClassNotFoundException as the cause.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(x);
        }
    }

}
