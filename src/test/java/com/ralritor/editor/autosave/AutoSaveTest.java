/*
 * Checks autosaving end to end: with a one-second period in the preferences, an edited document
 * gets a copy in the same folder named with a leading dot. The copy is offered when the document
 * reopens, kept when a save fails and removed after a successful save. The last test drives
 * AutoSaveServer directly with a minimal AutoSaveClient to check that a copy not newer than the
 * document is deleted rather than offered.
 */
package com.ralritor.editor.autosave;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralritor.lfe.ProgramRun;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AutoSaveTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static final String XLF = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xliff version=\"1.0\">"
            + "<file original=\"demo.strings\" source-language=\"en\" target-language=\"fr\" datatype=\"plaintext\"><body>"
            + "<trans-unit id=\"1\"><source>Hello</source></trans-unit></body></file></xliff>\n";

    @Test
    public void anEditedDocumentIsAutosavedAndTheCopyIsOfferedOnReopening() throws Exception {
        File home = tmp.newFolder("home");
        // A period of 1 s, so the wait of 2.5 s after typing covers at least one autosave.
        ProgramRun.write(home, "Library/Preferences/com.ralritor.LocFactoryEditor.plist", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>"
                + "<key>AutoSave.PeriodInSeconds</key><string>1</string></dict></plist>\n");
        File xlf = new File(tmp.getRoot(), "demo.xlf");
        Files.write(xlf.toPath(), XLF.getBytes("UTF-8"));
        // The expected copy: the document's name with a leading dot, in the same folder.
        File autosaved = new File(tmp.getRoot(), ".demo.xlf");

        // Opens the document, types Bonjour as a translation and waits 2.5 s without saving.
        ProgramRun.run(home, ProgramRun.LAUNCH + "open " + xlf + "\niOutlineTable expandRow 6\niOutlineTable clickRow 7\n"
                + "iTranslationWindow makeFirstResponder mTextView\ntype Bonjour\nwait 2.5\n");
        assertTrue(autosaved.exists());
        assertTrue(new String(Files.readAllBytes(autosaved.toPath()), "UTF-8").contains("<target>Bonjour</target>"));
        // The document itself is untouched; only the copy has the edit.
        assertFalse(new String(Files.readAllBytes(xlf.toPath()), "UTF-8").contains("Bonjour"));

        // No LAUNCH: the document is passed as an argument; 1 answers the Auto-Save alert by using
        // the copy, then the text view is printed.
        String out = ProgramRun.run(home, "1\niFirstPanelFinishButton performClick\n\nprint mTextView\n", xlf.getPath());
        assertTrue(out, out.contains("Alert: A newer Auto-Save file exists. Would you like to use it?"));
        // (?s) lets .* span lines; only whitespace may stand between the French label and Bonjour.
        assertTrue(out, out.matches("(?s).*French:\\s*Bonjour.*"));
        // The copy is removed once it has been used.
        assertFalse(autosaved.exists());
    }

    @Test
    public void aFailedSaveKeepsTheAutosavedCopyAndASuccessfulSaveRemovesIt() throws Exception {
        // Each run gets its own home with the same one-second period.
        File home = tmp.newFolder("home"), home2 = tmp.newFolder("home2");
        for (File h : new File[] { home, home2 })
            ProgramRun.write(h, "Library/Preferences/com.ralritor.LocFactoryEditor.plist", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>"
                    + "<key>AutoSave.PeriodInSeconds</key><string>1</string></dict></plist>\n");
        File failed = ProgramRun.write(tmp.getRoot(), "a/demo.xlf", XLF);
        File saved = ProgramRun.write(tmp.getRoot(), "b/demo.xlf", XLF);
        String edit = "\niOutlineTable expandRow 6\niOutlineTable clickRow 7\niTranslationWindow makeFirstResponder mTextView\ntype Bonjour\nwait 2.5\n";

        // Save As to a folder that does not exist fails; 1 dismisses the alert.
        String out = ProgramRun.run(home, ProgramRun.LAUNCH + "open " + failed + edit
                + "menu File/Save As…\n" + new File(tmp.getRoot(), "missing/demo.xlf") + "\n1\n");
        assertTrue(out, out.contains("could not be saved"));
        // The failed save left the copy in place, so the edit can still be recovered.
        assertTrue(new File(failed.getParentFile(), ".demo.xlf").exists());

        ProgramRun.run(home2, ProgramRun.LAUNCH + "open " + saved + edit + "menu File/Save\n");
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains("Bonjour"));
        // A successful Save removes the copy.
        assertFalse(new File(saved.getParentFile(), ".demo.xlf").exists());
    }

    @Test
    public void anAutosavedCopyNotNewerThanTheDocumentIsDroppedNotOffered() throws Exception {
        File doc = tmp.newFile("a.xlf");
        // Reports itself dirty and names the document; the other methods do nothing, since only
        // the name and the timestamps matter here.
        AutoSaveClient client = new AutoSaveClient() {
            public boolean getAutoSaveClientDirtyFlag() { return true; }
            public void autoSaveClientMarkAsDirty() { }
            public String getAutoSaveClientFilename() { return doc.getPath(); }
            public void autoSave(String filename) { }
        };
        // generateAutoSaveName gives the copy's path for this client.
        File copy = new File(AutoSaveServer.sharedInstance().generateAutoSaveName(client));
        assertTrue(copy.createNewFile());
        // Two seconds newer than the document: checkForAutoSavedFile returns true, offering the
        // copy.
        copy.setLastModified(doc.lastModified() + 2000);
        assertTrue(AutoSaveServer.sharedInstance().checkForAutoSavedFile(client));
        // Same timestamp as the document: not newer, so it returns false and deletes the copy.
        copy.setLastModified(doc.lastModified());
        assertFalse(AutoSaveServer.sharedInstance().checkForAutoSavedFile(client));
        assertFalse(copy.exists());
    }
}
