/*
 * Smart folder that groups items accepted by a FuzzyNoteSmartNodeFilter, under a fixed localized
 * name.
 */
package com.ralritor.lfe.cocoa.document.tree;

import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.loc.LocUtils;
import com.ralritor.loc.xliff.FuzzyNoteSmartNodeFilter;

import org.w3c.dom.Document;

public class FuzzyNoteSmartFolder extends SmartFolderCocoaTreeElement
{
        public FuzzyNoteSmartFolder(Document aDocument)
    {
        super(aDocument, new FuzzyNoteSmartNodeFilter());     
        
    }
    
    /**
     * Observes "X.TranslationStateChange" from any sender, because the object is null, and routes
     * it to handleTranslationUpdatedNotification; the DOM-based notifications are added
     * afterwards.
     */
    protected void initNotifications()
    {
        NSSelector selector = new NSSelector("handleTranslationUpdatedNotification", new Class[]{Object.class});
        NSNotificationCenter.defaultCenter().addObserver(this, selector, "X.TranslationStateChange", null);

        initDOMBasedNotifications();            
    }

    public String getName()
    {
        return LocUtils.locString("Needs To Be Reviewed", "Smart Folder Name: groups items that are marked as fuzzy - i.e. they are not quite right and need to be looked at again");
    }
    
}
