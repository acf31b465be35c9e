/*
 * Drives the Change Target Locale sheet without the menus: askUser opens it for a parsed XLIFF
 * document, the test fills in the new locale, picks an existing-translations option and calls ok.
 * Each option runs on a fresh document and is checked through the first target's text, state and
 * xml:lang, and every run also checks the file element's target-language.
 */
package com.ralritor.cocoa.loc.xliff;

import static org.junit.Assert.assertEquals;

import com.apple.cocoa.application.NSApplication;
import com.ralritor.xml.XMLUtilities;
import java.io.StringReader;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Changing the target locale stands behind the gate, so its sheet is driven here directly. */
public class ChangeTargetLocaleControllerTest {
    /**
     * One temporary home for the whole class, set as user.home before any test runs.
     */
    @ClassRule public static TemporaryFolder home = new TemporaryFolder();

    @BeforeClass
    public static void useAFreshHome() {
        System.setProperty("user.home", home.getRoot().getPath());
    }

    @Test
    public void eachOptionGivesTheNewLocaleAndClearsKeepsOrFlagsTheTranslations() {
        // Option 1 clears the translation and marks it needs-translation, 2 keeps it and its
        // state, 3 keeps it and marks it for review; each sets the language to de.
        assertEquals("|needs-translation|de", change(1));
        assertEquals("Bonjour|translated|de", change(2));
        assertEquals("Bonjour|needs-review-translation|de", change(3));
    }

    /** The first unit's target text, state and language after the sheet's OK; checks the file's. */
    private static String change(int optionTag) {
        // Parsed anew on each call, so one option's changes never reach the next.
        Document doc = XMLUtilities.parse(new StringReader("<xliff version=\"1.0\"><file original=\"a\" source-language=\"en\" target-language=\"fr\"><body>"
                + "<trans-unit id=\"hi\"><source>Hello</source><target xml:lang=\"fr\" state=\"translated\">Bonjour</target></trans-unit>"
                + "</body></file></xliff>"), null);
        ChangeTargetLocaleController.askUser(null, doc);
        // askUser leaves the sheet as the key window; its controller is the sheet to fill in.
        ChangeTargetLocaleController sheet = (ChangeTargetLocaleController) NSApplication.sharedApplication().keyWindow().windowController();
        // A code, a tab and a quoted name; the checks expect only the code de to reach the
        // document.
        sheet.iNewTargetLocale.setStringValue("de\t\"German\"");
        sheet.iExistingTranslationsOption.selectCellWithTag(optionTag);
        sheet.ok(null);

        // The file element's target-language must change too, not just the targets.
        assertEquals("de", ((Element) doc.getElementsByTagName("file").item(0)).getAttribute("target-language"));
        Element target = (Element) doc.getElementsByTagName("target").item(0);
        return target.getTextContent() + "|" + target.getAttribute("state") + "|" + target.getAttribute("xml:lang");
    }
}
