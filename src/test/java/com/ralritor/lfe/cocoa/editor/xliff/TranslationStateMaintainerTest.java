/*
 * Checks that a translation emptied to nothing in an HTML-datatype unit ends up marked
 * needs-translation. The test builds a TranslationStateMaintainer before doing anything else and
 * parses an inline XLIFF document. It then empties the target through TSetXElement and posts the
 * translation-removed notification. The expected state change therefore has to come from the
 * maintainer answering that notification.
 */
package com.ralritor.lfe.cocoa.editor.xliff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.xml.XMLUtilities;
import java.io.StringReader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class TranslationStateMaintainerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void anHtmlTranslationEmptiedToNothingIsMarkedAsNeedingTranslation() throws Exception {
        // Paths derived from user.home now resolve inside the temporary folder.
        System.setProperty("user.home", tmp.getRoot().getPath());
        new TranslationStateMaintainer();
        Document doc = XMLUtilities.parse(new StringReader("<xliff version=\"1.0\"><file original=\"index.html\" datatype=\"html\""
                + " source-language=\"en\" target-language=\"de\"><body>"
                + "<trans-unit id=\"h1\"><source>Hello</source><target>Hallo</target></trans-unit></body></file></xliff>"), null);
        TSetXElement unit = new TSetXElement(XliffMiscellany.getTransUnitByID(doc, "h1"));
        // Replacing characters 0 to 5, which is all of "Hallo", with the empty string removes the
        // target element itself, not just its text.
        unit.changeTranslation(0, 5, "");
        assertNull(unit.getTranslationElement());

        XliffNotifications.postTranslationRemoved(unit.getDOMElement());
        assertEquals("needs-translation", unit.getTranslationState());
    }
}
