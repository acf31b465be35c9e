/*
 * Routes a text-view edit into the model according to the section at the edit location. It looks
 * up the TSet, section name and full section range in the view's text storage. A TransContent edit
 * goes to the TSet as a change at an offset inside the translation. A NoteContent edit is passed
 * to a SimpleChangeHelper, which rereads the whole note. The TSet stays locked on the view's
 * delegate while either update runs.
 */
package com.ralritor.lfe.cocoa.editor;

import com.apple.cocoa.application.NSTextStorage;
import com.apple.cocoa.foundation.NSRange;
import com.ralritor.lfe.cocoa.rendering.TSetTextAttributes;
import com.ralritor.lfe.xliff.tree.TSetXElement;

public class SegmentBasedChangeHelper implements TextViewChangeHelper {
    /**
     * Handles NoteContent edits by rereading the whole section.
     */
    private SimpleChangeHelper mSimpleNoteChangeHelper;
    private XliffTextView mTextView;


    public SegmentBasedChangeHelper(XliffTextView view) {
        mTextView = view;
        mSimpleNoteChangeHelper = new SimpleChangeHelper(mTextView);
    }

    /**
     * context must be a TSetXElement or the cast fails; it is only forwarded to the note helper.
     */
    public void textDidChange(int startLocation, int changeInLength, String newString, Object context) {
        performTextDidChange(startLocation, changeInLength, newString, (TSetXElement) context);
    }

    private void performTextDidChange(int startLocation, int changeInLength, String newString, TSetXElement modifiedTSet)  {
        NSRange fullSectionRange;

        NSTextStorage textStorage = mTextView.textStorage();

        XliffEditController editController = (XliffEditController) mTextView.delegate();

        TSetXElement tset = TSetTextAttributes.getTSetAtLocation(textStorage, startLocation);
        String sectionName = TSetTextAttributes.getSectionAtLocation(textStorage, startLocation);
        fullSectionRange = TSetTextAttributes.getFullSectionRangeAtLocation(textStorage, startLocation);

        // The view's delegate must be an XliffEditController; lockTSet and unlockTSet bracket the
        // model update.
        editController.lockTSet(tset);

        if (sectionName.equals("TransContent")) {
            // The offset is relative to the section start: an edit at storage location 120 in a
            // section that starts at 100 changes translation offset 20.
            tset.changeTranslation(startLocation-fullSectionRange.location(), changeInLength, newString);

        } else if (sectionName.equals("NoteContent")) {
            mSimpleNoteChangeHelper.textDidChange(startLocation, changeInLength, newString, modifiedTSet);
        }
        editController.unlockTSet();

    }

}
