package com.ralritor.lfe.cocoa.toolbar;

import com.apple.cocoa.application.NSControl;
import com.apple.cocoa.application.NSStepper;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.foundation.NSNotification;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.lfe.cocoa.document.DocumentListener;
import com.ralritor.lfe.cocoa.menus.fillers.XliffElementDTVNode;
import com.ralritor.lfe.cocoa.menus.fillers.XliffElementVectorFiller;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.xliff.tree.TSetXElement;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
	Controller for the Section movement - makes the forward and backward functional, and ui updated
	Handles movement through the document by section
 *
 */
public class SectionMovement extends DocumentListener{
	NSView			iPrevious, iNext;
	NSStepper		iStepper;

	Vector			mElements = new Vector();
	int				mCurrentIndex;

	Element			mCurrentParent;

	public SectionMovement (){
		WeakReferenceHolder.sharedInstance().add( this );
	}


	/**
		Collects the grouping elements of the document and updates the stepper range
	*/
	public void useDocument ( Document document ) {
		mElements = XliffElementVectorFiller.fill ( document.getDocumentElement() );
		updateDisplay();
    }


    protected void updateDisplay(){

    	iStepper.setMinValue( 0 );
    	// The stepper range covers the element indexes, so 4 sections give 0 to 3.
    	iStepper.setMaxValue( mElements.size() - 1 );
    	
	}
    
	
	public void moveToNextFile ( Object sender ){
		// Stepping past the last section wraps to the first: with max 3, 3 + 1 becomes 0.
		// moveToPreviousFile wraps the other way.
		float next = iStepper.floatValue() + 1;
		if ( next > iStepper.maxValue() ){
			next = (float) iStepper.minValue();
	   	}
	   	
	   	iStepper.setFloatValue( next );
	   	gotoSection( next );
	}
	
	
	public void moveToPreviousFile ( Object sender ){
		float previous = iStepper.floatValue() - 1;
		if ( previous < iStepper.minValue() ){
			previous = (float) iStepper.maxValue();
		}

		iStepper.setFloatValue( previous );
		gotoSection ( previous );
	}



	/**
		Syncs the stepper with the grouping parent of the newly focused translation set:
		searches the stored elements for that parent
	*/
	public void handleTSetFocused( NSNotification notification ){
		TSetXElement tSet = XliffNotifications.getTSetFromNotification ( notification );
		
		Element suitableParent = tSet.getSuitableGroupingParent();
		
		// The parent is compared by identity, so the list is only searched when the grouping
		// parent changes.
		if ( mCurrentParent != suitableParent ){
			XliffElementDTVNode			genericParent;

			genericParent = new XliffElementDTVNode ( suitableParent );

			// The wrapper is new, so indexOf only finds the stored node through
			// XliffElementDTVNode equality.
			mCurrentIndex = mElements.indexOf( genericParent );

			if ( -1 != mCurrentIndex ){
				iStepper.setFloatValue ( mCurrentIndex );
				
			} else {
				System.out.println( "Error SectionMovement.handleTSetFocused couldn't find parent element in storage" );
			}						
			// Updated even when the parent was not found, so the same parent is not searched for
			// again.
			mCurrentParent = suitableParent;
		}
	}

	
	public void gotoSection ( NSControl sender ){
		gotoSection ( sender.floatValue() );
	}
	
	
	/**
		Goes to the section represented by the Element at index and posts it
		as clicked
		
		@param index	number of the representative element in the list of groups
	*/
	protected void gotoSection ( float index ){

		// An index that is already current is not posted again, and an index outside the list is
		// ignored.
		if ( index != mCurrentIndex ){
			if ( ( index >= 0 ) && ( index < mElements.size() ) ){
				// The float stepper value is truncated to an int index.
				mCurrentParent = getElement ( (XliffElementDTVNode) mElements.elementAt( (int) index ) );
				mCurrentIndex = (int) index;
				
				XliffNotifications.postElementClickedNotification( mCurrentParent, true /* want focus */ );
			}
			
		}
	}

    /**
    	Get the model part of the gui node, the DOM node being represented
	 */
    protected Element getElement( XliffElementDTVNode node ){
        return (Element) node.representedObject();
    }

}
