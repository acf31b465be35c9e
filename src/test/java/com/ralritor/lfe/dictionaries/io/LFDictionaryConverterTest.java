/*
 * Feeds lists of source files through LFDictionaryConverter with different importers and reads the
 * TMX it writes to out.tmx. The cases cover merging two TMX files, leaving out an AppleGlot set
 * that has no translation, and a mix of a readable PO file and a missing one.
 */
package com.ralritor.lfe.dictionaries.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralritor.lfe.ProgramRun;
import com.ralritor.lfe.dictionaries.LFImportPODictionary;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LFDictionaryConverterTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private String file(String name, String text) throws Exception {
        return ProgramRun.write(tmp.getRoot(), name, text).getPath();
    }

    /**
     * Builds an en-to-fr tu; a null count leaves the usagecount attribute out.
     */
    private static String tu(String original, String translation, String count) {
        return "<tu srclang=\"en\"><tuv xml:lang=\"en\"><seg>" + original + "</seg></tuv><tuv xml:lang=\"fr\""
                + (null == count ? "" : " usagecount=\"" + count + "\"") + "><seg>" + translation + "</seg></tuv></tu>";
    }

    private String convert(LFDictionaryImporter importer, String... sources) throws Exception {
        File out = new File(tmp.getRoot(), "out.tmx");
        new LFDictionaryConverter(importer).convert(new Vector<>(Arrays.asList(sources)), out.getPath());
        // Returns null when the converter wrote no file, which the last test relies on.
        return out.exists() ? new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8) : null;
    }

    @Test
    public void mergingTMXFilesKeepsEveryPairAddsTheUsageCountsAndTakesTheFirstFilesLanguage() throws Exception {
        String a = file("a.tmx", "<tmx><header srclang=\"en\"/><body>" + tu("Open", "Ouvrir", "2")
                + tu("Close", "Fermer", "1") + "</body></tmx>");
        String b = file("b.tmx", "<tmx><header srclang=\"de\"/><body><tu><tuv xml:lang=\"de\"><seg>Beenden</seg></tuv>"
                + "<tuv xml:lang=\"fr\"><seg>Quitter</seg></tuv></tu>" + tu("Open", "Ouvrir", "1") + "</body></tmx>");
        // Open/Ouvrir appears in both files, with counts 2 and 1, so the merge keeps one pair with
        // usagecount 3; Fermer and Quitter appear once each and are both kept; srclang en comes
        // from a.tmx even though b.tmx says de.
        String merged = convert(new LFImportTMXDictionary(), a, b);
        assertTrue(merged, merged.contains("segtype=\"block\" srclang=\"en\""));
        assertTrue(merged, merged.replaceAll("\\s+", " ").contains("usagecount=\"3\" xml:lang=\"fr\"> <seg>Ouvrir"));
        assertTrue(merged, merged.contains("Fermer") && merged.contains("Quitter"));
    }

    @Test
    public void anAppleGlotSetWithoutATranslationIsLeftOut() throws Exception {
        String ad = file("a.ad", "<Proj><File><TextItem><TranslationSet><base loc=\"en\">Help</base></TranslationSet></TextItem>"
                + "<TextItem><TranslationSet><base loc=\"en\">Open</base><tran loc=\"fr\">Ouvrir</tran></TranslationSet></TextItem></File></Proj>");
        // Help has only a base string, so it gives no pair and its text is not written.
        String tmx = convert(new LFImportAG3Dictionary(), ad);
        assertTrue(tmx, tmx.contains("<seg>Ouvrir</seg>"));
        assertFalse(tmx, tmx.contains("Help"));
    }

    @Test
    public void anUnreadableFileKeepsWhatWasReadAndOnlyUnreadableFilesWriteNothing() throws Exception {
        // The first entry, with the empty msgid, carries the header with charset UTF-8, so
        // Open/Ouvrir is the only pair.
        String po = file("a.po", "msgid \"\"\nmsgstr \"Content-Type: text/plain; charset=UTF-8\\n\"\n\nmsgid \"Open\"\nmsgstr \"Ouvrir\"\n");
        String missing = new File(tmp.getRoot(), "missing.po").getPath();
        // The missing file does not stop the conversion: the pair read from a.po is still written.
        String tmx = convert(new LFImportPODictionary("en", "fr"), po, missing);
        assertTrue(tmx, tmx.contains("<seg>Ouvrir</seg>"));

        // The earlier out.tmx is deleted so that a null result reflects this run alone.
        new File(tmp.getRoot(), "out.tmx").delete();
        assertEquals(null, convert(new LFImportPODictionary("en", "fr"), missing));
    }
}
