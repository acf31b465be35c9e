/*
 * Feeds an outline view whose top level lists the document's smart folders followed by the
 * children of the DOM root element. awakeFromNib observes X.DocLoaded from the window controller
 * and subscribes to SmtFldr-up publications. On load, initDOM stores the document, observes
 * X.DomChanged on it and wraps the root element, then initSmartFolders builds folders for the
 * document's data type. On a DOM change the old document's observations are dropped and initDOM
 * runs again for the new one, keeping the existing smart folders.
 */
package com.ralritor.lfe.cocoa.tables;

import com.apple.cocoa.application.NSOutlineView;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.lfe.cocoa.document.tree.SmartFolderCocoaTreeElement;
import com.ralritor.lfe.cocoa.document.tree.SmartFolderFactory;
import com.ralritor.lfe.cocoa.document.tree.TreeElement;
import com.ralritor.lfe.cocoa.document.tree.TreeElementFactory;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.cocoa.windows.editor.TranslationWindowController;
import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.publications.PublicationCenter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

public class XliffOutlineDataSource {
	public TranslationWindowController		iWindowController; //the window document with good methods
	public NSTableView						iTable;

	/**
	 * Stays null until a document loads, which is why the top-level child count checks it.
	 */
	private TreeElement			mRoot = null;
	/**
	 * Top-level items placed before the root's children; the list and each folder are registered
	 * with WeakReferenceHolder.
	 */
	protected List			mSmartFolders = new ArrayList();
	
	/**
	 * Compared by identity in handleSmartFolderUpdated so updates for other documents are ignored.
	 */
	private Document		document;

	
	/**
	 * iWindowController must already be connected, since X.DocLoaded is observed only when that
	 * controller is the sender.
	 */
	void awakeFromNib () {
		initNotifications();
		initSubscriptions();
		
		WeakReferenceHolder.sharedInstance().add( this );
	}

	private void initSubscriptions() {
		// The method is looked up by name, so renaming handleSmartFolderUpdated breaks this
		// subscription.
		Method method = PublicationCenter.sharedInstance().getMethodForObject( this, "handleSmartFolderUpdated" );
		PublicationCenter.sharedInstance().subscribe( this, method, "SmtFldr-up", null /* attributes */ );
	}
	public void handleSmartFolderUpdated( String name, Object object, Map attributes ){
		// The "SmtFldr-dom" attribute names the document the update belongs to; only a match
		// reloads the table.
		if ( (Document) attributes.get( "SmtFldr-dom" ) == document ){
			iTable.reloadData();
		}
	}


	private void initNotifications() {
		NSSelector selector;
		
		selector = new NSSelector ( "handleDocumentDidLoad",
										new Class[] { Object.class });
										
			NSNotificationCenter.defaultCenter().addObserver ( this,
																selector,
																"X.DocLoaded",
																iWindowController );
	}


	protected void initDOMBasedNotifications( Document aDom ){
		NSSelector selector;
		
		selector = new NSSelector ( "handleDOMChanged",
										new Class[] { Object.class });
										
			// Scoped to aDom, so DOM changes in other documents are not received.
			NSNotificationCenter.defaultCenter().addObserver ( this,
																selector,
																"X.DomChanged",
																aDom );

		iTable.reloadData();
	}
	
	// ------------------------------------------------------------------
	// DOM NOTIFICATION HANDLERS
	// ------------------------------------------------------------------

