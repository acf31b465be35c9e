/*
 * Applies an edit by rereading the whole edited section from the text view's storage. The start
 * location alone decides what changes: it gives the TSet, the section and the section range. The
 * section's attributed text is turned into a plain string and stored either as the TSet's
 * translation or as the text of the note element at that location. The change length, new string
 * and context are not used in the update.
 */
package com.ralritor.lfe.cocoa.editor;

import com.apple.cocoa.application.NSTextStorage;
import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSRange;
import com.ralritor.lfe.cocoa.rendering.TSetTextAttributes;
import com.ralritor.lfe.xliff.tree.TSetXElement;

import org.w3c.dom.Element;

public class SimpleChangeHelper implements TextViewChangeHelper {
    private XliffTextView mXliffTextView;

    public SimpleChangeHelper(XliffTextView view) {
        mXliffTextView = view;
    }

    public void textDidChange(int startLocation, int changeInLength, String newString, Object context) {
        handleTextDidChange(startLocation, changeInLength, newString, (TSetXElement)context);
    }

    private void handleTextDidChange(int startLocation, int changeInLength, String newString, TSetXElement modifiedTSet) {
        NSTextStorage textStorage = mXliffTextView.textStorage();

        String sectionName = TSetTextAttributes.getSectionAtLocation(textStorage, startLocation);

        TSetXElement tset = TSetTextAttributes.getTSetAtLocation(textStorage, startLocation);
        // Edits outside any TSet are ignored, and no lock is taken.
        if (null != tset) {

            ((XliffEditController) mXliffTextView.delegate()).lockTSet(tset);

            // The full section, not just the changed span, is read so that the model receives the
            // complete current text.
            NSRange fullSectionRange = TSetTextAttributes.getFullSectionRangeAtLocation(textStorage, startLocation);
            NSAttributedString trans = textStorage.attributedSubstringWithRange(fullSectionRange);
            String transAsString = XliffEditController.stringFromXedString(trans);

            // For any other section name, only the lock and unlock happen.
            if (sectionName.equals("TransContent")) {
                tset.setTranslation(transAsString);

            } else if (sectionName.equals("NoteContent")) {
                // If no note element is found at the edit location, a message is printed and the
                // note text is not saved.
                Element noteChanged = TSetTextAttributes.getNoteElementAtLocation(startLocation, textStorage);
                if (null != noteChanged) {
                    tset.setNote(noteChanged, transAsString);
                } else {
                    System.out.println("Note edited but no valid note element found!");
                }
            }
            ((XliffEditController) mXliffTextView.delegate()).unlockTSet();
        }
    }
}
