package com.ralritor.lfe.cocoa.windows.info;

import com.apple.cocoa.application.NSTabView;
import com.apple.cocoa.application.NSTabViewItem;
import com.apple.cocoa.application.NSWindowController;
import com.apple.cocoa.foundation.NSMutableRect;

// this class manages the tabbed Product and File info windows as one
public class FileInfoWindowController extends com.apple.cocoa.application.NSWindowController {

	static private FileInfoWindowController mController = null;
	
	public NSTabView iTabs;
	
	// tab requested before the nib was loaded; shown in awakeFromNib
	public int mFirstTab = kInvalidTab;
		
	private static final int kInvalidTab = -1;
	private static final int kFileTab = 0;
	private static final int kProductTab = 1;
	private static final int kSuiteTab = 2;
	
	public FileInfoWindowController() {
		super("FileInfo");
		setWindowFrameAutosaveName("fileInfoAutoSaveWindow");
	}

	public static FileInfoWindowController sharedInstance()
	{
		if (null == mController) {
			mController = new FileInfoWindowController();
		}
		return mController;
	}
	
	/**
	 * Replays a tab requested by showTab before the nib connected iTabs; kInvalidTab means none
	 * was requested.
	 */
	void awakeFromNib()
	{
		if (mFirstTab != kInvalidTab) {
			showTab(mFirstTab);
		}
	}

	public void showProduct(Object sender)
	{
		showWindow(sender);
		showTab(kProductTab);
	}
	
	public void showFile(Object sender)
	{
		showWindow(sender);
		showTab(kFileTab);
	}

	void showSuite(Object sender)
	{
		showWindow(sender);
		showTab(kSuiteTab);
	}
	
	void showTab(int aTabNumber)
	{
		if (null != iTabs) {
			// select the tab and set the window height to its preferred height
			iTabs.selectTabViewItemAtIndex(aTabNumber);
			setHeight(iTabs.selectedTabViewItem());
		} else {
			// wait until awakeFromNib to call showTab
			mFirstTab = aTabNumber;
		}
	}

	/**
	 * Each tab item's identifier must be a BaseFileInfoViewController, or the cast below throws.
	 */
	void setHeight(NSTabViewItem aTabViewItem)
	{
		// get the desired height of the tabViewItem
		float tabHeight = ((BaseFileInfoViewController) aTabViewItem.identifier()).getPreferredHeight();

		// change the height of the window, keeping its top edge in place
		NSMutableRect newFrame = new NSMutableRect(window().frame());
		// Cocoa frames grow up from the bottom-left, so y moves by the height change to keep the
		// top edge fixed. A 400-high frame and a 250 tab give yAdjust 150.
		float yAdjust = newFrame.height() - tabHeight;
		newFrame.setY(newFrame.y() + yAdjust);
		newFrame.setHeight(tabHeight);
		window().setFrame(newFrame, true, true);
	}

	/**
	 * Tab-view delegate callback, so tabs chosen by the user resize the window before the switch
	 * as well.
	 */
	public void tabViewWillSelectTabViewItem(NSTabView aTabView, NSTabViewItem aTabViewItem)
	{
		setHeight(aTabViewItem);
	}

}
