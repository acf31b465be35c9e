package com.ralritor.lfe.cocoa.toolbar;

import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.cocoa.windows.editor.TranslationWindowController;
import com.ralritor.lfe.xliff.tree.TSetXElement;

import org.w3c.dom.Document;

/**
 	Base class for the palettes or menu bar items which work on the selected
	translation unit
 *
 */
public abstract class FocusedTSetToolbarItem {
	public TranslationWindowController 								iParentDocument;
	
    /**
        Default implementation that just registers for notifications
     */
	public void awakeFromNib () {
		// iParentDocument must be connected before this runs, because it is the object the load
		// notification is filtered by.
		initNotifications();
		
		WeakReferenceHolder.sharedInstance().add( this );
	}
	

	/**
		Registers for the document-loaded notification of the window we're in
	 */
	protected void initNotifications (){
		NSSelector selector;
		
		// Selectors are resolved by name, so these strings must match the handler method names.
		selector = new NSSelector ( "handleDocumentLoaded",
										new Class[] { Object.class });
										
			NSNotificationCenter.defaultCenter().addObserver ( this,
																selector,
																"X.DocLoaded",
																iParentDocument );
	}

	/**
		Registers to handle the focus and DOM change notifications which have the
		document as the parameter
	 *
	 */
	protected void initDocumentBasedNotifications( Document aDom ){
		NSSelector selector;

		selector = new NSSelector ( "handleTSetFocused",
										new Class[] { Object.class });
										

		// Both observations are scoped to this DOM, so a DOM replacement must renew them, as
		// handleDOMChanged does.
		NSNotificationCenter.defaultCenter().addObserver ( this,
															selector,
															"X.FocusedTSet",
															aDom );

		selector = new NSSelector ( "handleDOMChanged",
										new Class[] { Object.class });

		NSNotificationCenter.defaultCenter().addObserver ( this,
															selector,
															"X.DomChanged",
															aDom );
		
	}
	

	protected void handleDocumentLoaded( NSNotification notification ){
		Document doc = XliffNotifications.getDocumentFromNotification ( notification );
		initDocumentBasedNotifications ( doc );
	}

	protected void handleDOMChanged( NSNotification notification ){
		Document oldDom = (Document) notification.object();

		// Drops every observation tied to the old DOM before registering on the new one, so
		// handlers don't fire for both.
		NSNotificationCenter.defaultCenter().removeObserver ( this,
																null,
																oldDom );

		Document newDom = XliffNotifications.getNewDOMFromNotification ( notification );
		initDocumentBasedNotifications ( newDom );
		
	}
	
	
	/**
	 	Responds to change in focus by updating the info for the focused
		translation set
	*/
	protected void handleTSetFocused( NSNotification notification ) {

		TSetXElement tSet = XliffNotifications.getTSetFromNotification ( notification );
		updateInfo ( tSet );
	}

	/**
	     Updates the palette with info of the TSetXElement: makes the
	     palette reflect the current state of the element in display

		This is the one method that MUST be overridden
	*/
	public abstract void updateInfo( TSetXElement tSet );

}
