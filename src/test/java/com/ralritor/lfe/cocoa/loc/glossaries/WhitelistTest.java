/*
 * Runs a session that opens a one-unit file, selects "Window" in the rendered text and adds it to
 * the whitelist. It then shows the whitelist, closes the file and reopens it. The checks cover the
 * whitelist file written under the temporary home and the workspace open of that file. They also
 * check that the Untranslated Words outline row drops from one item before the reopening to no
 * items after it.
 */
package com.ralritor.lfe.cocoa.loc.glossaries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralritor.lfe.ProgramRun;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The selected phrase goes into the whitelist, which is shown, and leaves Untranslated Words. */
public class WhitelistTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void anAddedPhraseIsSavedAndNoLongerCountsAsUntranslated() throws Exception {
        File xlf = tmp.newFile("menus.xlf");
        Files.write(xlf.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xliff version=\"1.0\">\n"
                + "<file original=\"Menus.strings\" source-language=\"en\" target-language=\"fr\" datatype=\"plaintext\"><body>\n"
                + "<trans-unit id=\"u1\"><source>Close Window</source><target>Fermer Window</target></trans-unit>\n"
                + "</body></file>\n</xliff>\n").getBytes(StandardCharsets.UTF_8));
        File home = tmp.newFolder("home");
        // the text reads "\uFFFC\nMenus.strings\n\n\nu1\nOriginal:\t\u23180\tClose Window…": Window is at 40
        String out = ProgramRun.run(home, ProgramRun.LAUNCH
                + "open " + xlf + "\nprint iOutlineTable\niTranslationWindow makeFirstResponder mTextView\n"
                + "mTextView setSelectedRange 40 6\nmenu Tools/Add Phrase to Whitelist\nmenu Tools/Show Whitelist\n"
                + "menu File/Close\nopen " + xlf + "\nprint iOutlineTable\n");

        File whitelist = new File(home, "Library/Application Support/LocFactory Editor/whitelist.txt");
        // The added phrase is appended after three existing entries and wrapped in \b word
        // boundaries, like them.
        assertEquals("\\bLocFactory Editor\\b\n\\bXLIFF\\b\n\\bAppleGlot\\b\n\\bWindow\\b\n",
                new String(Files.readAllBytes(whitelist.toPath()), StandardCharsets.UTF_8));
        assertTrue(out, out.contains("Workspace: open " + whitelist));
        // The last "window: menus.xlf" line marks the reopening. The one-item row must print
        // before it and the no-items row after it.
        int reopened = out.lastIndexOf("window: menus.xlf");
        assertTrue(out, out.indexOf("1: \uFFFCUntranslated Words One Item") < reopened);
        assertTrue(out, out.indexOf("1: \uFFFCUntranslated Words No Items") > reopened);
    }
}
