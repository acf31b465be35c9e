/*
 * Checks smart folders, which group a document's translation units by a test on their source and
 * target text. The first test runs the program with scripted smart folders turned on in the
 * preferences, and prints the outline before and after edits and for a PO document. It also checks
 * that the three bundled definitions are copied into the user's Smart Folders folder. The other
 * two tests call SmartFolderFactory and MissingPlaceholderSmartFolder directly on a parsed
 * document.
 */
package com.ralritor.lfe.cocoa.document.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralritor.lfe.ProgramRun;
import com.ralritor.xml.XMLUtilities;
import java.io.File;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The built-in smart folders and the bundled XML, regex and Groovy ones, following edits. */
public class SmartFoldersTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each unit is built to fall into one folder: u1 and u7 untranslated, "Window" kept in u2, the
     * leading space of u3 dropped, the placeholders of u4 dropped, "..." in u5, and a double space
     * in u6.
     */
    static final String XLF = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xliff version=\"1.0\">\n"
            + "<file original=\"Menus.strings\" source-language=\"en\" target-language=\"fr\" datatype=\"plaintext\"><body>\n"
            + "<trans-unit id=\"u1\"><source>Open File</source></trans-unit>\n"
            + "<trans-unit id=\"u2\"><source>Close Window</source><target>Fermer Window</target></trans-unit>\n"
            + "<trans-unit id=\"u3\"><source> Quit</source><target>Quitter</target></trans-unit>\n"
            + "<trans-unit id=\"u4\"><source>Save {1} as %d</source><target>Enregistrer</target></trans-unit>\n"
            + "<trans-unit id=\"u5\"><source>Print</source><target>Imprimer...</target></trans-unit>\n"
            + "<trans-unit id=\"u6\"><source>Find</source><target>Chercher  ici</target></trans-unit>\n"
            + "<trans-unit id=\"u7\"><source>Help</source></trans-unit>\n"
            + "</body></file>\n</xliff>\n";

    /**
     * p1's needs-review-translation state is what puts it in the Needs To Be Reviewed folder,
     * which only the PO document's outline shows.
     */
    static final String PO_XLF = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xliff version=\"1.0\">\n"
            + "<file original=\"a.po\" source-language=\"en\" target-language=\"fr\" datatype=\"po\"><body>\n"
            + "<trans-unit id=\"p1\"><source>Hello</source><target state=\"needs-review-translation\">Bonjour</target></trans-unit>\n"
            + "<trans-unit id=\"p2\"><source>Bye</source><target>Au revoir</target></trans-unit>\n"
            + "</body></file>\n</xliff>\n";

    @Test
    public void eachFolderHoldsItsUnitsAndTheCountsFollowEdits() throws Exception {
        File home = tmp.newFolder("home");
        // The preferences plist lives under the temporary home, so UseScriptedSmartFolders is on
        // only for this run.
        ProgramRun.write(home, "Library/Preferences/com.ralritor.LocFactoryEditor.plist", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>"
                + "<key>UseScriptedSmartFolders</key><string>true</string></dict></plist>\n");
        File xlf = ProgramRun.write(tmp.getRoot(), "menus.xlf", XLF);
        File po = ProgramRun.write(tmp.getRoot(), "a.xlf", PO_XLF);
        // Per the printed outline, row 5 is the Three Dots folder and row 7 the Menus.strings
        // file. Row 8, once row 7 is expanded, is its first unit, u1, into which "Ouvrir" is
        // typed.
        String out = ProgramRun.run(home, ProgramRun.LAUNCH
                + "open " + xlf + "\nprint iOutlineTable\niOutlineTable clickRow 5\nprint mTextView\n"
                + "iOutlineTable expandRow 7\niOutlineTable clickRow 8\niTranslationWindow makeFirstResponder mTextView\n"
                + "type Ouvrir\nkey return\nprint iOutlineTable\nmenu Edit/Remove All Translations\nprint iOutlineTable\n"
                + "open " + po + "\nprint iOutlineTable\n");

        assertTrue(out, out.contains("0: \uFFFCUntranslated 2 Items\n1: \uFFFCUntranslated Words One Item\n"
                + "2: \uFFFCMissing Whitespace One Item\n3: \uFFFCMissing PlaceHolders One Item\n4: \uFFFCLong Translations 2 Items\n"
                + "5: \uFFFCThree Dots Instead of Ellipsis One Item\n6: \uFFFCDouble Spaces One Item\n7: Menus.strings\n"));
        assertTrue(out, out.contains("u5\nOriginal:\t\u23180\tPrint\nFrench:\t\tImprimer...\n\n\n"));
        // After the typed translation only u7 is still untranslated, so that folder drops from 2
        // items to one.
        assertTrue(out, out.contains("0: \uFFFCUntranslated One Item\n1: \uFFFCUntranslated Words One Item\n"));
        // Removing all translations leaves all seven units untranslated and empties every folder
        // that compares against a target.
        assertTrue(out, out.contains("0: \uFFFCUntranslated 7 Items\n1: \uFFFCUntranslated Words No Items\n"
                + "2: \uFFFCMissing Whitespace No Items\n3: \uFFFCMissing PlaceHolders No Items\n4: \uFFFCLong Translations No Items\n"));
        assertTrue(out, out.contains("7: \uFFFCNeeds To Be Reviewed One Item\n8: a.po\n"));
        String[] copied = new File(home, "Library/Application Support/LocFactory Editor/Smart Folders").list();
        Arrays.sort(copied);
        assertEquals("[Double Spaces.find-regex, LongTranslations.groovy, Three Dots.xml]", Arrays.toString(copied));
    }

    @Test
    public void anXmlDefinitionWithoutDoctypesAppliesToEveryDocumentAndABrokenOneIsLeftOut() throws Exception {
        File broken = ProgramRun.write(tmp.getRoot(), "broken.xml", "<smart-folder name=\"Broken\" type=\"regex\"/>");
        File dots = ProgramRun.write(tmp.getRoot(), "dots.xml", "<smart-folder name=\"Dots\" type=\"regex\"><option type=\"regex\">\\.\\.\\.</option></smart-folder>");
        // broken.xml has no option element and is expected to register nothing; dots.xml names no
        // doctypes, so it applies to the plaintext document below.
        SmartFolderFactory.registerXMLSmartFolders(Arrays.asList(broken.getPath(), dots.getPath()));

        // Only Dots is found, which shows that the broken definition was dropped. Its one item is
        // u5, whose target "Imprimer..." is the only text in XLF with three literal dots.
        List folders = SmartFolderFactory.getSmartFoldersForDocType("plaintext", XMLUtilities.parse(new StringReader(XLF), null));
        assertEquals(1, folders.size());
        GenericSmartFolder folder = (GenericSmartFolder) folders.get(0);
        assertEquals("Dots", folder.getName());
        assertEquals(1, folder.numberOfLocalisableItems());
    }

    @Test
    public void aTranslationThatDropsTheZeroPlaceholderIsMissingAPlaceholder() throws Exception {
        // With the source of u4 changed to "Save {0}", its target "Enregistrer" lacks {0}; the
        // count of 1 shows a placeholder numbered zero is still detected.
        MissingPlaceholderSmartFolder folder = new MissingPlaceholderSmartFolder(
                XMLUtilities.parse(new StringReader(XLF.replace("Save {1} as %d", "Save {0}")), null));
        assertEquals(1, folder.numberOfLocalisableItems());
    }
}
