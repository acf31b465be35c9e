package com.ralritor.lfe.xliff.dom;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSTextStorage;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSRange;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.lfe.cocoa.editor.XliffTextView;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.cocoa.rendering.TSetTextAttributes;
import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.loc.xliff.TranslatableTransUnitNodeFilter;
import com.ralritor.xml.XMLUtilities;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;
import org.w3c.dom.traversal.TreeWalker;

/**
 *
 Simple class to allow moving between the translatable areas of the document.
 This class uses a NodeIterator object to scroll between the
 Translatable elements (trans-unit) of the Xliff DOM.

 */
public class TranslationTraveller {

    /**
     * These are instance fields compared against direction in moveOn. Any value other than
     * kForwards moves backwards.
     */
    public int kForwards = 1;
    public int kBackwards = 2;
    
    /**
     *  Handle to shared instance.
     */
    protected static TranslationTraveller mSharedInstance;
    
    Element mCurrentElement;

    // Don't allow external creation - only a single one needed.
    private TranslationTraveller() {
    	initNotifications();
    }

    /**
     * Records the element of the last focused trans-unit. The no-argument move methods start from
     * it, and it stays null until the first notification arrives.
     */
    public void handleTSetFocused(NSNotification notification){
        TSetXElement tSet = XliffNotifications.getTSetFromNotification(notification); 
        mCurrentElement = tSet.getDOMElement();
    }

    protected void initNotifications(){
		NSNotificationCenter center = NSNotificationCenter.defaultCenter() ;
		
		// The selector takes one Object argument so that it matches
		// handleTSetFocused(NSNotification).
		NSSelector mySelector = 
		    new NSSelector("handleTSetFocused", new Class [] { 
                Object.class 
            });
		
		// Observes "X.FocusedTSet" from any sender. The observer is never removed, which fits the
		// single shared instance.
		center.addObserver(
	        this, mySelector, "X.FocusedTSet", null);
		        
	}

/**
Returns the sole instance of this singleton.
*/
    public static TranslationTraveller sharedInstance() {
        // The instance is created on the first call and then reused.
        if (null == mSharedInstance) {
            mSharedInstance = new TranslationTraveller();
        }
        return mSharedInstance;
    }

	/**
	Posts a selection notification for the translatable element next to or before the given one.
	*/
    public void moveOn(Element currentElement, int direction) {
        // Need to move on, but get the siblings in the doc,
        //  not children etc...
		NodeIterator unitTags =  TranslatableTransUnitNodeFilter.createNodeIterator(currentElement.getOwnerDocument().getDocumentElement());
		// The match is found by identity. Going forwards posts the following translatable unit,
		// and going backwards posts the one seen just before it. Nothing is posted when the
		// element is first (backwards), last (forwards) or not a translatable unit.
		Node previousNode = null;
		// The NodeIterator does not have
		//   currentNode / previousNode so we use a dummy previous
		for (Node	next = null; null != (next = unitTags.nextNode());){
			// determine if  "next" is the node, 
			//  if so, use the following or the previous one...
			if (next == currentElement) {
				if (kForwards  == direction) {
					next = unitTags.nextNode();
				} else {
					// Use the previous one - n.b. nextNode() will move
					//  on to the "next" one...
					next = previousNode;
				}
				if (null != next ){
	                    XliffNotifications.postSelectTranslationNotification((Element)next);
				}
			}
			// After a forwards match the iterator has already advanced, so the loop carries on
			// from the posted node.
			previousNode = next;
		}
    }

    public void moveToNextEmptyTranslation() {
            moveToNextEmptyTranslation(mCurrentElement);
    }

/**
Selects the next element with an empty translation, beeps if there is none.
*/
    public static void moveToNextEmptyTranslation(Element from) {
		// Beeps instead of posting when no empty translation exists anywhere in the document.
		Element next = getNextWithEmptyTranlation(from);
		if (null == next) {
			NSApplication.beep();
		} else {
            XliffNotifications.postSelectTranslationNotification(next);
		}
    }

