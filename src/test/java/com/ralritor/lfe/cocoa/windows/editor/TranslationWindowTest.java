/*
 * Runs the full program as a scripted session and checks both its printed output and the files it
 * saves. The shared XLF sample, which other tests in the package reuse, holds two files:
 * Menus.strings, with a group of two units plus one loose unit, and Alerts.strings, with two
 * units. One test types three translations and saves, then opens a malformed file, a version 1.1
 * file and a missing file and checks how each is reported. The other closes a window, changes a
 * text style, reopens the file and checks that the closed controller does not render.
 */
package com.ralritor.lfe.cocoa.windows.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralritor.lfe.ProgramRun;
import com.ralritor.xml.XMLUtilities;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Open an XLIFF file, browse it, type translations, move on, save; errors and versions. */
public class TranslationWindowTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * No unit has a target, so every unit starts untranslated; the group's resname gives the
     * outline a File Menu row between the file and its first two units.
     */
    static final String XLF = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xliff version=\"1.0\">\n"
            + "<file original=\"Menus.strings\" source-language=\"en\" target-language=\"fr\" datatype=\"plaintext\"><body>\n"
            + "<group id=\"g1\" resname=\"File Menu\"><trans-unit id=\"u1\"><source>Open</source></trans-unit>"
            + "<trans-unit id=\"u2\"><source>Close</source></trans-unit></group>\n"
            + "<trans-unit id=\"u3\"><source>Quit</source></trans-unit></body></file>\n"
            + "<file original=\"Alerts.strings\" source-language=\"en\" target-language=\"fr\" datatype=\"plaintext\"><body>\n"
            + "<trans-unit id=\"a1\"><source>Cancel</source></trans-unit>"
            + "<trans-unit id=\"a2\"><source>Save changes?</source></trans-unit></body></file>\n</xliff>\n";

    @Test
    public void typedTranslationsAreSavedAndBadFilesAreReported() throws Exception {
        File xlf = ProgramRun.write(tmp.getRoot(), "two.xlf", XLF);
        File bad = ProgramRun.write(tmp.getRoot(), "bad.xlf", "<xliff version=\"1.0\"><file original=\"a\"><body>\n<trans-unit id=\"1\">\n</body></file></xliff>");
        File v11 = ProgramRun.write(tmp.getRoot(), "v11.xlf", XLF.replace("version=\"1.0\">", "version=\"1.1\">"));
        // the outline lists the smart folders, then the files: a first look finds the first file's row
        String look = ProgramRun.run(tmp.newFolder("home"), ProgramRun.LAUNCH + "open " + xlf + "\nprint iOutlineTable\n");
        // The row index m depends on how many rows come before the files, so a first run reads it
        // rather than fixing it, and every later row number is computed from it.
        Matcher menus = Pattern.compile("(\\d+): Menus.strings").matcher(look);
        assertTrue(look, menus.find());
        int m = Integer.parseInt(menus.group(1));

        // After both expansions the rows run m Menus.strings, m+1 File Menu, m+2 u1, m+3 u2, m+4
        // u3, m+5 Alerts.strings, m+6 a1, as the assertion below spells out. Clicking m+2 selects
        // u1, return moves on to u2, and clicking m+6 selects a1. The ! typed after Save is not
        // kept, because Close is answered with 0, which is why the saved file holds Annuler. The
        // later answers are 0 to the version 1.1 warning and 1 for the missing file.
        String out = ProgramRun.run(tmp.newFolder("home2"), ProgramRun.LAUNCH
                + "open " + xlf + "\niOutlineTable expandRow " + (m + 1) + "\niOutlineTable expandRow " + m + "\nprint iOutlineTable\n"
                + "iOutlineTable clickRow " + (m + 2) + "\niTranslationWindow makeFirstResponder mTextView\n"
                + "type Ouvrir\nkey return\ntype Fermer\nmenu Edit/Next File\niOutlineTable clickRow " + (m + 6) + "\ntype Annuler\n"
                + "menu File/Save\ntype !\nmenu File/Close\n0\n"
                + "open " + bad + "\nprint iErrorTable\nopen " + v11 + "\n0\nopen " + new File(tmp.getRoot(), "gone.xlf") + "\n1\n");

        assertTrue(out, out.contains("window: two.xlf"));
        assertTrue(out, out.contains(m + ": Menus.strings\n3 Localizable Items\n" + (m + 1) + ":   File Menu\n2 Localizable Items\n"
                + (m + 2) + ":     u1\n\"Open\"\n" + (m + 3) + ":     u2\n\"Close\"\n" + (m + 4) + ":   u3\n\"Quit\"\n"
                + (m + 5) + ": Alerts.strings\n2 Localizable Items\n" + (m + 6) + ":   a1\n\"Cancel\"\n"));
        assertTrue(out, out.contains("Alert: Do you want to save the changes you made in the document “two.xlf”?"));
        assertTrue(out, out.contains("window: Errors"));
        assertTrue(out, out.contains("0: The element type \"trans-unit\" must be terminated by the matching end-tag"));
        assertTrue(out, out.contains("\"" + bad + "\" | 3 | "));
        assertTrue(out, out.contains("uses Xliff Version 1.1 which is currently not directly supported"));
        // After answering 0 to the version 1.1 warning, no window opens for that file.
        assertFalse(out, out.contains("window: v11.xlf"));
        assertTrue(out, out.contains("Alert: The document “gone.xlf” could not be opened."));

        Document saved = XMLUtilities.read(xlf.getPath());
        NodeList targets = saved.getElementsByTagName("target");
        StringBuilder typed = new StringBuilder();
        // getElementsByTagName returns a live list, so walking it backwards lets each target be
        // removed without shifting the items still to be visited; insert(0, …) keeps the collected
        // text in document order.
        for (int i = targets.getLength() - 1; i >= 0; i--) {
            Element target = (Element) targets.item(i);
            typed.insert(0, ((Element) target.getParentNode()).getAttribute("id") + "=" + XMLUtilities.getElementValue(target) + " ");
            target.getParentNode().removeChild(target);
        }
        assertEquals("u1=Ouvrir u2=Fermer a1=Annuler ", typed.toString());
        // Once the three targets are stripped, the saved document must match the original sample,
        // so saving changes nothing else.
        assertTrue(XMLUtilities.compare(XMLUtilities.read(ProgramRun.write(tmp.getRoot(), "orig.xlf", XLF).getPath()).getDocumentElement(),
                saved.getDocumentElement(), System.err));
    }

    @Test
    public void aClosedWindowIsNotRedrawnWhenTheTextStylesChange() throws Exception {
        File xlf = ProgramRun.write(tmp.getRoot(), "two.xlf", XLF);
        File home = tmp.newFolder("home");
        String out = ProgramRun.run(home, ProgramRun.LAUNCH + "open " + xlf + "\nmenu File/Close\n"
                + "menu LocFactory Editor/Preferences…\nprefTextStyle.iTextSectionPopup selectItemAtIndex 5\n"
                + "prefTextStyle.iTextSectionPopup performClick\nprefTextStyle.iTextColour performClick\n1 0 0 1\n"
                + "saveButton performClick\nopen " + xlf + "\n");

        // split with -1 keeps trailing empty parts, so the number of pieces minus one counts the
        // marker; 2 means a window opened both before and after the style change.
        assertEquals(out, 2, out.split("window: two.xlf\n", -1).length - 1);
        // the closed window's controller no longer renders into its freed text view
        String err = new String(Files.readAllBytes(new File(home, "stderr.txt").toPath()), StandardCharsets.UTF_8);
        // A stack trace through displayRenderedText written to the program's stderr file would
        // name that method.
        assertFalse(err, err.contains("TranslationWindowController.displayRenderedText"));
    }
}
