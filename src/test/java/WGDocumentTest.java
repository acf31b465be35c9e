/*
 * Opens a work glossary, fills its one empty tran by typing and saves; the file must be the same
 * text with only that element filled. Also checks that an unparseable glossary is refused with its
 * error listed and that a file missing at read time fails. WG and item build the file in the
 * layout the program writes, so an unchanged save reproduces it exactly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralritor.lfe.ProgramRun;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** An AppleGlot work glossary opens, takes a typed translation and is saved back as one. */
public class WGDocumentTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    // in the form the program writes a glossary
    static final String WG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Proj>\n"
            + "    <ProjName>Sample</ProjName>\n"
            + "    <File>\n        <Filepath>English.lproj/Localizable.strings</Filepath>\n"
            + item("Greeting shown at launch", "hello", "Hello", "Bonjour")
            + "    </File>\n"
            + "    <File>\n        <Filepath>English.lproj/MainMenu.nib.strings</Filepath>\n"
            + item("NSMenuItem (Open)", "81.title", "Open", null)
            + item("NSMenuItem (Quit)", "92.title", "Quit", "Quitter")
            + "    </File>\n</Proj>\n";

    /**
     * Builds one TextItem; a null tran gives a self-closing tran element, the empty translation
     * that Next Empty Translation finds, e.g. the Open item.
     */
    static String item(String description, String position, String base, String tran) {
        return "        <TextItem>\n            <Description>" + description + "</Description>\n"
                + "            <Position>" + position + "</Position>\n            <TranslationSet>\n"
                + "                <base loc=\"en\">" + base + "</base>\n"
                + "                <tran loc=\"fr\" origin=\"\"" + (null == tran ? "/>" : ">" + tran + "</tran>") + "\n"
                + "            </TranslationSet>\n        </TextItem>\n";
    }

    @Test
    public void aGlossaryIsSavedBackWithOnlyTheTypedTranChanged() throws Exception {
        File wg = new File(tmp.newFolder("files"), "App.wg");
        Files.write(wg.toPath(), WG.getBytes("UTF-8"));

        // Next Empty Translation moves to the Open item, the only one built with a null tran.
        String out = ProgramRun.run(tmp.newFolder("home"), ProgramRun.LAUNCH
                + "open " + wg + "\niTranslationWindow makeFirstResponder mTextView\n"
                + "menu Edit/Next Empty Translation\ntype Ouvrir\nmenu File/Save\n");

        assertTrue(out, out.contains("window: App.wg"));
        // The expected text is WG with that one self-closing tran replaced by a filled one, so any
        // other change in layout or content fails.
        assertEquals(out, WG.replace("origin=\"\"/>", "origin=\"\">Ouvrir</tran>"), new String(Files.readAllBytes(wg.toPath()), "UTF-8"));
    }

    @Test
    public void aGlossaryThatDoesNotParseShowsItsErrorsAndIsNotOpened() throws Exception {
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        File wg = tmp.newFile("broken.wg");
        // The File element is never closed, so the text does not parse.
        Files.write(wg.toPath(), "<Proj><File></Proj>".getBytes("UTF-8"));

        // Built directly, without the document controller, so readFromFile can be called and its
        // result checked.
        WGDocument doc = new WGDocument(wg.getPath(), "Work Glossary");

        assertFalse(doc.readFromFile(wg.getPath(), "Work Glossary"));
        // The parse error shows as one row in the document's error window.
        assertEquals(1, doc.mErrorWindow.iErrorTable.numberOfRows());
        assertNull(doc.mDOMDocument);

        // a file gone before it is read: its alert is dismissed
        System.setIn(new ByteArrayInputStream("1\n".getBytes("UTF-8")));
        assertFalse(doc.readFromFile(new File(tmp.getRoot(), "missing.wg").getPath(), "Work Glossary"));
    }
}
