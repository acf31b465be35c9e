/*
 * Runs a session that opens a two-unit file and inserts the Save and TransInfo items into the
 * translation window's toolbar. It prints the toolbar after each step: typing, moving on with
 * return, removing all translations, typing again, then Back and then Forward. Splitting the
 * output on the Save item's line separates the six prints so each can be checked for its item
 * values. Clicking Save at the end must write "Salut" as the first target in the file.
 */
package com.ralritor.lfe.cocoa.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralritor.lfe.ProgramRun;
import com.ralritor.xml.XMLUtilities;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/** The translation window's toolbar items follow the typing, the counts, and the units visited. */
public class TranslationWindowToolbarTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void itemsFollowTheTranslationsAndSaveGoesBackAndForward() throws Exception {
        File xlf = new File(tmp.getRoot(), "t.xlf");
        Files.write(xlf.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xliff version=\"1.0\">\n"
                + "<file original=\"Menus.strings\" source-language=\"en\" target-language=\"fr\" datatype=\"plaintext\"><body>\n"
                + "<trans-unit id=\"u1\"><source>Hello </source></trans-unit>\n"
                + "<trans-unit id=\"u2\"><source>Close</source></trans-unit>\n</body></file>\n</xliff>\n")
                .getBytes(StandardCharsets.UTF_8));
        // Save is inserted at index 0, so every toolbar print starts with its SaveTWI line.
        String toolbar = "print iTranslationWindow.toolbar\n";
        String out = ProgramRun.run(tmp.newFolder("home"), ProgramRun.LAUNCH + "open " + xlf + "\n"
                + "iTranslationWindow.toolbar insertItemWithItemIdentifierAtIndex SaveTWI 0\n"
                + "iTranslationWindow.toolbar insertItemWithItemIdentifierAtIndex TransInfoTWI 1\n"
                + "iTranslationWindow makeFirstResponder mTextView\ntype Bonjour\n" + toolbar
                + "key return\n" + toolbar + "menu Edit/Remove All Translations\n" + toolbar
                + "iTranslationWindow makeFirstResponder mTextView\ntype Salut\nkey return\n" + toolbar
                + "backButton performClick\n" + toolbar + "forwardButton performClick\n" + toolbar
                + "iTranslationWindow.toolbar clickItem SaveTWI\n");

        String[] prints = out.split("SaveTWI: Save\n");
        // Seven pieces: the output before the first print, then one piece for each of the six
        // prints.
        assertEquals(out, 7, prints.length);
        // "Hello " against "Bonjour": one character more, but the end space is missing
        assertTrue(out, prints[1].contains("LengthsTWI: Number of Chars = 6 | 7 | \n"));
        assertTrue(out, prints[1].contains("MissingStartTWI: Invisible End = 1 | 0 | NSImage(CrapWarningImage.tif)\n"));
        // "Bonjour" has 7 characters. The source "Hello " ends in one space that the translation
        // lacks, which gives 1 missing.
        assertTrue(out, prints[1].contains("TransInfoTWI:   = 7 | 0 | 1\n"));
        // "Close" has no translation and no surrounding spaces: none missing
        assertTrue(out, prints[2].contains("TransInfoTWI:   = 0 | 0 | 0\n"));
        // After return, one of the two units is translated, which is 50%.
        assertTrue(out, prints[2].contains("| 50%\n"));
        // After Remove All Translations no unit is translated, which is 0%.
        assertTrue(out, prints[3].contains("| 0%\n"));
        // "Salut" has been typed and return pressed, so one unit is translated again.
        assertTrue(out, prints[4].contains("| 50%\n"));
        // Back returns to u1, whose source "Hello " has 6 characters and whose translation "Salut"
        // has 5. Both history buttons are enabled.
        assertTrue(out, prints[5].contains("LengthsTWI: Number of Chars = 6 | 5 | "));
        assertTrue(out, prints[5].contains("SelectionHistoryTWI: Back/Forward = Back | Forward\n"));
        // Forward moves on to u2: "Close" has 5 characters and no translation.
        assertTrue(out, prints[6].contains("LengthsTWI: Number of Chars = 5 | 0 | "));
        assertEquals("Salut", XMLUtilities.getElementValue(
                (Element) XMLUtilities.read(xlf.getPath()).getElementsByTagName("target").item(0)));
    }
}
