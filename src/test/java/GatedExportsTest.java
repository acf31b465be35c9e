/*
 * Checks, in one run, that a document imported from PO can be exported as XLIFF, as a .strings
 * file and as a work glossary, that each export reopens with the same source=target pairs, and
 * that importing a strings file builds a new document whose sources are the old translations. The
 * test points user.home at a temporary folder and queues every panel answer on System.in in the
 * order the exports read them. It also loads the main menu nib before any document opens. open
 * waits for a document's DOM to be set, and units reduces each trans-unit to a "source=target"
 * string so documents of different types compare as lists.
 */
import static org.junit.Assert.assertEquals;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSDocumentController;
import com.apple.cocoa.foundation.NSRunLoop;
import com.ralritor.cocoa.loc.CocoaStringsFileExporter;
import com.ralritor.cocoa.loc.CocoaStringsFileImporter;
import com.ralritor.cocoa.loc.CocoaXliffExporter;
import com.ralritor.cocoa.loc.WorkGlossaryExporterWithUI;
import com.ralritor.lfe.prefs.UtilityPrefs;
import com.ralritor.loc.xliff.XliffToWGConverter;
import com.ralritor.xml.XMLUtilities;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Behind the gate: export as XLIFF, .strings and work glossary; a new strings file from the original. */
public class GatedExportsTest {
    /**
     * A new temporary folder per test; it holds the home folder, the source file and every
     * exported file.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    // a document imported from PO: its units have no resname
    private static final String XLF = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xliff version=\"1.0\"><?LFE-Import type=\"po\"?>"
            + "<file datatype=\"po\" original=\"a.po\" source-language=\"en\" target-language=\"fr\"><header/><body>"
            + "<trans-unit id=\"1\"><source>Hello</source><target>Bonjour</target></trans-unit>"
            + "<trans-unit id=\"2\"><source>Open \"it\"</source><target>Ouvrez-le</target></trans-unit>"
            + "</body></file></xliff>\n";

    @Test
    public void eachExportOpensAgainWithTheSameUnitsAndTheNewStringsFileStartsFromTheTranslations() throws Exception {
        // Done before the preference below is set, so the run does not start from the real home's
        // settings.
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        UtilityPrefs.userPrefs().setPref("General.AutoUseDefaultLocales", true);
        // Base folder for the panel answers: each queued answer is this path plus a file name.
        String d = tmp.getRoot().getPath();
        File xlf = new File(d, "a.xlf");
        Files.write(xlf.toPath(), XLF.getBytes("UTF-8"));
        // the save and open panels' answers, in turn
        System.setIn(new ByteArrayInputStream((d + "/out.xlf\n" + d + "/out.strings\n" + d + "/out.wg\n"
                + d + "/out.strings\n" + d + "/new.xlf\n").getBytes("UTF-8")));
        NSApplication.loadNibNamed("MainMenu", NSApplication.sharedApplication());
        XliffDocument doc = open(xlf.getPath());

        // These steps must stay in this order, since each reads the next queued line: out.xlf,
        // then out.strings, then out.wg, then out.strings as the file to import and new.xlf as
        // where its document goes.
        CocoaXliffExporter.export(doc.getDocument());
        CocoaStringsFileExporter.export(doc.getDocument());
        // Only the file name comes from a panel here; the glossary itself is converted from the
        // DOM and written by the document.
        String wg = WorkGlossaryExporterWithUI.getNameOfFileExportFile(doc.getDocument());
        doc.writeDocument(XliffToWGConverter.convert(doc.getDocument()), wg);
        CocoaStringsFileImporter.importStringsFile();

        // The reference list, taken from the document after all exports: the two units'
        // source=target pairs.
        List<String> units = units(doc);
        assertEquals("[Hello=Bonjour, Open \"it\"=Ouvrez-le]", units.toString());
        assertEquals(units, units(open(d + "/out.xlf")));
        XliffDocument strings = open(d + "/out.strings");
        // getName() with no package prefix: a .strings file must open as StringsDocument, not as a
        // plain XliffDocument.
        assertEquals("StringsDocument", strings.getClass().getName());
        assertEquals(units, units(strings));
        XliffDocument glossary = open(d + "/out.wg");
        assertEquals("WGDocument", glossary.getClass().getName());
        assertEquals(units, units(glossary));
        // The imported strings file starts from the translations: each old target becomes a source
        // and the new targets are empty, e.g. "Bonjour=" for the unit whose target was Bonjour.
        assertEquals("[Bonjour=, Ouvrez-le=]", units(open(d + "/new.xlf")).toString());
    }

    // Opens the file as a double-click would and lets its reading finish.
    private static XliffDocument open(String path) throws InterruptedException {
        // false: the document is opened without being shown in a window.
        XliffDocument doc = (XliffDocument) NSDocumentController.sharedDocumentController().openDocumentWithContentsOfFile(path, false);
        // Fires due run-loop timers and sleeps 50 ms, at most 200 times (about 10 s), until
        // mDOMDocument is set; if it never is, the unread document is returned and the comparisons
        // that follow fail.
        for (int i = 0; i < 200 && null == doc.mDOMDocument; i++) {
            NSRunLoop.currentRunLoop().fireDueTimers();
            Thread.sleep(50);
        }
        return doc;
    }

    private static List<String> units(XliffDocument doc) {
        List<String> units = new ArrayList<>();
        NodeList list = doc.getDocument().getElementsByTagName("trans-unit");
        for (int i = 0; i < list.getLength(); i++) {
            Element unit = (Element) list.item(i);
            // Each entry is the source text, '=', then the target text, in document order.
            units.add(XMLUtilities.getElementValue(XMLUtilities.getFirstDirectElement(unit, "source", false)) + "="
                    + XMLUtilities.getElementValue(XMLUtilities.getFirstDirectElement(unit, "target", false)));
        }
        return units;
    }
}
