/*
 * Checks that a PO file survives a trip through XLIFF: POUtilities reads it into an XLIFF document
 * and XliffToPOConverter writes it back. POParser then parses both the original text and the
 * written text, and the two results are compared entry by entry.
 */
package com.ralritor.loc.po;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class PORoundTripTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * After the header, the sample covers a translated entry with a source reference, a
     * fuzzy-flagged entry and an entry left untranslated.
     */
    static final String PO = "msgid \"\"\nmsgstr \"\"\n"
            + "\"Content-Type: text/plain; charset=UTF-8\\n\"\n\n"
            + "#: main.c:12\nmsgid \"Open\"\nmsgstr \"Ouvrir\"\n\n"
            + "#, fuzzy\nmsgid \"Close\"\nmsgstr \"Fermer\"\n\n"
            + "msgid \"Quit\"\nmsgstr \"\"\n";

    @Test
    public void poReadIntoXliffAndWrittenBackKeepsItsEntries() throws Exception {
        File po = tmp.newFile("messages.po");
        Files.write(po.toPath(), PO.getBytes(StandardCharsets.UTF_8));

        Document xliff = POUtilities.poToXliffDocument(null, po.getAbsolutePath(), "en", "fr");
        PODocument written = new XliffToPOConverter().convert(xliff);

        // Comparing two parses rather than raw text lets the written file differ in layout, as
        // long as it keeps the same entries, texts and fuzzy flags at each index.
        PODocument original = new POParser().parse(new BufferedReader(new StringReader(PO)));
        PODocument reread = new POParser().parse(new BufferedReader(new StringReader(written.toString())));
        assertEquals(original.countEntries(), reread.countEntries());
        for (int i = 0; i < original.countEntries(); i++) {
            assertEquals(original.getEntryByIndex(i).getOriginalText(), reread.getEntryByIndex(i).getOriginalText());
            assertEquals(original.getEntryByIndex(i).getTranslatedText(), reread.getEntryByIndex(i).getTranslatedText());
            assertEquals(original.getEntryByIndex(i).hasFuzzyFlag(), reread.getEntryByIndex(i).hasFuzzyFlag());
        }
    }
}
