/*
 * Shows the original and translated word counts of a DOM document, either as an application-modal
 * window or as a sheet on a given window. XliffMiscellany computes the counts when the nib wakes,
 * using the document passed to the constructor. finished tells the two modes apart: a modal run is
 * stopped and its window closed, while a sheet is ended, which makes Cocoa call sheetDidEnd to
 * close it.
 */
package com.ralritor.lfe.cocoa.dialogs;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.lfe.xliff.XliffMiscellany;

import org.w3c.dom.Document;

    /*
     * Shows the original and translated word counts of a document, either modally
     * or as a sheet.
     */

public class WordCountController extends LFDialogController {
    public NSTextField                      iOriginalWordCount;
    public NSTextField                      iTranslatedWordCount;
    
    private Document                        mParentDocument;
    
        // constructor
    public WordCountController(Document parentDocument) {
        super("WordCountDialog");
        mParentDocument = parentDocument;
    }

    /**
     * Runs when the WordCountDialog nib loads, after the constructor has already set
     * mParentDocument.
     */
    public void awakeFromNib() {
        this.iOriginalWordCount.setIntValue(XliffMiscellany.countOriginalWords(mParentDocument));
        this.iTranslatedWordCount.setIntValue(XliffMiscellany.countTranslatedWords(mParentDocument));
    }
    
    public static void showWordCount(Document document, NSWindow onWindow) {
        WordCountController newme = new WordCountController(document);
        // onWindow is passed only as the sender to showWindow; the dialog is application-modal and
        // is not attached to that window.
        newme.runModally(onWindow);
    }
    
        //------------------------------------------------------------------------------------
    public static void showWordCountSheet(Document document, NSWindow onWindow) {
        WordCountController newme = new WordCountController(document);
        NSSelector sheetEndSelector = 
            new NSSelector("sheetDidEnd", new Class[] { 
                    NSWindow.class, 
                    Integer.TYPE, 
                    Object.class});
        NSApplication.sharedApplication().beginSheet(
            newme.window(), // sheet
            onWindow,     // modal for
            newme,         // modal delegate (self)
            sheetEndSelector, // didEndSelector
            null);                  // contextInfo
        WeakReferenceHolder.sharedInstance().add(newme);
    }
    
    //------------------------------------------------------------------------------------
    public void sheetDidEnd(NSWindow sheet, int returnCode, Object contextInfo) {
        // Called through sheetEndSelector after endSheet. The sheet must still be closed here to
        // take it off screen.
        sheet.close();
    }
        
    /**
    * Action of the OK button; ends the sheet.
    */
    public void finished(Object sender) {
        // Unlike the base finished, this does not set mUserChoice. The window is the modal window
        // only when it was shown through showWordCount.
        if (NSApplication.sharedApplication().modalWindow() == window()) {
            NSApplication.sharedApplication().stopModal();
            window().close();
        } else {
            NSApplication.sharedApplication().endSheet(window());
        }
    }
}