    // Should be a util...
    public static Element getNextWithEmptyTranlation(Element from) {
        Element result = null; // Default to none.
        // Every trans-unit is visited here, not only the translatable ones.
        NodeIterator unitTags = XMLUtilities.createNamedElementIterator(from.getOwnerDocument(), XliffDefinitions.kTransUnitTag);

        Object previousNode = null;
        // Counts how often "from" has been passed; the search wraps round to the start of the document.
        int hitFrom = 0;
        Element next;
        do {
            if (null == (next = (Element) unitTags.nextNode())) {
                // Reached the end - start again from the first trans-unit.
                unitTags = XMLUtilities.createNamedElementIterator(from.getOwnerDocument(), XliffDefinitions.kTransUnitTag);
                next = (Element) unitTags.nextNode();
                // A document with no trans-units returns null.
                if (null == next) {
                    return result;
                }
            }
            // Units are only checked after from has been passed once. The search stops when from
            // is reached a second time, and from itself is checked then. Example: with units
            // A,B,C, from=B and only B empty, the visits are A, B, C, A, B, so B is returned.
            if ((hitFrom != 0) && (new TSetXElement(next).getTranslationText().length() == 0)) {
                // Found it!
                result = next;
                return result;
            }
        } while (next != from || ++hitFrom <= 1);
        return result;
    }


/**
Moves to the next reference by iterating
over the DOM.
*/
    public void moveToNextTranslation(Element from, TreeWalker walker) {
            this.moveOn(from, kForwards);
    }

/**
Moves to the previous reference by iterating
over the DOM.
*/
    public void moveToPrevTranslation(Element currentElement) {
        this.moveOn(currentElement, kBackwards);
    }
/**
Moves to the next reference by iterating
over the DOM.
*/
    public void moveToNextTranslation() {
            if (null == mCurrentElement) {
                return;
            }
            this.moveOn(mCurrentElement, kForwards);
    }

/**
Moves to the previous reference by iterating
over the DOM.
*/
    public void moveToPrevTranslation() {
        if (null == mCurrentElement) {
            return;
        }
        this.moveOn(mCurrentElement, kBackwards);
    }

	public boolean moveToNextTranslation(XliffTextView currentEditor, boolean checkNodePresence){
		return moveToNextOrPreviousTranslation(currentEditor, checkNodePresence, false);
	}

	public boolean moveToPreviousTranslation(XliffTextView currentEditor, boolean checkNodePresence){
		return moveToNextOrPreviousTranslation(currentEditor, checkNodePresence, true);
	}


	/**
	 * Returns true only if a TransContent section was found in this view. The DOM fallback still
	 * returns false.
	 */
	public boolean moveToNextOrPreviousTranslation(XliffTextView currentEditor, boolean checkNodePresence, boolean backwards){
	    boolean foundIt = false;
	    NSRange nextEditRange;
	    int currentLocation = currentEditor.selectedRange().location();
	    NSTextStorage editeeStorage = currentEditor.textStorage();
	    // If the caret is inside a translation, it first jumps to the adjoining "Standard"
	    // section. This makes the search find the next or previous translation rather than the
	    // current one.
	    if (TSetTextAttributes.getSectionAtLocation(editeeStorage, currentLocation).equals("TransContent")){
	        nextEditRange = 
	                            TSetTextAttributes.findNamedSectionRange(
	                            	"Standard", 
	                            	editeeStorage, 
	                            	currentLocation,
	                            	backwards); // Backwards...
                if (null != nextEditRange) {
                    currentLocation = nextEditRange.location();
                }
	    }
	    nextEditRange = 
	                            TSetTextAttributes.findNamedSectionRange(
	                      	"TransContent", 
	                        editeeStorage, 
	                        currentLocation,
	                        backwards); // Backwards...
		if (null != nextEditRange) {
	        currentEditor.setSelectedRange(nextEditRange);
	        currentEditor.scrollRangeToVisible(nextEditRange);
			foundIt = true;
		}
		// The DOM-level move starts from mCurrentElement, not from the editor's selection.
		if (false == foundIt && checkNodePresence){ 
			moveOn(mCurrentElement, backwards ? kBackwards : kForwards);
		}
	    return foundIt;
	}

}
