package com.ralritor.lfe.cocoa.windows.info;

import com.apple.cocoa.application.NSTabViewItem;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.cocoa.utils.NotificationMemory;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.xliff.tree.FileXElement;
import com.ralritor.lfe.xliff.tree.TSetXElement;

import org.w3c.dom.Element;

/**
 * Base for panes in a file info tab view. Subclasses fill in their fields in update(), which runs
 * only when focus moves to a t-set in a different file.
 */
public abstract class BaseFileInfoViewController {
	
	public NSTabViewItem iTabItem;
	
	private FileXElement mXElement;
	private Element mCurrentFileElement;
	
	public abstract float getPreferredHeight();
	
	public void awakeFromNib() {
		WeakReferenceHolder.sharedInstance().add(this);
		// The tab item's identifier is the controller itself, so the controller can be reached
		// from the tab item.
		iTabItem.setIdentifier(this);
		initNotifications();
		// Replays the last focus notification, so a pane created after a t-set was already focused
		// shows that file right away.
		NSNotification n = NotificationMemory.sharedInstance().lastValueForNotification("X.FocusedTSet");
		if(null != n)
			handleTSetFocusedNotification(n);
	}
	
	protected void initNotifications() {
		NSNotificationCenter.defaultCenter().addObserver(this,new NSSelector("handleTSetFocusedNotification",
																			 new Class[] {NSNotification.class}),
				  	  											"X.FocusedTSet",null);
		
		
	}
	
	/**
	 * Called when a TSet is focused.  If the item focused is in the same file as the previous
	 * item focused than it ignores the event.  Otherwise it tells its concrete subclass to
	 * update given the new filename.
	 * @param n
	 */
	protected void handleTSetFocusedNotification(NSNotification n) {
		TSetXElement tset;
		tset = XliffNotifications.getTSetFromNotification(n);
		if(null != tset) {
			// Identity comparison on the file element. mCurrentFileElement starts as null, so the
			// first focused t-set always triggers an update.
			if(mCurrentFileElement != tset.getParentFileElement()) {
				//only update if there's a change 
				mCurrentFileElement = tset.getParentFileElement();
				// mXElement is rebuilt before update(), so getFileXElement returns the newly
				// focused file.
				mXElement = new FileXElement(mCurrentFileElement);				
				update();
			}
		}
			
	}
	
	/**
	 * Does nothing here; subclasses override it to refresh their display.
	 */
	protected void update() {
		
	}
	
	/**
	 * Returns a file xelement representation based on the current element being displayed.
	 */
	protected FileXElement getFileXElement() {
		return mXElement;
	}
	
}
