package com.ralritor.lfe.cocoa.document;

import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.cocoa.windows.editor.TranslationWindowController;

import org.w3c.dom.Document;

/**
 * Base for objects that follow whichever document the parent window controller shows; subclasses
 * override useDocument and handleTSetFocused.
 */
public class DocumentListener
{
    public TranslationWindowController iParentWindowController;


    /**
     * This should execute the code required for initializing
       * after the UI items have been loaded - i.e. when the
       * window is opened.
       */
    public void awakeFromNib()
    {
        initNotifications();
    }

    /*
     * Initialise notifications that are not document dependent - i.e. the ones that applie regardless of
     * what document is displayed
     */
    protected void initNotifications()
    {
        NSSelector selector = new NSSelector("handleDocumentLoaded", new Class[]{Object.class});
        // Only load notifications posted by iParentWindowController are observed, so that outlet
        // must already be connected here; a null object would observe loads from every sender.
        NSNotificationCenter.defaultCenter().addObserver(this, selector, "X.DocLoaded", iParentWindowController);
                                    
    }

    /**
     *  Document specific notifications - these get removed and re-added whenever the
       *  document is changed.
       */
    protected void initDocumentBasedNotifications(Document dom)
    {
        NSSelector iFocusedTSetChangeSelector = new NSSelector("handleTSetFocused", new Class[]{Object.class});
        // Both document notifications are registered against this DOM object, which lets
        // handleDOMChanged drop them all by object alone.
        NSNotificationCenter.defaultCenter().addObserver(this, iFocusedTSetChangeSelector, "X.FocusedTSet", dom);

        NSSelector iDomChanged = new NSSelector("handleDOMChanged", new Class[]{Object.class});
        NSNotificationCenter.defaultCenter().addObserver(this, iDomChanged, "X.DomChanged", dom);
    }


    protected void handleDocumentLoaded(NSNotification aNotification)
    {
          Document dom = XliffNotifications.getDocumentFromNotification(aNotification);
          // Observers for the new DOM are added before useDocument runs, so subclasses start with
          // notifications already in place.
          initDocumentBasedNotifications(dom);
          useDocument(dom);
    }

    protected void handleDOMChanged(NSNotification aNotification)
    {
        Document originalDom = (Document) aNotification.object();
        // A null name removes every notification this listener observes for the old DOM; without
        // this, handlers would keep firing for a document no longer shown.
        NSNotificationCenter.defaultCenter().removeObserver(this, null, originalDom);

        Document newDoc = XliffNotifications.getNewDOMFromNotification(aNotification);
        initDocumentBasedNotifications(newDoc);
        useDocument(newDoc);
    }

    public void useDocument(Document aDocument)
    {
          // This method is envoked whenever a different document is active or has
          // been loaded - i.e. when we start trying to localise a new file
          // this is where our implementations should start
    }

    public void handleTSetFocused(NSNotification aNotification)
    {
        // The default only logs; subclasses that care about focus must override it.
        System.err.println("DocumentListener.handleTSetFocused() called - should be overridden");
    }


}
