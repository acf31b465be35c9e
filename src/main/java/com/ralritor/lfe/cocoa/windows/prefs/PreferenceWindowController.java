package com.ralritor.lfe.cocoa.windows.prefs;

import com.apple.cocoa.application.NSFontManager;
import com.apple.cocoa.application.NSTabView;
import com.apple.cocoa.application.NSTabViewItem;
import com.apple.cocoa.application.NSWindowController;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableRect;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;

/**
 * Singleton window controller for the preferences window. Obtain it through sharedInstance(); it
 * is cleared again when the window closes.
 */
public class PreferenceWindowController extends NSWindowController {

		/** Only instance of class allowed */
	static PreferenceWindowController mSharedInstance;
	
	public static final String kNewFontKey = "PWCNewFontKey";
	public static final String kFontSelectedNotification = "PWCNewFontNotification";
					   
	// Interface Variables
	public NSTabView iPrefTabView;
	
	/*-----------------------------------------------------------------------------------------------------------*/
	/*
		Constructors / Finalizers
	*/
	/*-----------------------------------------------------------------------------------------------------------*/

	public PreferenceWindowController() {
		
		// Loads the window from the nib named "Preferences". Calling window() afterwards forces
		// that load, so the window exists before it is centred.
		super("Preferences");		// Use a Nib file
		
		window().center();
		
	} // Constructor


	public static PreferenceWindowController sharedInstance() {
		
		// A closed window has cleared mSharedInstance, so the next call builds a fresh controller
		// and loads the nib again.
		if (null == mSharedInstance) {
			
			mSharedInstance = new PreferenceWindowController();
			// Makes this controller the window's delegate, which is what routes windowWillClose
			// back here to clear the singleton.
			mSharedInstance.window().setDelegate(mSharedInstance);
			
		} // if
		
		return(mSharedInstance);
		
		
	} // sharedInstance

	/*-----------------------------------------------------------------------------------------------------------*/
	/*
		Actions / Notification Handling
	*/
	/*-----------------------------------------------------------------------------------------------------------*/
	
	/** Apply action: the panes save, and the window stays open
	 * @param aSender
	 */
	public void apply(Object aSender) {
		
		NSNotificationCenter.defaultCenter().postNotification(PrefController.kSavePrefsNotification, null);
		
	} // apply

	/*-----------------------------------------------------------------------------------------------------------*/
	
	/** Cancels Window
	 * @param aSender
	 */
	public void cancel(Object aSender) {
		
		// The notification is posted before closing, so observers handle it while this instance is
		// still the shared one. windowWillClose then clears it.
		NSNotificationCenter.defaultCenter().postNotification("kCancelPrefsNotification", null);
		
			window().performClose(this);
		
	} // cancel

	/*-----------------------------------------------------------------------------------------------------------*/
	
	/** Selects Item in TabView which matches the identifier
	 * @param aTabID
	 */
	public void selectPrefPane(String aTabID) {
		
		iPrefTabView.selectTabViewItemWithIdentifier(aTabID);

	} // selectPrefPane

	/*-----------------------------------------------------------------------------------------------------------*/
	
	/** Save All Prefs
	 * @param aSender
	 */
	public void savePrefs(Object aSender) {
		
		// Panes save in response to this notification before the window closes. Closing afterwards
		// triggers windowWillClose and drops the singleton.
		NSNotificationCenter.defaultCenter().postNotification("kSavePrefsNotification", null);
		
		window().performClose(this);
		
		
	} // savePrefs
	
	/*-----------------------------------------------------------------------------------------------------------*/
	
	public void changeFont(Object aSender) {
		// Reached when the font panel reports a change. The converted font is stored under a
		// literal key that must equal kNewFontKey, because handleFontWasSelected reads it back by
		// that constant.
		NSDictionary dict = new NSDictionary(
												NSFontManager.sharedFontManager().convertFont(
																			NSFontManager.sharedFontManager().selectedFont()),
												"PWCNewFontKey");
												
		// Posted with this controller as sender. Observers registered with a null object receive
		// it.
		NSNotification notification = new NSNotification(kFontSelectedNotification, this, dict);
		
		NSNotificationCenter.defaultCenter().postNotification(notification);
		
	} // changeFont
	
	public void reset(Object aSender) {
		
		// The panes show their defaults; Save stores them, Cancel drops them.
		NSNotificationCenter.defaultCenter().postNotification(PrefController.kResetPrefsNotification, null);
		
	} //reset()

	/*-----------------------------------------------------------------------------------------------------------*/
	
	/** Clear mSharedInstance
	 * @param aNotification
	 */
	public void windowWillClose(NSNotification aNotification) {
		
		// The next sharedInstance() call then reloads the nib instead of reusing a closed window.
		mSharedInstance = null;		// So a new shared instance is created next time
		
		// The panes of the closed window stop answering Save and Cancel; the next nib registers its own.
		for (Object pane : PrefController.mPrefControllers.values()) {
			NSNotificationCenter.defaultCenter().removeObserver(pane);
		}
		PrefController.mPrefControllers.clear();
		
	} // windowWillClose
	
	
	
	/** Resizes the window to the preferred height of the pref pane for the selected tab
	 * @param aTabView
	 * @param aTabViewItem
	 */
	public void tabViewDidSelectTabViewItem(
					NSTabView aTabView,
					NSTabViewItem aTabViewItem) {
						
		// Get the pref controller who controls this pane
		PrefController prefPane = PrefController.getPrefControllerForIdentifier(aTabViewItem.identifier());
		
		// An unregistered tab identifier only prints a stack trace, and the window keeps its
		// current size.
		if (null == prefPane) {
			
			// Exception - we have no pref pane defined with this identifier
			new Exception("No controller registered for identifier : "+aTabViewItem.identifier()).printStackTrace();
		
		} else {

			// Get the pref pane's preferred height and adjust the window appropriately
			int prefHeight = prefPane.getPreferredHeight();
			
			NSMutableRect frame = new NSMutableRect(window().frame());
			// Cocoa frames grow upward from the bottom-left, so y moves by the height difference
			// to keep the top edge fixed. With y=200, height=400 and prefHeight=385, y becomes 215
			// and the top stays at 600.
			frame.setY(frame.y() + (frame.height() - prefHeight));
			frame.setHeight(prefHeight);
			
			window().setFrame(frame, true, true);
			
		} // if-else
		
	} // tabViewDidSelectTabViewItem

} // class PreferenceWindowController
