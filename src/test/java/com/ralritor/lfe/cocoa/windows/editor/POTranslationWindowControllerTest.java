/*
 * Checks that a newly built PO translation window controller ignores a DOM-changed notification
 * posted for a document it never opened, so it still holds no document afterwards.
 */
package com.ralritor.lfe.cocoa.windows.editor;

import static org.junit.Assert.assertNull;

import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Test;
import org.w3c.dom.Document;

public class POTranslationWindowControllerTest {
    @Test
    public void aNewWindowDoesNotTakeOverAnotherDocumentsDOM() throws Exception {
        POTranslationWindowController controller = new POTranslationWindowController();
        Document other = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

        // The notification names the same empty document as both the old and the new DOM, and that
        // document belongs to no window.
        XliffNotifications.postDOMChanged(other, other);

        assertNull(controller.getDocument());
    }
}
