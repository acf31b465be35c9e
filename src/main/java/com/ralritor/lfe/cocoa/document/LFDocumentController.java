/*
 * Document controller subclass that adds each new instance to the shared WeakReferenceHolder when
 * constructed. Opening a document and noting a recent document URL are passed to the superclass
 * unchanged, with the same arguments and result.
 */
package com.ralritor.lfe.cocoa.document;

import com.apple.cocoa.application.NSDocument;
import com.apple.cocoa.application.NSDocumentController;
import com.ralritor.cocoa.utils.WeakReferenceHolder;

import java.net.URL;

public class LFDocumentController extends NSDocumentController
{
    
    public NSDocument openDocumentWithContentsOfFile(String file, boolean bool)
    {
         NSDocument document = super.openDocumentWithContentsOfFile(file, bool);
        return document;        
    }

    public LFDocumentController()
    {
        WeakReferenceHolder.sharedInstance().add(this);
    }
    
    public void noteNewRecentDocumentURL(URL aURL)
    {
        super.noteNewRecentDocumentURL(aURL);    
    }
    
}
