/*
 * Runs the program on two PO files imported into one XLIFF document and types a translation for
 * each of the three entries. It exports first with the save panel cancelled, then the whole
 * document, then only the current file b.po, and checks the written PO files and how many
 * completion alerts were printed.
 */
package com.ralritor.lfe.cocoa.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralritor.lfe.ProgramRun;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Translations typed in a PO import exported back to the PO files, the whole document or the current file. */
public class ExportTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void typedTranslationsGoBackIntoThePoFilesAndACancelledExportDoesNothing() throws Exception {
        File work = tmp.newFolder("work");
        String d = work.getPath();
        // Both entries start with an empty msgstr, so any text found after export can only come
        // from the typed translations.
        ProgramRun.write(work, "a.po", "msgid \"Hello\"\nmsgstr \"\"\n\nmsgid \"World\"\nmsgstr \"\"\n");
        ProgramRun.write(work, "b.po", "msgid \"Open\"\nmsgstr \"\"\n");
        // The menu item's title names the count of files and the document, so it matches only
        // after the import has opened both.xlf.
        String export = "menu File/Export/All 2 files in \"both.xlf\"\n";

        // In the script, "|" separates several files picked in one open panel, and "key return"
        // moves to the next entry. Cancelling the panel with an empty line is why the first export
        // writes nothing.
        String out = ProgramRun.run(tmp.newFolder("home"), ProgramRun.LAUNCH
                + "menu File/Import/PO Files…\n" + d + "/a.po|" + d + "/b.po\n" + d + "/both.xlf\n"
                + "iTranslationWindow makeFirstResponder mTextView\ntype Bonjour\nkey return\ntype Monde\nkey return\ntype Ouvrir\n"
                + export + "\n" + export + d + "/out\n1\n"
                + "menu File/Export/\"b.po\" in po format\n" + d + "/current\n1\n");

        assertEquals("msgid \"Hello\"\nmsgstr \"Bonjour\"\n\nmsgid \"World\"\nmsgstr \"Monde\"", read(d + "/out/a.po").trim());
        assertEquals("msgid \"Open\"\nmsgstr \"Ouvrir\"", read(d + "/out/b.po").trim());
        assertEquals(read(d + "/out/b.po"), read(d + "/current/b.po"));
        // The current-file export writes only b.po.
        assertFalse(new File(d + "/current/a.po").exists());
        // the cancelled export said nothing: one sheet for each export made
        assertEquals(out, 2, out.split("Alert: Export Complete").length - 1);
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }
}
