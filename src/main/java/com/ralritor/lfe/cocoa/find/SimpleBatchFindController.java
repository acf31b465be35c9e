package com.ralritor.lfe.cocoa.find;

import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.application.NSWindowController;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.lfe.cocoa.utils.CocoaUtils;
import com.ralritor.lfe.cocoa.windows.editor.TranslationWindowController;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Window for building a batch find from stacked criteria lines; each search opens its own results
 * window.
 */
public class SimpleBatchFindController 
extends NSWindowController {
	
	public NSView iHolder;
	public NSButton iSearchButton;

	protected static SimpleBatchFindController mSharedInstance;
	CriteriaList mCriteriaList = new CriteriaList();
	
	protected Vector mResultWindows = new Vector();
	
	
	public SimpleBatchFindController() {
		super("SimpleBatchFind");
		setWindowFrameAutosaveName("BatchFindAutoSaveWindow");
	}

	/**
	 * Created on the first call and reused afterwards; the window frame is remembered under the
	 * autosave name.
	 */
	public static SimpleBatchFindController sharedInstance() {
		if (null == mSharedInstance) {
			mSharedInstance = new SimpleBatchFindController();
		}
		
		return mSharedInstance;
	}
	
	public void awakeFromNib() {
		// The window always opens with one criteria line.
		addCriteria(this);

		initNotifications();
		
		// If a translation window is already in front, no "became main" notification will arrive
		// for it, so the search button is enabled directly.
		if (null != TranslationWindowController.frontmost()) {
			handleDocumentDidBecomeMain(null);
		}
	}
	
	void initNotifications() {	
		NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
        
        NSSelector selector = new NSSelector("handleDocumentDidBecomeMain", 
            new Class[] { Object.class });
        
        // With a null object these arrive for any document.
        nc.addObserver(this, selector, "Xed.DocBecameMain", null);
		
		NSSelector selector2 = new NSSelector("handleDocumentDidClose", 
            new Class[] { Object.class });
        
        nc.addObserver(this, selector2, "X.DocClosing", null);
	}
	
	/**
	 * The sender is ignored; awakeFromNib passes this.
	 */
	public void addCriteria(Object ignoreSender) {
		SingleWholeCriteriaView newline = new SingleWholeCriteriaView(iHolder);

		mCriteriaList.addCriteria(newline);

		// The window grows by one line's height before the new line is placed at (8,8) in the
		// holder.
		growWindowForCriteria(newline.height());
	
		NSPoint origin = new NSPoint(8,8);
			
		newline.rootView().setFrameOrigin(origin);
        
        // place the new line above the existing subviews
        iHolder.addSubview(newline.rootView(), 1, iHolder);
		
			// With a single line its remove button is disabled; when a second line arrives the
			// first line's button is enabled again.
			if (1 == mCriteriaList.size()) {
				disableRemoveCriteria();
		}
		
		if (2 == mCriteriaList.size()) {		
			enableRemoveCriteria();
		}
	}

	/**
	 *	There's always at least one line in this batch find, no point
	 *	in allowing the delete button for that one.
	 */
	public void disableRemoveCriteria() {
		SingleWholeCriteriaView toDisable = mCriteriaList.controllerForIndex(0);
		toDisable.disableRemoveCriteria();	
	}
	
	/**
	 *	Since it was disabled when the line count reach 1, and there are now enough
	 *	to allow us to delete again, enable the first one.
	 */
	public void enableRemoveCriteria() {
		SingleWholeCriteriaView toEnable = mCriteriaList.controllerForIndex(0);
		toEnable.enableRemoveCriteria();	
	}
	
	public void growWindowForCriteria(float height) {
		CocoaUtils.changeWindowHeight(window(),height);
    } 


	/**
	 *	Return the start node for the find operation: the root element
	 *	of the frontmost document, or null if there is none.
	 */
	public Element getStartNode() {
		Element start = null;
	
		Document doc = TranslationWindowController.frontmostDocument();
		if (null != doc) {		
			start = doc.getDocumentElement();
		}
		
		return start;		
		}
	
	public void handleDocumentDidBecomeMain(NSNotification notification) {
		iSearchButton.setEnabled(true);
	}
	
	public void handleDocumentDidClose(NSNotification notification) {
		iSearchButton.setEnabled(false);
	}
	
	/*
	 *	Action method 
	 */
	public void removeCriteria(Object sender) {
		// The sender is the line whose remove button was pressed.
		SingleWholeCriteriaView inner = (SingleWholeCriteriaView)sender;
		
		if (null != inner) {
			// you've got to change any criteria that follow and shift them up
			// towards the top
			inner.rootView().removeFromSuperview();
			
			// Must run while the line is still in mCriteriaList: it looks up the deleted line's
			// index, and after removal indexOf returns -1, so every line would be shifted.
			shiftLinesFollowingThisOne(inner);
			
			
			
			// A negative height shrinks the window by the removed line's height.
			growWindowForCriteria(-inner.height());
			
			mCriteriaList.removeCriteria(inner);
			
			// The last remaining line loses its remove button.
			if (1 == mCriteriaList.size()) {
				disableRemoveCriteria();
		}		
		}
	
	}
	
	public void search(Object sender) {
		Vector results = new Vector();
		
		// With no frontmost document the search does nothing.
		Element root = getStartNode();
		
		if (null != root) {
			mCriteriaList.find(root,results,true);

			FindResultsWindowController rw = 
            new FindResultsWindowController(
					mCriteriaList.description(results.size()), 
					results,
					root.getOwnerDocument()); 
            if (null != rw) {
				rw.showWindow(this);
				// Each results window stays referenced from mResultWindows.
				mResultWindows.add(rw);
			}
		} 
	}
	
	/**
	 *	reposition the views that follow the one passed as a parameter.
	 *	this is used when a view has been deleted from between two others in the
	 *	list.
	 */
	public void shiftLinesFollowingThisOne(SingleWholeCriteriaView deleted) {
		// Example: removing the line at index 1 of 4 shifts lines 2 and 3, each by its own height;
		// a line 30 high at y 8 moves to y 38.
		int start = 1 + mCriteriaList.indexForController(deleted);
		
		int max = mCriteriaList.size();
		
		for (int i=start;i<max;i++) {
			SingleWholeCriteriaView toMove = mCriteriaList.controllerForIndex(i);
			NSRect frame = toMove.rootView().frame();
			NSPoint origin = new NSPoint(frame.x(), frame.y() + frame.height());
			toMove.rootView().setFrameOrigin(origin);
		}
		
		// Redraws the holder so the moved lines show at once.
		iHolder.display();
}

	
}
