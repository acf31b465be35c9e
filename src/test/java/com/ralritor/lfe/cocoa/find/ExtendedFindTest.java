/*
 * Exercises the batch find window and its criteria rows against one shared five-unit XLIFF string.
 * The first test opens that file as a real document and builds two rows: source contains "Open",
 * and translation does not contain "fichier". It runs the search, checks the results table, and
 * checks that a double click brings the chosen unit up in the translation window. The second test
 * runs a lone context-note row through CriteriaList.find on the parsed DOM without any window. The
 * third test checks, on a TSetXElement, which units are linked by source and which of those also
 * differ in translation.
 */
package com.ralritor.lfe.cocoa.find;

import static org.junit.Assert.assertEquals;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSDocument;
import com.apple.cocoa.application.NSDocumentController;
import com.apple.cocoa.application.NSTableColumn;
import com.ralritor.lfe.ProgramRun;
import com.ralritor.lfe.batchfilter.TextCriteriaFilter;
import com.ralritor.lfe.cocoa.windows.editor.TranslationWindowController;
import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.lfe.xliff.XliffUtilitiesExtras;
import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.xml.XMLUtilities;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The extended find stands behind the gate, so it is driven here directly. */
public class ExtendedFindTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * u1, u3 and u5 share the source "Open File". u1 and u5 also share the target "Ouvrir
     * fichier", while u3 has "Ouvrir". u2 has a Context note "window menu", u3 has an Ann note
     * "menu", and u4 does not start with Open.
     */
    static final String XLF = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xliff version=\"1.0\">\n"
            + "<file original=\"Menus.strings\" source-language=\"en\" target-language=\"fr\" datatype=\"plaintext\"><body>\n"
            + "<trans-unit id=\"u1\"><source>Open File</source><target>Ouvrir fichier</target></trans-unit>\n"
            + "<trans-unit id=\"u2\"><source>Open Window</source><target>Ouvrir fenêtre</target>"
            + "<note from=\"Context\">window menu</note></trans-unit>\n"
            + "<trans-unit id=\"u3\"><source>Open File</source><target>Ouvrir</target><note from=\"Ann\">menu</note></trans-unit>\n"
            + "<trans-unit id=\"u4\"><source>Close File</source><target>Fermer</target></trans-unit>\n"
            + "<trans-unit id=\"u5\"><source>Open File</source><target>Ouvrir fichier</target></trans-unit>\n"
            + "</body></file>\n</xliff>\n";

    @Test
    public void twoRowsListTheMatchingUnitsAndADoubleClickSelectsOne() throws Exception {
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        NSApplication.loadNibNamed("MainMenu", NSApplication.sharedApplication());
        File xlf = tmp.newFile("menus.xlf");
        Files.write(xlf.toPath(), XLF.getBytes(StandardCharsets.UTF_8));
        // The window controller exists at once, but the test polls until its document is set
        // before touching the window.
        NSDocument document = NSDocumentController.sharedDocumentController().openDocumentWithContentsOfFile(xlf.getPath(), true);
        TranslationWindowController window = (TranslationWindowController) document.windowControllers().objectAtIndex(0);
        ProgramRun.waitFor(() -> null != window.getDocument());
        SimpleBatchFindController find = SimpleBatchFindController.sharedInstance();
        find.showWindow(null);

        // The cast expects the find window's first row to hold a source-text criteria controller.
        SourceTextCriteriaController source = (SourceTextCriteriaController) find.mCriteriaList.controllerForIndex(0).mCurrentCriteriaController;
        source.iConditional.selectItemAtIndex(TextCriteriaFilter.kContains);
        source.iValue.setStringValue("Open");
        // Clicking row 0's add button is what creates row 1, which is read on the next line.
        find.mCriteriaList.controllerForIndex(0).iAddCriteriaButton.performClick(null);
        SingleWholeCriteriaView second = find.mCriteriaList.controllerForIndex(1);
        second.iCriteriaType.selectItemAtIndex(SingleWholeCriteriaView.kTranlationCriteria);
        // The pop-up is clicked after its item is selected. The cast below expects the row's
        // controller to have become a translation criteria controller by then.
        second.iCriteriaType.performClick(null);
        TranslationCriteriaController translation = (TranslationCriteriaController) second.mCurrentCriteriaController;
        translation.iConditional.selectItemAtIndex(TextCriteriaFilter.kDoesNotContain);
        translation.iValue.setStringValue("fichier");
        find.iSearchButton.performClick(null);

        // Each search adds a results window to mResultWindows, and the newest one is taken from
        // the end.
        FindResultsWindowController results = (FindResultsWindowController) find.mResultWindows.lastElement();
        assertEquals("2 items were found whose Source Text contains \"Open\" and whose Translation does not contain \"fichier\"",
                results.iResultsDescription.stringValue());
        NSTableColumn title = results.iResultsTable.tableColumnWithIdentifier("title");
        assertEquals(2, results.iResultsTable.numberOfRows());
        // Trace: "contains Open" keeps u1, u2, u3 and u5. "Does not contain fichier" then drops u1
        // and u5, leaving u2 ("Ouvrir fenêtre") and u3 ("Ouvrir") in document order.
        assertEquals("u2 u3", results.iResultsTable.objectValueAt(0, title) + " " + results.iResultsTable.objectValueAt(1, title));

        // Row 1 is u3. The wait requires the text view's current unit to become u3, and then the
        // translation window must be key.
        results.iResultsTable.doubleClickRow(1);
        ProgramRun.waitFor(() -> null != window.mTextView.getCurrentTSet() && "u3".equals(window.mTextView.getCurrentTSet().getAttribute("id")));
        assertEquals(window.window(), NSApplication.sharedApplication().keyWindow());
    }

    @Test
    public void aContextNoteRowLooksOnlyAtTheContextNotes() {
        // The row is built with a null argument and no find window; only its pop-up and controller
        // are used.
        SingleWholeCriteriaView row = new SingleWholeCriteriaView(null);
        row.iCriteriaType.selectItemAtIndex(SingleWholeCriteriaView.kContextNoteCriteria);
        row.iCriteriaType.performClick(null);
        ContextNoteTextCriteriaController note = (ContextNoteTextCriteriaController) row.mCurrentCriteriaController;
        note.iConditional.selectItemAtIndex(TextCriteriaFilter.kContains);
        note.iValue.setStringValue("menu");
        CriteriaList list = new CriteriaList();
        list.addCriteria(row);

        Vector found = new Vector();
        // Both u2 and u3 have notes containing "menu", but u3's note is from Ann and not from
        // Context, so only u2 is expected.
        list.find(XMLUtilities.parse(new StringReader(XLF), null).getDocumentElement(), found, true);
        assertEquals(1, found.size());
        assertEquals("u2", ((Element) found.get(0)).getAttribute("id"));
    }

    @Test
    public void similarItemsShareTheSourceAndDifferingOnesAlsoDifferInTranslation() {
        Document dom = XMLUtilities.parse(new StringReader(XLF), null);
        TSetXElement u1 = new TSetXElement(XliffMiscellany.getTransUnitByID(dom, "u1"));

        // Units with the same source as u1, excluding u1 itself: u3 and u5.
        assertEquals("[u3, u5]", ids(u1.getLinkedElements()));
        // Of those, only u3 has a target other than "Ouvrir fichier".
        assertEquals("[u3]", ids(XliffUtilitiesExtras.getListOfDifferentItems(u1)));
    }

    /**
     * Maps units to their id attributes in list order and prints them, for example "[u3, u5]".
     */
    private static String ids(Vector units) {
        Vector ids = new Vector();
        for (Object unit : units) {
            ids.add(((Element) unit).getAttribute("id"));
        }
        return ids.toString();
    }
}
