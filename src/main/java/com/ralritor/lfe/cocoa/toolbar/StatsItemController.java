package com.ralritor.lfe.cocoa.toolbar;

import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindowController;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.xliff.XliffMiscellany;

import org.w3c.dom.Document;

/**
 * This class controls the toolbar item thats displays the statistics of the translation progress
 * for this document. It listens for inter and intra document events to determine when the
 * statistics need to be updated.
 */
public class StatsItemController
{
    // Associated Document tracking
    Document mDocument;

    // Display members
    public NSTextField iTranslationCount;
    public NSTextField iItemCount;
    public NSTextField iTranslatedPercentage;

    // Document Relationship
    public NSWindowController iParentWindowController;

    /**
     * Kept as float so the percentage division below is not integer division. The value is a
     * running count that notifications adjust, not a fresh count of the DOM.
     */
    float mTransTotal;
    float mItemTotal;

    public void awakeFromNib()
    {
        initNotifications();

        WeakReferenceHolder.sharedInstance().add(this);
    }

    private void initNotifications()
    {
        // Listen for the DOM being loaded
        final NSSelector docLoadedS = new NSSelector("documentDidLoad", new Class[]{Object.class});
        // Filtered on the parent window controller, so only that window's load is delivered. The
        // selector is looked up by name, so it must match documentDidLoad exactly.
        NSNotificationCenter.defaultCenter().addObserver(this, docLoadedS, "X.DocLoaded", iParentWindowController);
    }

    private void initDocumentBasedNotifications(Document doc)
    {
        //---- Intra Document
        // Translation Entered
        final NSSelector docTransEnteredS = new NSSelector("translationEntered", new Class[]{Object.class});
        NSNotificationCenter.defaultCenter().addObserver(this, docTransEnteredS, "X.TransEntered", doc);

        // Translation Removed
        final NSSelector docTransRemovedS = new NSSelector("translationRemoved", new Class[]{Object.class});
        NSNotificationCenter.defaultCenter().addObserver(this, docTransRemovedS, "X.TransRemoved", doc);

        // We listen for document changes so that we can observer the new DOM's events
        final NSSelector domChangedS = new NSSelector("handleDOMChanged", new Class[]{Object.class});
        NSNotificationCenter.defaultCenter().addObserver(this, domChangedS, "X.DomChanged", doc);
    }

    protected void documentDidLoad(NSNotification notification)
    {
        useDOM(XliffNotifications.getDocumentFromNotification(notification));
    }

    protected void handleDOMChanged(NSNotification notification)
    {
        // remove ourself from the notification center
        NSNotificationCenter.defaultCenter().removeObserver(this, null, mDocument);

        // Must run after the removal above, because useDOM overwrites mDocument. The removal has
        // no name, so it drops every registration tied to the old document but keeps X.DocLoaded,
        // which is tied to the window controller.
        useDOM(XliffNotifications.getNewDOMFromNotification(notification));
    }

    protected void useDOM(Document doc)
    {
        // Assigned first because initStatistics reads mDocument.
        mDocument = doc;

        initStatistics();
        updateStatistics();

        initDocumentBasedNotifications(mDocument);
    }

    protected void translationEntered(NSNotification notification)
    {
        // Assumes each notification stands for exactly one translation. The total is not recounted
        // until the next DOM load.
        ++mTransTotal;

        updateStatistics();
    }

    protected void translationRemoved(NSNotification notification)
    {
        --mTransTotal;

        updateStatistics();
    }

    private void initStatistics()
    {
        // Totals are read from the DOM only here. The item count display is set only here because
        // nothing else changes it between loads.
        mTransTotal = XliffMiscellany.countTranslations(mDocument.getDocumentElement());
        mItemTotal = XliffMiscellany.countItems(mDocument.getDocumentElement());

        iItemCount.setFloatValue(mItemTotal);

    }

    /**
     * The percentage is truncated, not rounded: 2 of 3 items gives 66.66, shown as "66%".
     */
    private void updateStatistics()
    {
        // update count
        iTranslationCount.setFloatValue(mTransTotal);

        // update percentage
        iTranslatedPercentage.setStringValue(Integer.toString((int) ((mTransTotal / mItemTotal) * 100)) + "%");
    }
}
