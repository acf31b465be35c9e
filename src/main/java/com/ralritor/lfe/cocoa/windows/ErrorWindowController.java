package com.ralritor.lfe.cocoa.windows;

import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSFont;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindowController;
import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableAttributedString;
import com.apple.cocoa.foundation.NSNotification;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.lfe.cocoa.utils.CocoaUtils;
import com.ralritor.lfe.prefs.UtilityPrefs;
import com.ralritor.loc.LocUtils;
import com.ralritor.utils.StringUtilities;
import com.ralritor.xml.CombinedDocError;

import java.util.Vector;

/**
 * Shows a list of CombinedDocError items in a table, with a headline description above it. It
 * serves as the table's data source and delegate, and each instance keeps itself alive through
 * WeakReferenceHolder.
 */
public class ErrorWindowController extends NSWindowController 
{ 
    /**
     * Constructor which automatically loads the ParserErrorPanel nib file
     * and shows the window
     * @param description The error description to be displayed, you can use
     * a description here or later on call setErrorDescription
     * @param sender The sender to pass to showWindow
     */
    public ErrorWindowController(Vector errors, Object description, Object sender)
    { 
        // call the superclass constructor for the window. 
        // in this case, the ParserErrorPanel nib file.
        super("ParserErrorPanel");
                
        // If the nib is not loaded yet, iPanelDescription is still null. The text is then kept in
        // mDescription, and awakeFromNib applies it.
        setErrorDescription(description);
        
        // Must be assigned before showWindow below. Once the window is loaded, the table can ask
        // numberOfRowsInTableView for its row count, and that reads mErrors.
        mErrors = errors;
        
        //And show it
        showWindow(sender);
        
        //Make sure it doesn't get garbage collected
        WeakReferenceHolder.sharedInstance().add(this);
    } 


    /**
     * Awake from nib
     */
    public void awakeFromNib() 
    { 
    
        // Applies a description that arrived before the outlets were connected.
        if (null != mDescription)
        {
            setErrorDescription(mDescription);
        }
    } 
    
    /**
     * Sets the  main description that appears at the top of the window
     */
    public void setErrorDescription (Object description)
    { 
          //If we've not yet unpackaged from the nib, we will get called too early, and
            //so we have to wait to do this.
        if (null == iPanelDescription)
        { 
            mDescription = description;
        }
        else
        { 
            iPanelDescription.setObjectValue(description);
        }
    } 


    public  void dismissPanel( Object sender ) 
    { 
        close();
    } 


    public void viewFileContainingSelectedError(Object sender)
    { 
        // Relies on a row being selected. tableViewSelectionDidChange enables the View File button
        // only when the selected row has a filename.
        CombinedDocError e = (CombinedDocError)mErrors.elementAt(iErrorTable.selectedRow());
        
        // The viewer application is a user preference, with "TextEdit" used when it is unset.
        String application = UtilityPrefs.userPrefs().getPref("XMLViewerApp", "TextEdit");
        
        // A false return means the file could not be opened with that application.
        if (false == CocoaUtils.openFileWithApp(e.getFilename(), application))
        { 
            showLaunchFailure(application);
        }
    } 


    protected void showLaunchFailure( String appname )
    { 
        System.err.println( "Couldn't Launch " + appname );
    } 





    public int numberOfRowsInTableView( NSTableView tableView ) 
    { 
        // Rows map one to one onto the elements of mErrors, by index.
        return  mErrors.size();
    } 


    /**
     * These identifiers must match the column identifiers set in the nib. A column with any other
     * identifier shows "?".
     */
    static private final String kErrorTextColumnID = "ErrorText";
    static private final String kColumnNumberColumnID = "ColumnNumber";
    static private final String kLineNumberColumnID = "LineNumber";
    