	public void handleDocumentDidLoad( NSNotification notification ){
		Document dom = XliffNotifications.getDocumentFromNotification( notification );
		initDOM ( dom );
		initSmartFolders ( dom );
	}
	
	
	protected void handleDOMChanged( NSNotification notification ){
		// Drops every observation whose sender is the old document before initDOM observes the new
		// one; without it both DOMs would stay observed. mRoot must be set, which initDOM
		// guarantees after a load.
		NSNotificationCenter.defaultCenter().removeObserver ( this,
																null,
																mRoot.getDOMElement().getOwnerDocument() );

		Document dom = XliffNotifications.getNewDOMFromNotification( notification );
		initDOM ( dom );
	}

	
	void initDOM( Document dom ){
		
		document = dom;
		
		initDOMBasedNotifications ( dom );

		mRoot = TreeElementFactory.createElement( dom.getDocumentElement() );
		
		iTable.reloadData();
	}

	
	private void initSmartFolders ( Document aDom ) {

		// The previous folders are unregistered before being replaced.
		WeakReferenceHolder.sharedInstance().remove( mSmartFolders );

		Iterator eachFolder = mSmartFolders.iterator();
		while ( eachFolder.hasNext() ){
			WeakReferenceHolder.sharedInstance().remove( eachFolder.next() );
		}
		
		// The data type of the first file element selects which smart folders are built.
		String docType = XliffMiscellany.getDataType( XliffMiscellany.getFirstFileElement( aDom ) );
		mSmartFolders = SmartFolderFactory.getSmartFoldersForDocType( docType, aDom );

		Iterator		folders = mSmartFolders.iterator();
		
		while ( folders.hasNext() ){
			WeakReferenceHolder.sharedInstance().add( folders.next() );
		}
		
		WeakReferenceHolder.sharedInstance().add( mSmartFolders );
		
		iTable.reloadData();
		
	}
	
	// ------------------------------------------------------------------
	// END DOM NOTIFICATION HANDLERS
	// ------------------------------------------------------------------
	
	
	/**
		Implementation of the OutlineView data source protocol 
	 */
	//----- dataSource protocol -----------------
	public Object outlineViewObjectValueForItem (NSOutlineView outlineView, NSTableColumn tableColumn, TreeElement item){
		return item.getDescriptionToDisplay();
	}
	
	public int outlineViewNumberOfChildrenOfItem ( NSOutlineView outlineView, TreeElement item) {
		int returnNumber = 0;
		if ( null == item ){ // tricky - null means source top
			if ( null != mRoot ){ /* mRoot is null until a document has been loaded */
				// For example 3 smart folders and 5 root children give 8 top-level rows.
				returnNumber = mRoot.numberOfChildren() + mSmartFolders.size();
			}
		} else {
			returnNumber = item.numberOfChildren();
		}
		
		return returnNumber;
	}

	public boolean outlineViewShouldEditTableColumn ( NSOutlineView outlineView, NSTableColumn tableColumn, Object item )
	{
		return false;
	}

	public boolean outlineViewIsItemExpandable ( NSOutlineView outlineView, TreeElement item ) {
		return ( item.hasChildren() );
	}
	
	public void outlineViewSelectionDidChange	( NSNotification notification ){
        NSOutlineView myOutline = (NSOutlineView)notification.object();

        int selectedRow = myOutline.selectedRow();
        
        if ( selectedRow != -1 ){
        	Object item = myOutline.itemAtRow( selectedRow );
	        
        	// Smart folders handle their own selection; every other item is treated as a
        	// TreeElement and posted without requesting focus.
        	if ( item instanceof SmartFolderCocoaTreeElement ){
	        	SmartFolderCocoaTreeElement eachFolder = (SmartFolderCocoaTreeElement) item;
	        	eachFolder.becomeSelected();
	        } else {
		        XliffNotifications.postElementClickedNotification (  ((TreeElement)item).getDOMElement(), false /* wants focus */ );
        	}
    	}
	}
	
	public Object outlineViewChildOfItem ( NSOutlineView outlineView, int index, TreeElement item) {
		Object returnVal;
		
		if ( null == item ){
			// Folders take indices 0 to size-1, the rest map onto root children; with 3 folders,
			// index 4 gives root child 1.
			if ( index < mSmartFolders.size() ){
				returnVal = mSmartFolders.get ( index );
			} else {
				returnVal =	mRoot.childForIndex( index - mSmartFolders.size() );
			}
		} else {
			returnVal = item.childForIndex( index );
		}
		
		return ( returnVal );
	}
}
