package com.ralritor.lfe.cocoa.toolbar;

import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.cocoa.windows.editor.TranslationWindowController;
import com.ralritor.lfe.prefs.UtilityPrefs;
import com.ralritor.lfe.xliff.tree.TSetXElement;

import org.w3c.dom.Document;

/**
 * This is a base class for displaying text information for the active element
 */
public abstract class TextInfoTBIController
{
    // Associated Document tracking
    public TranslationWindowController iParentDocument;

    // The text fields
    public NSTextField iLengthDisplay;
    public NSTextField iSpecialCharsCountDisplay;

    // Special Character handling
    protected static final String mSpecialChars = UtilityPrefs.userPrefs().getPref("General.SpecialCharacters", "@%^&*()_+#\u00a7\u00b6");

    public void awakeFromNib()
    {
        initNotifications();

        WeakReferenceHolder.sharedInstance().add(this);
    }

    /**
     * Allows a subclass to implement its own initialisation of default
     * notifications. Do not forget to call super
     */
    protected void initNotifications()
    {
        // Listen for the DOM being loaded
        final NSSelector docLoadedS = new NSSelector("handleDocumentLoaded", new Class[]{Object.class});
        // Filtered on iParentDocument so only this window's load is delivered. Outlets are
        // connected before awakeFromNib runs.
        NSNotificationCenter.defaultCenter().addObserver(this, docLoadedS, "X.DocLoaded", iParentDocument);
    }

    /**
     * Util function to initialise document based notifications.
     * Do not forget to override the subclass appropriately.
     * @param doc the document used for filtering the notifications
     */
    protected void initDocumentBasedNotifications(Document doc)
    {
        //---- Intra Document
        final NSSelector transFocusedS = new NSSelector("handleTSetFocused", new Class[]{Object.class});
        // Filtered on doc, so focus events from other open documents are ignored.
        NSNotificationCenter.defaultCenter().addObserver(this, transFocusedS, "X.FocusedTSet", doc);

        // We listen for document changes so that we can observer the new DOM's events
        final NSSelector domChangedS = new NSSelector("handleDOMChanged", new Class[]{Object.class});
        NSNotificationCenter.defaultCenter().addObserver(this, domChangedS, "X.DomChanged", doc);
    }

    /**
     * Once the document is loaded, this function registers for the
     * notifications of that document.
     * @param notification the DocLoaded...notification
     */
    protected void handleDocumentLoaded(NSNotification notification)
    {
        // Document-based registrations happen here because the document is not known in
        // awakeFromNib.
        final Document doc = XliffNotifications.getDocumentFromNotification(notification);

        initDocumentBasedNotifications(doc);
    }

    protected void handleDOMChanged(NSNotification notification)
    {
        // X.DomChanged carries both the old and the new DOM. The old one is used to drop
        // registrations and the new one to register again.
        final Document oldDoc = (Document) notification.object();

        // remove ourselves from the notification center
        NSNotificationCenter.defaultCenter().removeObserver(this, null, oldDoc);

        // The removal above has no name, so every registration this object had for the old
        // document is gone. Only the ones added by initDocumentBasedNotifications are restored
        // here.
        initDocumentBasedNotifications(XliffNotifications.getNewDOMFromNotification(notification));
    }

    /**
     * Used to handle TSet focused events so that a subclass can use
     * iLengthDisplay and iSpecialCharsCountDisplay to display
     * the information about TSets' tranlsation text.
     * @param notification the notification that represents the
     * FocusedTSet event.
     */
    protected void handleTSetFocused(NSNotification notification)
    {
        updateInfo(XliffNotifications.getTSetFromNotification(notification));
    }

    /**
     * Using getText(TSetXElement), this method will update the
     * UI.
     * @param k the current translation unit involved.
     */
    protected void updateInfo(final TSetXElement k)
    {
        final String text = getText(k);

        // The length is in Java chars (UTF-16 units).
        iLengthDisplay.setIntValue(text.length());
        iSpecialCharsCountDisplay.setIntValue(countSpecialChars(text));

        updateExtraInfo(k, text);
    }

    /**
     * Hook for subclasses, called after the base counts are shown. It does nothing by default.
     */
    protected void updateExtraInfo(final TSetXElement k, final String text)
    {

    }

    /**
     * To be implemented by subclasses so that
     * they can return the text information to be counted.
     * @param k the current translation unit involved.
     * @return the text whose information needs to be displayed.
     */
    protected abstract String getText(TSetXElement k);

    // Helper Functions
    protected int countSpecialChars(final String str)
    {
        // Each occurrence counts separately: "a%%b" gives 2. An empty string gives 0.
        int count = 0;

        final int len = str.length() - 1;
        for (int i = len; i >= 0; --i)
        {
            // mSpecialChars is read from preferences once, when the class loads, so later changes
            // to the preference are not seen here.
            if (-1 != mSpecialChars.indexOf(str.charAt(i)))
                ++count;
        }

        return count;
    }
}
