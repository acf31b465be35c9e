/*
 * Edit helper for the po data type. It keeps the XLIFF approved flag in step with the review state
 * and drops fuzzy notes once a translation is verified. Error checking is passed to
 * POMsgfmtWindowController. Applying compendia can replace the entry with a matching compendium
 * element.
 */
package com.ralritor.lfe.cocoa.editor.helpers;

import com.ralritor.cocoa.loc.po.POMsgfmtWindowController;
import com.ralritor.cocoa.loc.po.POUIUtilities;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.loc.po.POUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

public class POHelper extends SpecialisedEditHelper {
    public String getSupportedDataType() {
        return "po";
    }

    public void checkForErrors(Element transUnit) {
        POMsgfmtWindowController.performTest(transUnit);
    }

    public void markAsNeedingReview(TSetXElement tSet) {
        // The approved flag is cleared before the base class sets the needs-review-translation
        // state.
        tSet.setApproved(false);
        super.markAsNeedingReview(tSet);
    }

    public void markAsAVerifiedTranslation(TSetXElement tSet) {
        tSet.setApproved(true);
        super.markAsAVerifiedTranslation(tSet);
        // verified translations are no longer fuzzy
        NodeIterator notes = tSet.getDirectNotesIterator();
        Element note;
        while (null != (note = (Element) notes.nextNode())) {
            if (POUtilities.isFuzzyNote(note)) {
                tSet.removeNote(note);
            }
        }
    }

    public void applyCompendia(TSetXElement tSet) {
        Element transUnit = tSet.getOwnerFileXElement().getDOMElement();
        Element matchingCompendiaXliffElem = POUIUtilities.applyCompendia(transUnit);
        // On a match, the compendium element is deep-imported into this document, swapped in at
        // the same position, and a DOM-changed notification is posted for the document.
        if (null != matchingCompendiaXliffElem) {
            Document d = transUnit.getOwnerDocument();
            Element clone = (Element) d.importNode(matchingCompendiaXliffElem, true);
            Node oldTransUnit = transUnit.getParentNode();
            oldTransUnit.replaceChild(clone, transUnit);
            XliffNotifications.postDOMChanged(d, d);
        }
    }
}
