package com.ralritor.lfe.cocoa.toolbar;

import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSImageView;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.xliff.tree.TSetXElement;

import org.w3c.dom.Document;

/**
 * Shows a count for the source and for the translation, and shows a warning image whenever the
 * translation count is below the source count.
 */
public abstract class MissingCharController extends FocusedTSetToolbarItem{

	public NSTextField			countForOriginal;
	public NSTextField			countForTranslation;

	public NSImageView 			iWarningImage;

	final static char				kSpaceChar = (" ").charAt( 0 );

	/**
	 * Starts true so that the hideWarning call in awakeFromNib really clears the image. The guard
	 * would skip the clear if this started false.
	 */
	boolean							mWarningVisibleFlag = true;

	NSImage							mWarningImage = NSImage.imageNamed( "CrapWarningImage.tif" );




	public void awakeFromNib () {
		hideWarning();
		super.awakeFromNib();
	}
	
	
	public void updateInfo( TSetXElement tSet ){

		int countForOrig = getOriginalCount( tSet );
		int countForTrans = getTranslationCount( tSet );

		countForOriginal.setIntValue( countForOrig );
		countForTranslation.setIntValue( countForTrans );

		// Equal or higher translation counts hide the warning. For example, 4 against 5 shows it.
		if ( countForTrans < countForOrig ){
			showWarning();
		} else {
			hideWarning();
		}
	}

	
	/**
		@param tSet		TranslationSetXLiffElement, used to pull the text out of the
									element
		@return 	The number of characters of interest in the original string
	*/
	abstract protected int getOriginalCount( TSetXElement tSet );


	/**
		@param tSet		TranslationSetXLiffElement, used to pull the text out of the
									element
		@return 	The number of characters of interest in the translated string
	*/
	abstract protected int getTranslationCount( TSetXElement tSet );


	
	protected void showWarning(){
		// The flag makes repeated calls cheap: the image is only set when the state changes.
		if ( false == mWarningVisibleFlag ){
			iWarningImage.setImage( mWarningImage );
			mWarningVisibleFlag = true;
		}
	}


	protected void hideWarning(){
		if ( true == mWarningVisibleFlag ){
			iWarningImage.setImage( null );
			mWarningVisibleFlag = false;
		}
	}


	protected void initDocumentBasedNotifications( Document doc ){
		// Adds an observation of translation edits on the document, also when a DOM change renews
		// the observations, so the counts refresh when the translation changes.
		super.initDocumentBasedNotifications ( doc );

		NSSelector selector = new NSSelector ( "handleTranslationEdited",
										new Class[] { Object.class });
										
		NSNotificationCenter.defaultCenter().addObserver ( this,
															selector,
															"X.TransChanged",
															doc );

	}
	
	protected void handleTranslationEdited( NSNotification notification ){
		TSetXElement tSet = XliffNotifications.getTSetFromNotification ( notification );

		updateInfo ( tSet );
	}

}
