/*
 * Drives the whole program through a script. The script opens a one-unit XLIFF file, focuses the
 * translation text view, moves to the empty translation, types a French word and prints. The run's
 * output must name the printed view and its window, and the typed word must follow that line.
 */
package com.ralritor.lfe.cocoa.windows.editor;

import static org.junit.Assert.assertTrue;

import com.ralritor.lfe.ProgramRun;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** File ▸ Print… hands the translation view, with what it shows, to the print operation. */
public class PrintTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void printingPassesTheTranslationViewToThePrintOperation() throws Exception {
        File xlf = tmp.newFile("menus.xlf");
        Files.write(xlf.toPath(), ("<xliff version=\"1.0\"><file original=\"a.strings\" source-language=\"en\" target-language=\"fr\" "
                + "datatype=\"plaintext\"><body><trans-unit id=\"u1\"><source>Open</source></trans-unit></body></file></xliff>").getBytes("UTF-8"));

        // The script lines run in order: Next Empty Translation puts the cursor into u1's missing
        // target, so the typed word becomes u1's translation.
        String out = ProgramRun.run(tmp.newFolder("home"), ProgramRun.LAUNCH + "open " + xlf
                + "\niTranslationWindow makeFirstResponder mTextView\nmenu Edit/Next Empty Translation\ntype Ouvrir\nmenu File/Print…\n");

        // the view's text follows the line saying what was printed
        int printed = out.indexOf("\nPrint: XliffTextView of window \"menus.xlf\"\n");
        // printed > 0 requires the print line to be found, and the search for Ouvrir starts at
        // that line, so an earlier occurrence in the output does not count.
        assertTrue(out, printed > 0 && out.indexOf("Ouvrir", printed) > 0);
    }
}
