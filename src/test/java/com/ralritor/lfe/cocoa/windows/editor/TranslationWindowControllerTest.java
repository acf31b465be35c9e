/*
 * Exercises the XLIFF translation window controller inside one JVM. Before each test, user.home
 * points at a fresh folder and the main menu nib is loaded. Each test then either calls the
 * controller directly on a parsed DOM or opens a file through the shared document controller. The
 * checks cover which unit a new document starts at, that a translation typed just before another
 * file is rendered keeps its text and translated state, and that a DOM-changed notification for
 * the window's own document marks the document edited.
 */
package com.ralritor.lfe.cocoa.windows.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSDocument;
import com.apple.cocoa.application.NSDocumentController;
import com.ralritor.lfe.ProgramRun;
import com.ralritor.lfe.cocoa.editor.xliff.TranslationStateMaintainer;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.xml.XMLUtilities;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class TranslationWindowControllerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void home() throws Exception {
        // The home folder is set before the nib loads, so anything the program keeps under the
        // home folder lands in this test's temporary folder.
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        NSApplication.loadNibNamed("MainMenu", NSApplication.sharedApplication());
    }

    @Test
    public void aNewDocumentStartsAtItsFirstUnitWithoutATranslation() {
        TranslationWindowController window = new TranslationWindowController();
        Document dom = XMLUtilities.parse(new StringReader(TranslationWindowTest.XLF), null);
        // With no unit translated, the starting point is u1, the first unit in document order;
        // once u1 has a translation it moves to u2, the next unit without one.
        assertEquals("u1", window.getNewDocumentStartingPoint(dom).getAttribute("id"));

        new TSetXElement(XliffMiscellany.getTransUnitByID(dom, "u1")).setTranslation("Ouvrir");
        assertEquals("u2", window.getNewDocumentStartingPoint(dom).getAttribute("id"));
    }

    @Test
    public void aTranslationTypedJustBeforeARenderOfAnotherFileIsLeftWithItsState() throws Exception {
        // The maintainer is created only for what its constructor sets up; the state assertion at
        // the end of this test depends on it.
        new TranslationStateMaintainer();
        TranslationWindowController window = open("a.xlf");
        Document dom = window.getDocument();
        window.mTextView.insertText("Ouvrir"); // the window opens with u1's translation selected

        // The element clicked is Alerts.strings, the file element that holds a1, and the flag is
        // true; waitFor polls until the text view shows that file, by which time u1's typed text
        // must already be stored.
        XliffNotifications.postElementClickedNotification(XliffMiscellany.getParentFileElement(
                XliffMiscellany.getTransUnitByID(dom, "a1")), true);
        ProgramRun.waitFor(() -> window.mTextView.string().contains("Alerts.strings"));

        TSetXElement u1 = new TSetXElement(XliffMiscellany.getTransUnitByID(dom, "u1"));
        assertEquals("Ouvrir", u1.getTranslationText());
        assertEquals("translated", u1.getTranslationState());
    }

    @Test
    public void aWholeDomChangeLeavesTheDocumentToBeSaved() throws Exception {
        TranslationWindowController window = open("b.xlf");
        NSDocument document = window.document();
        assertFalse(document.isDocumentEdited());

        // The old and the new DOM are the same object here, and the notification still has to
        // count as an edit.
        XliffNotifications.postDOMChanged(window.getDocument(), window.getDocument());
        assertTrue(document.isDocumentEdited());
    }

    private TranslationWindowController open(String name) throws Exception {
        File xlf = new File(tmp.getRoot(), name);
        Files.write(xlf.toPath(), TranslationWindowTest.XLF.getBytes(StandardCharsets.UTF_8));
        NSDocument document = NSDocumentController.sharedDocumentController().openDocumentWithContentsOfFile(xlf.getPath(), true);
        // The first window controller of the opened document is cast to
        // TranslationWindowController. The wait covers the case where its DOM is not yet set when
        // the open call returns.
        TranslationWindowController window = (TranslationWindowController) document.windowControllers().objectAtIndex(0);
        ProgramRun.waitFor(() -> null != window.getDocument());
        return window;
    }
}
