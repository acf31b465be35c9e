/*
 * Checks three POUtilities tasks: reading a template whose header still names the charset
 * placeholder, mapping msgfmt errors back to XLIFF units, and formatting a revision date with its
 * zone offset. The BeforeClass method sets user.home to the class-wide temporary folder and then
 * stores the msgfmt location preference, so both are in place before any test runs.
 */
package com.ralritor.loc.po;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralritor.cocoa.loc.po.POError;
import com.ralritor.lfe.ProgramRun;
import com.ralritor.lfe.prefs.UtilityPrefs;
import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.lfe.xliff.tree.TSetXElement;
import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class POUtilitiesTest {
    @ClassRule public static TemporaryFolder home = new TemporaryFolder();
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void preferencesForThisMachine() {
        System.setProperty("user.home", home.getRoot().getPath());
        UtilityPrefs.userPrefs().setPref("Gettext.msgfmt.location", "/usr/bin/msgfmt");
    }

    @Test
    public void aTemplateWithTheCharsetPlaceholderIsReadAndWrittenAsUTF8() throws Exception {
        File pot = ProgramRun.write(tmp.getRoot(), "demo.pot", "msgid \"\"\nmsgstr \"\"\n\"Content-Type: text/plain; charset=CHARSET\\n\"\n\n"
                + "msgid \"Caf\u00e9\"\nmsgstr \"\"\n");

        Document xliff = POUtilities.poToXliffDocument(null, pot.getAbsolutePath(), "en", "fr");
        // The same entry is unit index 2 in the XLIFF document but entry index 1 in the loaded PO
        // document, so the two numberings differ for this file.
        assertEquals("Caf\u00e9", new TSetXElement(XliffMiscellany.getTransUnitByIndex(xliff.getDocumentElement(), 2)).getSourceText());
        assertEquals("UTF-8", POUtilities.getEncodingFromXliffPO(xliff.getDocumentElement()));
        assertEquals("Caf\u00e9", POUtilities.loadPODocument(pot.getAbsolutePath()).getEntryByIndex(1).getOriginalText());
    }

    @Test
    public void msgfmtErrorsAfterAPluralGroupLandOnTheirUnitAndNoCatalogueIsLeft() throws Exception {
        File po = ProgramRun.write(tmp.getRoot(), "bad.po", "msgid \"\"\nmsgstr \"\"\n\"Content-Type: text/plain; charset=UTF-8\\n\"\n"
                + "\"Plural-Forms: nplurals=2; plural=(n > 1);\\n\"\n\n"
                + "msgid \"One file\"\nmsgid_plural \"%d files\"\nmsgstr[0] \"Un fichier\"\nmsgstr[1] \"%d fichiers\"\n\n"
                + "#, c-format\nmsgid \"Hello %s\"\nmsgstr \"Bonjour %d\"\n");
        Element file = POUtilities.poToXliffDocument(null, po.getAbsolutePath(), "en", "fr").getDocumentElement();

        // The last error reported is taken. In this file that error belongs to the c-format entry
        // whose translation swaps %s for %d.
        List errors = POUtilities.checkForErrors(po.getAbsolutePath());
        POError error = (POError) errors.get(errors.size() - 1);
        assertEquals(13, error.getLineNumber());
        assertEquals(".po:3", XliffMiscellany.getTransUnitByIndex(file, error.getTransUnitIndex()).getAttribute("id"));
        assertFalse(new File("messages.mo").exists());
    }

    @Test
    public void theRevisionDateTakesTheOffsetInForceAtThatDate() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        try {
            // The offset comes from the given instant, not the current one. Paris is UTC+2 in
            // summer and UTC+1 in winter, so noon UTC becomes 14:00+0200 in the first case and
            // 13:00+0100 in the second.
            assertEquals("2020-07-01 14:00+0200", POUtilities.formatDate(new Date(1593604800000L))); // 12:00 UTC, summer time
            assertEquals("2020-01-01 13:00+0100", POUtilities.formatDate(new Date(1577880000000L)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
