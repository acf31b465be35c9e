/*
 * Base class for actions that depend on a file's data type. Toggling review moves a TSet between
 * the needs-review-translation and translated states through the two mark methods, which
 * subclasses can extend. Preview, error checking and compendia only beep unless a subclass
 * overrides them. Edits use a SimpleChangeHelper by default.
 */
package com.ralritor.lfe.cocoa.editor.helpers;

import com.apple.cocoa.application.NSApplication;
import com.ralritor.lfe.cocoa.editor.SimpleChangeHelper;
import com.ralritor.lfe.cocoa.editor.TextViewChangeHelper;
import com.ralritor.lfe.cocoa.editor.XliffTextView;
import com.ralritor.lfe.xliff.tree.TSetXElement;

import org.w3c.dom.Element;

public abstract class SpecialisedEditHelper {
    public abstract String getSupportedDataType();

    public void toggleNeedsReview(TSetXElement tSet) {
        String state = tSet.getTranslationState();
        // Any state other than needs-review-translation, including translated, is switched to
        // needing review.
        if (state.equals("needs-review-translation")) {
            markAsAVerifiedTranslation(tSet);
        } else {
            markAsNeedingReview(tSet);
        }
    }

    public void markAsNeedingReview(TSetXElement tSet) {
        tSet.setTranslationState("needs-review-translation");
    }

    public void markAsAVerifiedTranslation(TSetXElement tSet) {
        tSet.setTranslationState("translated");
    }

    public void preview(Element transUnit) {
        handleOperationNotSupported();
    }

    public void checkForErrors(Element transUnit) {
        handleOperationNotSupported();
    }

    private void handleOperationNotSupported() {
        NSApplication.beep();
    }

    public void applyCompendia(TSetXElement tSet) {
        handleOperationNotSupported();
    }

    /**
     * Subclasses override this to choose how text-view edits reach the model.
     */
    public TextViewChangeHelper getSuitableChangeHelper(XliffTextView xliffTextView) {
        return new SimpleChangeHelper(xliffTextView);
    }
}
