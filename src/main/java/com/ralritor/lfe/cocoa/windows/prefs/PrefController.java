/*
 * Base for preference panes. In awakeFromNib each pane fills its UI, subscribes to the save,
 * cancel and reset notifications, and is stored in a static map under its identifier so
 * getPrefControllerForIdentifier can find it. One post of these notifications makes every
 * subscribed pane run savePrefs, cancel or reset. Static helpers forward to
 * UtilityPrefs.userPrefs().
 */
package com.ralritor.lfe.cocoa.windows.prefs;

import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.lfe.prefs.UtilityPrefs;

import java.util.HashMap;

public abstract class PrefController {

	public static final String kSavePrefsNotification = "kSavePrefsNotification";
	public static final String kCancelPrefsNotification = "kCancelPrefsNotification";
	public static final String kResetPrefsNotification = "kResetPrefsNotification";

	/**
	 * Keyed by identifier(); a later pane with the same identifier replaces the earlier entry.
	 */
	static HashMap mPrefControllers = new HashMap();

	public PrefController()
	{
		// register the controller with the reference holder
		WeakReferenceHolder.sharedInstance().add(this);
	}

	/**
	 * initUI runs before the observers are added, so a pane is populated before it can receive a
	 * save notification.
	 */
	public void awakeFromNib()
	{
		initUI();
		initNotifications();
		mPrefControllers.put(this.identifier(), this);
	}

	protected void initNotifications()
	{
		NSNotificationCenter theCenter = NSNotificationCenter.defaultCenter();
		NSSelector handleSaveSelector = new NSSelector("handleSavePrefs", new Class[] { Object.class });
		theCenter.addObserver(this, handleSaveSelector, kSavePrefsNotification, null);

		NSSelector handleCancelSelector = new NSSelector("handleCancel", new Class[] { Object.class });
		theCenter.addObserver(this, handleCancelSelector, kCancelPrefsNotification , null);

		NSSelector handleResetSelector = new NSSelector("handleReset", new Class[] { Object.class });
		theCenter.addObserver(this, handleResetSelector, kResetPrefsNotification, null);
	}

	public static String getPref(String aKey, String aDefault)
	{
		return UtilityPrefs.userPrefs().getPref(aKey, aDefault);
	}

	public static boolean getPref(String aKey, boolean aDefault)
	{
		return UtilityPrefs.userPrefs().getPref(aKey, aDefault);
	}

	public static void setPref(String aKey, String aValue)
	{
		UtilityPrefs.userPrefs().setPref(aKey, aValue);
	}

	public static void setPref(String aKey, boolean aValue)
	{
		UtilityPrefs.userPrefs().setPref(aKey, aValue);
	}

	public void initUI() {}

	//
	//	handleSavePrefs
	//
	// Public because it's in response to a notification
	//
	public void handleSavePrefs(Object aNotification)
	{
		savePrefs();
	}

	//
	//	handleCancel
	//
	// Public because it's in response to a notification.
	//
	public void handleCancel(Object aNotification)
	{
		cancel();
	}

	public void handleReset(Object aNotification)
	{
		reset();
	}

	/**
	 * Matches by item title. indexOfItemWithTitle gives -1 when nothing matches; then the current
	 * selection stays and the key and value are logged.
	 */
	public void chooseMenuItemUsingPrefValue(String aPrefKey, String aDefaultValue, NSPopUpButton aMenu)
	{
		String prefValue = UtilityPrefs.userPrefs().getPref(aPrefKey, aDefaultValue);
		int menuIndex = aMenu.indexOfItemWithTitle(prefValue);

		if (-1 == menuIndex) {
			System.out.println("Value from prefs not found in menu: " + aPrefKey + " = " + prefValue);
		} else {
			aMenu.selectItemAtIndex(menuIndex);
		}
	}

	/**
	 * Like chooseMenuItemUsingPrefValue, but matches the item's represented object, so the stored
	 * value can differ from the visible title.
	 */
	public void chooseMenuItemRepObjectUsingPrefValue(String aPrefKey, String aDefaultValue, NSPopUpButton aMenu)
	{
		String prefValue = UtilityPrefs.userPrefs().getPref(aPrefKey, aDefaultValue);

		int menuIndex = aMenu.indexOfItemWithRepresentedObject(prefValue);

		if (-1 == menuIndex) {
			System.out.println("Value from prefs not found in menu: " + aPrefKey + " = " + prefValue);
		} else {
			aMenu.selectItemAtIndex(menuIndex);
		}
	}

	//
	//	savePrefs
	//
	// Implemented by subclasses
	//
	public abstract void savePrefs();

	/**
	 * Shows the defaults in the pane; savePrefs stores them, cancel drops them.
	 */
	public abstract void reset();

	/**
	 * initUI reloads from the stored preferences, so unsaved edits and any defaults shown by reset
	 * are dropped.
	 */
	public void cancel()
	{
		// Do the same thing as if it were freshly loaded
		initUI();
	}

	protected void clearMenu(NSMenu aMenu)
	{
		// Removes from the last index down, so removals never shift the indices still to visit; an
		// empty menu skips the loop.
		for (int i = aMenu.numberOfItems() - 1; 0 <= i; i--) {
			aMenu.removeItemAtIndex(i);
		}
	}

	public abstract String identifier();

	public abstract int getPreferredHeight();

	/**
	 * Returns null for an identifier that no loaded pane has registered, including panes whose nib
	 * has not yet awakened.
	 */
	public static PrefController getPrefControllerForIdentifier(Object aIdentifier)
	{
		return (PrefController) mPrefControllers.get(aIdentifier);
	}

}
