/*
 * Serves a Cocoa table from a list of DOM elements: setResults wraps each element in a
 * TreeElement, the table callbacks read the row count and per-column strings from that list, and a
 * selection change posts an element-clicked notification for the selected row's DOM element with
 * focus requested.
 */
package com.ralritor.lfe.cocoa.tables;

import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.foundation.NSNotification;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.lfe.cocoa.document.tree.TreeElement;
import com.ralritor.lfe.cocoa.document.tree.TreeElementFactory;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;

import java.util.Vector;

import org.w3c.dom.Element;

public class NodeTableDataSource {

	/**
	 * Identifiers compared in tableViewObjectValueForLocation; they must match the identifiers set
	 * on the table's columns.
	 */
	public static final  String		kTitleColumn = "title"; 
	public static final  String 		kPathColumn	=	"path";
	public static final  String 		kContentsColumn	=	"contents";
	
	
	private Vector mResults = new Vector ();

	/**
	 * Returned as is by tableViewShouldEditLocation, so cells stay read-only while it is false.
	 */
	boolean				mShouldEditFlag = false;
	
	
	public NodeTableDataSource (){
		super ();
		
		WeakReferenceHolder.sharedInstance().add( this );
	}

	/**
		@param results		Vector of DOM Nodes to be converted into TreeElement's which
								may be represented in the table 
	*/
	public void setResults ( Vector results ){
		// The list is replaced, not cleared, and the table is not reloaded here, so the view shows
		// the new rows only after its next reload.
		mResults = new Vector ();
		int dts = results.size();

		for ( int i = 0; i < dts; i += 1 ){
			
			// Each entry is cast to Element, so any other node type throws ClassCastException.
			TreeElement eachElement = TreeElementFactory.createElement ( (Element) results.elementAt ( i ) );
			mResults.add ( eachElement );
		}
	}
    
    // -------------------------------------------------------------------------------------------------
    public int numberOfRowsInTableView( com.apple.cocoa.application.NSTableView table){
		return mResults.size();
	}

    public Object tableViewObjectValueForLocation( com.apple.cocoa.application.NSTableView table, com.apple.cocoa.application.NSTableColumn column, int row) {
		String returnString = "";
		String identifier = (String) column.identifier();
		TreeElement data = (TreeElement) mResults.elementAt ( row );
		
		// A column with any other identifier gets an empty string.
		if ( identifier.equals( kPathColumn ) ){
			returnString = data.path();
		} else if ( identifier.equals( kTitleColumn ) ){
			returnString = data.name();
		} else if ( identifier.equals( kContentsColumn ) ){
			// Quoting makes edge whitespace visible, e.g. contents " a " display as "" a "".
			returnString = "\"" + data.contents() + "\""; 
		}

		return returnString;
	}
    
    
    public void tableViewSelectionDidChange( NSNotification aNotification ){
        NSTableView myTable = (NSTableView)aNotification.object();
        int selectedRow = myTable.selectedRow();
        
        // selectedRow is -1 when nothing is selected.
        if ( selectedRow > -1 ){
	        TreeElement element = (TreeElement) mResults.elementAt( selectedRow );
	        XliffNotifications.postElementClickedNotification( element.getDOMElement(), true /* wants focus */ );
    	}
    }

	public boolean tableViewShouldEditLocation(NSTableView tableView, NSTableColumn column, int row){
		return mShouldEditFlag;
	}
	
}
