/*
 * Represents one row of a find-criteria list. The row is a view loaded from the BaseCriteriaView
 * nib, with a type popup and a sub-view supplied by a SimpleCriteriaController subclass. The nib
 * is loaded in the constructor, and awakeFromNib then installs a source text controller, so a new
 * row already has a controller. Picking a popup item swaps that controller, and makeFilter and
 * toString delegate to whichever controller is current. The add and remove buttons are not handled
 * here; their actions are passed up the first responder chain with this row as the argument.
 */
package com.ralritor.lfe.cocoa.find;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSResponder;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.lfe.batchfilter.CriteriaNodeFilter;
import com.ralritor.lfe.cocoa.windows.editor.TranslationWindowController;

import org.w3c.dom.Document;

public class SingleWholeCriteriaView {

	public NSButton iAddCriteriaButton;
	public NSButton iRemoveCriteriaButton;
	public NSView iBaseView;
	public NSPopUpButton iCriteriaType;
	
	protected NSView mParentView;
	protected SimpleCriteriaController mCurrentCriteriaController;

	// public constants
	public static final int kSourceTextCriteria = 0;
	/**
	 * These values are popup item indexes; 3 is the popup's separator, so it has no case in
	 * chooseCriteria.
	 */
	public static final int kTranlationCriteria = 1;
	public static final int kAltTransCriteria = 2;
	public static final int kNoteCriteria = 4;
	public static final int kNoteAuthorCriteria = 5;
	public static final int kNotePriorityCriteria = 6;
	public static final int kContextNoteCriteria = 7;
	public static final int kResourceTypeCriteria = 8;
    public static final int kPhaseCriteria = 9;

	
	public SingleWholeCriteriaView(NSView parentView) {
		super();
		mParentView = parentView;
		// Loading the nib with this object as owner fills the i-prefixed outlets and leads to
		// awakeFromNib, so the outlets can be used only after this call.
		NSApplication.loadNibNamed("BaseCriteriaView", this);
	}
	
	public void awakeFromNib() {
		SourceTextCriteriaController tmp = new SourceTextCriteriaController();
		addCriteriaView(tmp);
	}

	public void addCriteria(Object sender) {
		
    	// tryToPerform walks the responder chain from the window's first responder until something
    	// implements a one-argument addCriteria, and passes it this row. The view must already be
    	// in a window for rootView().window() to work.
    	NSSelector tmp = new NSSelector("addCriteria", new Class[] {Object.class});
    	
    	NSResponder responder = rootView().window().firstResponder();
   		responder.tryToPerform(tmp, this);		
	}
	
	public void addCriteriaView(SimpleCriteriaController view) {			
		mCurrentCriteriaController = view;
		// Every controller view gets the same fixed origin, so the previous view must be detached
		// first, as chooseCriteria does, or the two would overlap.
		mCurrentCriteriaController.rootView().setFrameOrigin(new NSPoint(182, 5));
		iBaseView.addSubview(mCurrentCriteriaController.rootView());
	}
	
	public void chooseCriteria(NSPopUpButton sender) {
		SimpleCriteriaController tmp = null;

		int tmp1 = sender.indexOfSelectedItem();
		
		// The index picks the controller. For example, item 5 builds a
		// NoteAuthorCriteriaController from the frontmost document. The note author, resource type
		// and phase controllers take that document, and the others take nothing.
		switch (tmp1) {
			case kSourceTextCriteria:
				tmp = new SourceTextCriteriaController();
				break;				
			case kTranlationCriteria:
				tmp = new TranslationCriteriaController();
				break;
			case kAltTransCriteria:
				tmp = new AlternateTranslationCriteriaController();
				break;
			case kNoteCriteria:
				tmp = new NoteTextCriteriaController();
				break;
			case kNoteAuthorCriteria:
				tmp = new NoteAuthorCriteriaController(getCurrentDocument());
				break;
			case kNotePriorityCriteria:
				tmp = new NotePriorityCriteriaController();
				break;
			case kContextNoteCriteria:
				tmp = new ContextNoteTextCriteriaController();
				break;
			case kResourceTypeCriteria:
				tmp = new ResourceTypeCriteriaController(getCurrentDocument());
				break;
            case kPhaseCriteria:
                tmp = new PhaseCriteriaController(getCurrentDocument());
                break;
			// An index with no case leaves tmp null, so the trace is only printed and the current
			// controller stays installed.
			default:
				// XXX: change this to throw Exception or assert(false)
				Exception tmp2 = new Exception(" Unknown Criteria chosen : " +  tmp1);
				tmp2.printStackTrace();
			}
	
			if (null != tmp) {
				removeCriteriaView(); // about to add another one exclude previous
				addCriteriaView(tmp);
			}
	}

	public void disableRemoveCriteria() {
		iRemoveCriteriaButton.setEnabled(false);
	}

	public void enableRemoveCriteria() {
		iRemoveCriteriaButton.setEnabled(true);
	}

	public Document getCurrentDocument() {
		return TranslationWindowController.frontmostDocument();
	}

	/**
	 * The value stays 40 whichever controller is installed.
	 */
	public float height() {
		// when resizing the window, this number will be important. It should be hardcoded based
		// on the size of BaseCriteriaView
		return 40;
	}

	/**
	 * Requires a current controller, because removeCriteriaView sets the field to null.
	 */
	public CriteriaNodeFilter makeFilter() {
		return mCurrentCriteriaController.makeFilter();
	}

	public NSView rootView() {
		return iBaseView;
	}

	public void removeCriteria(Object sender) {
    	NSSelector tmp = new NSSelector("removeCriteria", new Class[] {Object.class});
    	
    	NSResponder responder = rootView().window().firstResponder();
   		responder.tryToPerform(tmp, this);	
	}

	public void removeCriteriaView() {
		// Does nothing when no controller is installed. Otherwise it detaches the controller's
		// view so the next addCriteriaView can use the same origin.
		if (null != mCurrentCriteriaController) {
			mCurrentCriteriaController.rootView().removeFromSuperview();
			mCurrentCriteriaController = null;
		}
	}

	public String toString() {
		// get the description from the current criteria controller
		String criteriaTitle = iCriteriaType.itemTitleAtIndex(
				iCriteriaType.indexOfSelectedItem()
				);
		// Joins the selected popup title and the controller's description with one space, which
		// requires a controller to be installed.
		String retval = criteriaTitle + " " + 
			mCurrentCriteriaController.description();
		return retval;
	}
}
