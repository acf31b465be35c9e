package com.ralritor.lfe.cocoa.toolbar;

import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.lfe.cocoa.document.DocumentListener;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.utils.DOMNodeWrapper;
import com.ralritor.utils.PositionalList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Keeps a back and forward history of the translation sets that were focused.
 */
public class SelectionHistoryController extends DocumentListener{
	PositionalList			mHistory = new PositionalList();

	/** The last event posted. If equal to the incoming event, it was posted by us */
	Element					mPostedElement;

	protected NSButton					iBackButton;
	protected NSButton					iForwardButton;


	public SelectionHistoryController () {
		WeakReferenceHolder.sharedInstance().add( this );
	}

	protected void initDocumentBasedNotifications ( Document dom ){
		// the focus and the DOM change, so a new DOM is followed too
		super.initDocumentBasedNotifications ( dom );

		// Elements from the previous DOM are dropped when a new document starts.
		mHistory.clearAll();
		updateDisplay();
		
	}


	/**
	 	A translation set has been focused.  If the event wasn't posted by us,
		add the incoming element to the history and update the buttons
	*/
	public void handleTSetFocused( NSNotification notification ) {
		TSetXElement tSet = XliffNotifications.getTSetFromNotification ( notification );

		// A focus caused by our own back or forward post is recognised by identity and not
		// recorded. Resetting mPostedElement lets a later focus on the same element be recorded.
		if ( mPostedElement != tSet.getDOMElement() ){
			mHistory.insertAndClear ( new DOMNodeWrapper( tSet.getDOMElement() ) );
			updateDisplay();
		} else {
			mPostedElement = null;
			System.out.println( "received our own post" );
		}
	}


	protected void updateDisplay(){

		iBackButton.setEnabled ( mHistory.hasPrevious() );
		iForwardButton.setEnabled ( mHistory.hasNext() );

	}


	protected void back ( Object sender ){
		selectElement( (DOMNodeWrapper) mHistory.previous() );
	}


	protected void goForward ( Object sender ){
		selectElement( (DOMNodeWrapper) mHistory.next() );
	}


	protected void selectElement ( DOMNodeWrapper node ){

		// previous() or next() returning null means there is nowhere to go, so nothing is posted.
		if ( null != node ){
			Element element = (Element) node.getNode();
			// Set before posting, because the focus notification can come back into
			// handleTSetFocused during the post.
			mPostedElement = element;
			
			XliffNotifications.postElementClickedNotification( element, true /* want focus */ );
			updateDisplay();
		}
	}


}
