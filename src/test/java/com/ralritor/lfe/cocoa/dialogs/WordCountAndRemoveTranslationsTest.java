/*
 * Opens a three-unit French document and checks the Word Count window, then calls a command gated
 * behind the Pro version. It then removes all translations and saves, and checks the saved file is
 * left with sources only.
 */
package com.ralritor.lfe.cocoa.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralritor.lfe.ProgramRun;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WordCountAndRemoveTranslationsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void wordCountShowsBothCountsThenRemoveAllTranslationsEmptiesTheSavedDocument() throws Exception {
        // Unit 3 has no target, so the translated count covers units 1 and 2 only.
        File doc = tmp.newFile("doc.xlf");
        Files.write(doc.toPath(), ("<xliff version=\"1.0\"><file original=\"a.strings\" datatype=\"plaintext\""
                + " source-language=\"en\" target-language=\"fr\"><body>"
                + "<trans-unit id=\"1\"><source>Open</source><target>Ouvrir</target></trans-unit>"
                + "<trans-unit id=\"2\"><source>Close the window</source><target>Fermer la fenêtre</target></trans-unit>"
                + "<trans-unit id=\"3\"><source>Quit now</source></trans-unit>"
                + "</body></file></xliff>").getBytes(StandardCharsets.UTF_8));
        File home = tmp.newFolder("home");
        // The "-1" line answers the Go Pro alert that Make All Translations Guesses shows.
        String out = ProgramRun.run(home, ProgramRun.LAUNCH + "open " + doc + "\nmenu Edit/Word Count…\n"
                + "print iOriginalWordCount\nprint iTranslatedWordCount\nokButton performClick\n"
                + "menu Edit/Make All Translations Guesses\n-1\nmenu Edit/Remove All Translations\nmenu File/Save\n");
        // Source words: Open (1) + Close the window (3) + Quit now (2) = 6; target words: Ouvrir
        // (1) + Fermer la fenêtre (3) = 4.
        assertTrue(out, out.contains("window: Word Count\n6\n4\n"));
        assertTrue(out, out.contains("Alert: Go Pro Today"));
        String saved = new String(Files.readAllBytes(doc.toPath()), StandardCharsets.UTF_8);
        // Neither targets nor alternative translations may remain after the removal.
        assertFalse(saved, saved.contains("<target") || saved.contains("alt-trans"));
        assertTrue(saved, saved.contains("<source>Close the window</source>"));
    }
}
