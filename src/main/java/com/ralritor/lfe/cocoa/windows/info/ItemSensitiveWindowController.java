package com.ralritor.lfe.cocoa.windows.info;

import com.apple.cocoa.application.NSWindowController;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.cocoa.utils.NotificationMemory;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.xliff.tree.TSetXElement;

import org.w3c.dom.Document;

/**
 * Tracks the focused TSet through X.FocusedTSet notifications. Subclasses redraw in itemDidFocus
 * and clear their views in itemParentDocumentWillClose.
 */
public abstract class ItemSensitiveWindowController extends NSWindowController
{
	protected TSetXElement mCurrentItem;

	public ItemSensitiveWindowController(String aWindowName)
	{
		super(aWindowName);
	}

	public void awakeFromNib()
	{
		// Observers are registered before the replay, so no focus change between the two steps is
		// lost.
		initNotifications();
		// replay the last focused TSet notification to set the initial values
		NSNotification lastTSetNotification = NotificationMemory.sharedInstance().lastValueForNotification("X.FocusedTSet");

		if (null != lastTSetNotification) {
			handleTSetFocusedNotification(lastTSetNotification);
		}
	}

	public void initNotifications()
	{
		NSNotificationCenter defaultCenter = NSNotificationCenter.defaultCenter();

		defaultCenter.addObserver(this, new NSSelector(
			"handleTSetFocusedNotification", new Class[] { Object.class }),
			"X.FocusedTSet", null);

		defaultCenter.addObserver(this, new NSSelector(
			"handleDocumentWillCloseNotification", new Class[] { Object.class }),
			"X.DocClosing", null);
	}

	//
	//	handleDocumentWillCloseNotification
	//
	// Handle a document closing.  This is only interesting if the document being closed is the one with
	// the current item being viewed.
	//
	public void handleDocumentWillCloseNotification(NSNotification aNotification)
	{
		// See whether the closing document is the one that has the current item
		Document doc = (Document) aNotification.object();

		// Compares by reference, so only a closing document that owns the current item's DOM
		// element counts.
		if (null != mCurrentItem && mCurrentItem.getDOMElement().getOwnerDocument() == doc) {
			itemParentDocumentWillClose();
		}
	}

	protected abstract void itemParentDocumentWillClose();

	public void handleTSetFocusedNotification(NSNotification aNotification)
	{
		TSetXElement currentElement = XliffNotifications.getTSetFromNotification(aNotification);

		// Reference comparison: a null TSet or a refocus of the same element does not call
		// itemDidFocus.
		if (null != currentElement && mCurrentItem != currentElement) {

			TSetXElement previousElement = mCurrentItem;

			mCurrentItem = currentElement;
			itemDidFocus(mCurrentItem, previousElement);
		}
	}

	protected abstract void itemDidFocus(TSetXElement aCurrentElement, TSetXElement aPreviousElement);

	/**
	 * Windows that are not released when closed stay registered and keep tracking focus while
	 * hidden.
	 */
	public /*override*/ void close()
	{
		// When the window is released on close, remove ourselves from notifications.
		if (window().isReleasedWhenClosed()) {
			NSNotificationCenter.defaultCenter().removeObserver(this);
		}
		super.close();
	}

}