    public Object tableViewObjectValueForLocation( NSTableView tableView, NSTableColumn tableColumn, int row )
    { 
        CombinedDocError e = (CombinedDocError)mErrors.elementAt(row);
        
        //Be careful here, the tableColumn might be the THE SAME COLUMN in each loop, so we must compare identifier,
        //NOT identity  (that is, use .equals(), not ==);
        
        if (tableColumn.identifier().equals(kErrorTextColumnID))
        { 
            // Builds a two-line cell: the description in bold 12pt, then the quoted filename in
            // gray 9pt. A null filename is shown as the word null in quotes.
            NSMutableAttributedString attr = new NSMutableAttributedString();
            attr.appendAttributedString(new NSAttributedString(e.getDescription()+"\n", mBoldAttribute));
            attr.appendAttributedString(new NSAttributedString("\""+e.getFilename()+"\"", mPlainAttribute));
            return attr;
        }
        else if (tableColumn.identifier().equals(kLineNumberColumnID))
        { 
            return Integer.toString(e.getLineNumber());
        }
        else if (tableColumn.identifier().equals(kColumnNumberColumnID))
        { 
            return Integer.toString(e.getColumnNumber());
        }
        else
        { 
            // An unknown column is logged and shown as "?" instead of throwing.
            System.err.println(" ErrorWindowController.  Unknown column identifier : "+tableColumn.identifier());
            return "?";
        }
    } 





    /**
     * Keyed by the Cocoa attribute names "NSFont" and "NSColor". Built once per controller and
     * reused for every cell.
     */
    NSDictionary mBoldAttribute = new NSDictionary(NSFont.boldSystemFontOfSize(12), "NSFont");
    NSDictionary mPlainAttribute = new NSDictionary(new Object[]{NSFont.systemFontOfSize(9), NSColor.grayColor()}, new Object[]{"NSFont", "NSColor"});


    public void tableViewSelectionDidChange (NSNotification notification)
    { 
        boolean enableFlag = false;
        
        // -1 means no row is selected, which leaves the button disabled.
        if (-1 != iErrorTable.selectedRow())
        { 
            //We can only open a file if there is a selection, and if we know the filename that produced it.
            //an error can occur while saving a file for instance, when we don't know which file it was written to.
            //If so, disable the button.
            enableFlag = (null != ((CombinedDocError)mErrors.elementAt(iErrorTable.selectedRow())).getFilename());
        }
            
        iViewFileButton.setEnabled(enableFlag);
    } 
        
    
    
    public boolean tableViewShouldEditLocation (NSTableView tableView, NSTableColumn tableColumn, int row)
    { 
        // The table is read-only, so every cell refuses editing.
        return false;
    } 


    /**
     * IBOutlets, these are bound up to the controls in TheNib
     */
    public NSTableView iErrorTable; 
    // The tableview to hold the Error messages
        
    public NSTextField iPanelDescription; 
    // Displays the description for the Error Panel

    public NSButton iViewFileButton;
    

    //The CombinedDocError items shown in the table
    Vector mErrors;
    
    //The description of the error, we hold onto this just incase we get called before
    //we've unarchived from the nib, and so can't set it on the iPanelDescription.
    //Once we find that we *can* then we force the issue
    private Object mDescription;
    
    

    /**
     * Builds the headline from the error count using the choice pattern. A count of 0 gives "No
     * problems were encountered", 1 gives "The Following error was encountered", and 3 gives "3
     * errors were encountered".
     */
    public static void showErrors (Vector errors)
    { 
        String details;
        Object[] arguments = new Object[]
        { 
            new Integer(errors.size())
        };
        final String pat = LocUtils.locString(
                        "{0,choice,0#No problems were encountered|1#The Following error was encountered|1<{0,number,integer} errors were encountered}",
                        "Uses Java message Format. Displayed in the error window to indicate what happened.");
        details = StringUtilities.format(pat, arguments);
        
        // The constructor registers the controller with WeakReferenceHolder, so the result need
        // not be stored.
        new ErrorWindowController(errors, details, null);
    } 

        
    
}
