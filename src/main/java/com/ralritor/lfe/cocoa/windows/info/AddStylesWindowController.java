/*
 * Pop-up listing the source inline styles that can be applied at the selected text range of a
 * t-set's translation. addStylesFor finds the deepest common parent of that range in the
 * translation element, then refreshes the list through displayInfoFor. That refresh filters each
 * source inline through isValidStyle. With no valid style it beeps, with one it applies that style
 * at once, and otherwise it shows the window. Choosing a row, or the window losing key status,
 * closes it. Closing clears the cached shared instance, so the next getSharedInstance call builds
 * a fresh controller.
 */
package com.ralritor.lfe.cocoa.windows.info;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSRange;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.xml.XMLUtilities;

import org.w3c.dom.Element;

public class AddStylesWindowController extends AvailableStylesWindowController {

	private static AddStylesWindowController mSharedInstance;
	
	private Element mTranslationParentInline;
	
	public AddStylesWindowController() {
		super("AddStyles");
		WeakReferenceHolder.sharedInstance().add(this);
	}
	
	public void displayInfoFor(TSetXElement tset) {
		super.displayInfoFor(tset);
		// Preselecting row 0 lets the return key, which the superclass treats as a table action,
		// apply the first style immediately.
		iStylesList.selectRow(0,false);
	}
	
	public void handleTableAction(Object sender) {
		super.handleTableAction(sender);
		// Closes after the superclass has applied the chosen style, so a choice always dismisses
		// the pop-up.
		close();
	}
	
	public static AddStylesWindowController getSharedInstance() {
		if(null == mSharedInstance)
			mSharedInstance = new AddStylesWindowController();		
		return mSharedInstance;
	}
	
	public void close() {
		// Clearing the cache here means a closed, released window is never handed out again by
		// getSharedInstance.
		mSharedInstance = null;
		window().setReleasedWhenClosed(true);
		super.close();
	}
	
	protected void windowDidResignKey(NSNotification arg0) {
		// Clicking outside the pop-up dismisses it.
		close();
	}
	
	public void awakeFromNib() {
		super.awakeFromNib();
		window().setReleasedWhenClosed(true);
	}
	
	public void addStylesFor(TSetXElement tset,NSRange range) {
		int start = 0;
		// With no range the search starts at offset 0 over 70000 characters, a wide span from the
		// start of the translation.
		int length = 70000;
		if(null != range) {
			start = range.location();
			length = range.length();
		}
		// Must be set before displayInfoFor, because isValidStyle reads it while the list is
		// rebuilt.
		mTranslationParentInline = XMLUtilities.getDeepestCommonParentForTextRange(tset.getTranslationElement(),start,length);
		displayInfoFor(tset);
		// mInlineElements holds only the inlines that passed isValidStyle.
		switch(mInlineElements.size()) {
			case 0:
				noStylesAvailable();
				break;
			case 1:
				//just add the style right away if there's only one
				addStyle(mInlineElements.elementAt(0));
				break;
			default:
				//otherwise pop up the window.
				showWindow(null);
				break;
		}

	}
	
	protected boolean isValidStyle(Element e) {
		boolean valid = false;
		// Default inlines are never offered.
		if(false == XliffMiscellany.isADefaultInline(e)) {
			Element parentSrc = (Element)e.getParentNode();
			Element parentTarget = null;
			if(null != mTranslationParentInline) {
				parentTarget = mTranslationParentInline;
				//we now go back up the tree to see if we're at a complimentary position in source and target
				boolean keepGoing = true;
				
				// Walks the source and target ancestors upward in step. The style is valid only if
				// the target side reaches "target" and the source side reaches "source" on the
				// same step. For example, an inline directly under source with a selection
				// directly under target is valid on the first pass. An inline inside another
				// source inline, against a selection directly under target, stops at once with
				// valid false.
				while(keepGoing) {
					boolean foundSource = parentTarget.getNodeName().equals("target");
					keepGoing = false == foundSource;
					boolean foundTarget = parentSrc.getNodeName().equals("source");
					keepGoing = keepGoing && false == foundTarget;
					valid = foundTarget && foundSource;
					if(keepGoing) {
						// If this pair of ancestors lacks similar structure, the loop ends after
						// this step with valid still false, since both boundary checks failed on
						// this pass.
						keepGoing = XMLUtilities.haveSimilarStructure(parentTarget, parentSrc);
						parentSrc = (Element)parentSrc.getParentNode();
						parentTarget = (Element)parentTarget.getParentNode();
					}
				}
			} else {
				// With no common parent in the translation, only inlines that sit directly under
				// source qualify.
				if(parentSrc.getNodeName().equals("source"))
					valid = true;
			}
		}
		return valid;
	}
	
	private void noStylesAvailable() {
		NSApplication.beep();
	}
}
