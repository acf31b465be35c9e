package com.ralritor.lfe.cocoa.find;

import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSTextFieldCell;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.application.NSWindowController;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.cocoa.tables.NodeTableDataSource;

import java.util.Vector;

import org.w3c.dom.Document;

/**
 * Window listing the nodes found by one batch find; it closes itself when the searched document
 * closes.
 */
public class FindResultsWindowController extends NSWindowController {
	
	public NSTextField iResultsDescription;
	public NSTableView iResultsTable;
	
	private Vector mResults;
	private String mDescription;
	private Document mDocument;
	
	
	/**
	 * The values are only stored here; awakeFromNib applies them once the outlets are connected.
	 */
	public FindResultsWindowController(String resultDesc, Vector results, Document document) {
		super("FindResults");
		
		mDescription = resultDesc;
		mResults = results;
		mDocument = document;
	}

	
	public NodeTableDataSource iDataSource;
	
	/**
	*	awakeFromNib is sent by the NSWindowsController when the nib is fully loaded.
	*	So we wait so that our outlets have been connected and are fully awake.
	*/

	public void awakeFromNib() {
		// The observer is registered before the outlets are filled in.
		initNotifications();
		
		
		if (null != mDescription) {
			iResultsDescription.setStringValue(mDescription);
		}
		
		// double clicks in the table are sent to doubleClickReceived
		iResultsTable.setDoubleAction(
				new NSSelector("doubleClickReceived",
					new Class[]{Object.class}));

		fixStrippedTableIBBug();				

		// Results go to the table's data source last, after the column cells are set up.
		iDataSource.setResults(mResults);
	}
	
	/**
	*	Handle double clicks in the table view.  the doubleAction is connected to this method.
	*/
	protected void doubleClickReceived(Object sender) {
		// Every double click selects the searched document, whichever row was clicked.
		XliffNotifications.postSelectDocument(mDocument);
	}

	protected void initNotifications() {
		NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
        // Only notifications whose object is mDocument arrive, so closing another document leaves
        // this window open.
        nc.addObserver(this,
                new NSSelector("handleDocumentClosing",
					new Class[]{Object.class}),
                "X.DocClosing", mDocument);

		// Deregister when our window closes, whether the user or the document closing closes it.
		nc.addObserver(this,
				new NSSelector("handleWindowClosing",
					new Class[]{Object.class}),
				NSWindow.WindowWillCloseNotification, window());
	}

	/**
	 *	Our window is closing, so we stop observing notifications.
	 */
	public void handleWindowClosing(NSNotification aNotification) {
		NSNotificationCenter.defaultCenter().removeObserver(this);
	}
	
	/**
	*	Turn off background drawing for the data cells of the title and contents columns.
	*/
	public void fixStrippedTableIBBug() {
		// Assumes the nib's table has columns with identifiers "title" and "contents" using text
		// field cells; a missing column gives null here.
		NSTextFieldCell cell1 = (NSTextFieldCell)iResultsTable.tableColumnWithIdentifier("title").dataCell();
		cell1.setDrawsBackground(false);
		
		NSTextFieldCell cell2 = (NSTextFieldCell)iResultsTable.tableColumnWithIdentifier("contents").dataCell();
		cell2.setDrawsBackground(false);
	}

	/**
	 *	Our document is closing, so we close ourselves.
	 */
	public void handleDocumentClosing(NSNotification aNotification) {
		close();
	}
		
	
	
	public void showInTranslationWindow(Object sender) {
	}
	

}
