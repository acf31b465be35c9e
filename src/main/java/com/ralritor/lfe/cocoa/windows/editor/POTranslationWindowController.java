/*
 * Translation window for PO-derived documents: it swaps in a POTextView as the translation text
 * view. It also observes "X.DocLoaded" notifications from this window's document and takes the
 * loaded DOM from the notification's "X.Document" entry.
 */
package com.ralritor.lfe.cocoa.windows.editor;

import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.lfe.cocoa.editor.POTextView;

import org.w3c.dom.Document;

public class POTranslationWindowController extends TranslationWindowController {
	public POTranslationWindowController() {
	}
	
	protected void buildTranslationTextView() {
		// Replaces the superclass's text view; the new view is built inside the contents scroller.
		mTextView = new POTextView(iContentsScrollerView);
	}

	
	protected void initNotifications() {
		// Called first so the superclass's observers stay registered alongside the one added here.
		super.initNotifications();
		NSSelector sel = new NSSelector("handleDocumentLoaded",new Class[] {Object.class});
		// Registered from useDOM, as the superclass's are, once getDocument() returns this window's
		// DOM: only "X.DocLoaded" notifications it posts are delivered.
		NSNotificationCenter.defaultCenter().addObserver(this,sel,"X.DocLoaded",getDocument());
	}

	
	
	protected void handleDocumentLoaded(NSNotification note) {
		System.out.println("POTranslationWindowController.handleDocumentLoaded()");
		// The user-info value must be a DOM Document, or this cast throws ClassCastException.
		Document newDoc = (Document)note.userInfo().valueForKey("X.Document");
	}
}
