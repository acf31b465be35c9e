/*
 * Singleton window that shows the focused TSet element two ways: as raw XML text and as an
 * attributed rendering. Focus changes and document closing arrive through the notification
 * handling of ItemSensitiveWindowController, which calls itemDidFocus and
 * itemParentDocumentWillClose. This class also observes translation changes and re-renders when
 * the changed element is the one on screen. Whether the window should reopen is kept in a user
 * preference.
 */
package com.ralritor.lfe.cocoa.windows.info;

import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSTextView;
import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSMutableAttributedString;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSRange;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.cocoa.rendering.AttributedStringXliffRenderer;
import com.ralritor.lfe.prefs.UtilityPrefs;
import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.xml.XMLUtilities;

public class RawXliffWindowController extends ItemSensitiveWindowController
{
	public NSTextField iDescription;
	public NSTextView iRenderedTextView;
	public NSTextView iRawTextView;
	
	AttributedStringXliffRenderer mRenderer = new AttributedStringXliffRenderer();

	private static RawXliffWindowController mSharedInstance;
	
	static public RawXliffWindowController sharedInstance()
	{
		if (null == mSharedInstance) {
			mSharedInstance = new RawXliffWindowController();
		}
		return mSharedInstance;
	}

	/**
	 * Protected so that sharedInstance is the way to get the controller; the window comes from the
	 * RawXliffWindow nib.
	 */
	protected RawXliffWindowController()
	{
		super("RawXliffWindow");
	}
	
	public void awakeFromNib()
	{
		// the call to super initializes notifications 
		super.awakeFromNib();
		setWindowFrameAutosaveName("Window.XliffViewFrame");
	}

	/**
	 * The superclass awakeFromNib calls this override, so the translation-change observer is
	 * registered alongside the focus and close observers, before the last focus is replayed.
	 */
	public void initNotifications()
	{
		super.initNotifications();
		
		NSSelector selector = new com.apple.cocoa.foundation.NSSelector(
			"handleTranslationChanged", new Class[] { Object.class });

		NSNotificationCenter.defaultCenter().addObserver(this, selector, 
			"X.TransChanged", null);
	}

	protected void itemDidFocus(TSetXElement aCurrentElement, TSetXElement aPreviousTransUnit)
    {
		updateUI(aCurrentElement);	
	}
	
	private void updateUI(TSetXElement aTSet) {
		String rawText = XMLUtilities.toString(aTSet.getDOMElement());
		iRawTextView.textStorage().setAttributedString(new NSAttributedString(rawText));

		// mRenderer is reused on every update. The rendered string loses its final two characters
		// before display: for a 40-character rendering, the deleted range starts at 38 with length
		// 2.
		mRenderer.renderTransUnit(aTSet.getDOMElement());
		NSMutableAttributedString renderedText = mRenderer.getRenderedString();
		
		// remove the last two characters of the rendered text
		renderedText.deleteCharactersInRange(new NSRange(renderedText.length()-2, 2));
		iRenderedTextView.textStorage().setAttributedString(renderedText);
	}
	
	static public boolean shouldAutoShow()
	{
		return UtilityPrefs.userPrefs().getPref("Window.XliffViewAutoShow", false);
	}

	/**
	 * Stores false when the window was never created, because the null check short-circuits before
	 * window() is asked; otherwise stores the current visibility under the key that shouldAutoShow
	 * reads.
	 */
	static public void rememberIfShouldAutoShow()
	{
		boolean isVisible = ((null != mSharedInstance) && mSharedInstance.window().isVisible());
		UtilityPrefs.userPrefs().setPref("Window.XliffViewAutoShow", isVisible);
	}

	public void handleTranslationChanged(NSNotification aNotification)
    {
        // Identity comparison, so only the exact element object now on screen triggers a
        // re-render.
        if (mCurrentItem == XliffNotifications.getTSetFromNotification(aNotification))
        {
			// The current item's translation changed, so render it again.
           updateUI(mCurrentItem);
        }
	}

	protected void itemParentDocumentWillClose()
	{
		// clear out the views when the original document closes
		iRenderedTextView.textStorage().setAttributedString(new NSAttributedString(""));
		iRawTextView.textStorage().setAttributedString(new NSAttributedString(""));
	}
}
