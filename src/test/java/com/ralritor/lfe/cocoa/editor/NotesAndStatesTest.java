/*
 * Runs the program on a small XLIFF file to check notes, note priorities, target states and using
 * the original text as the translation. The first test saves the document, undoes three steps and
 * saves it under a new name, then redoes them and saves again. It reads the first unit of each
 * saved file with u1. The second test opens two documents with one unit each and checks that an
 * undo in one window does not act on the other.
 */
package com.ralritor.lfe.cocoa.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralritor.lfe.ProgramRun;
import com.ralritor.xml.XMLUtilities;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Notes, priorities, states and the original text as translation, with undo and redo. */
public class NotesAndStatesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void notesAndStatesAreSavedUndoneAndRedone() throws Exception {
        File xlf = new File(tmp.getRoot(), "notes.xlf");
        // u1's source ends in a space, so using it as the translation gives "Hello " and the two
        // spaces in "Hello  |" from u1.
        Files.write(xlf.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xliff version=\"1.0\">\n"
                + "<file original=\"Menus.strings\" source-language=\"en\" target-language=\"fr\" datatype=\"plaintext\"><body>\n"
                + "<trans-unit id=\"u1\"><source>Hello </source><note from=\"me\">old note</note></trans-unit>\n"
                + "<trans-unit id=\"u2\"><source>Close</source></trans-unit>\n</body></file>\n</xliff>\n")
                .getBytes(StandardCharsets.UTF_8));
        File undone = new File(tmp.getRoot(), "undone.xlf");
        File redone = new File(tmp.getRoot(), "redone.xlf");
        // 28 is inside u1's note: the file header, "u1\n", then the note title "me:\t③\t"
        String out = ProgramRun.run(tmp.newFolder("home"), ProgramRun.LAUNCH + "open " + xlf + "\n"
                + "iTranslationWindow makeFirstResponder mTextView\nmTextView setSelectedRange 28 0\n"
                + "menu Edit/Remove Note\nmenu Edit/Add Note\ntype typed note\nmenu Edit/Set Note Priority/2\n"
                + "menu Edit/User Notes/\"Re-visit this item\"\nmenu Edit/Use Original Text as Translation\n"
                + "menu Edit/Mark as Needing Review\nmenu File/Save\n"
                + "menu Edit/Undo\nmenu Edit/Undo\nmenu Edit/Undo\nmenu File/Save As…\n" + undone + "\n"
                + "menu Edit/Redo\nmenu Edit/Redo\nmenu Edit/Redo\nmenu Edit/Mark as Verified Translation\n"
                + "menu File/Save As…\n" + redone + "\nmenu Edit/Undo\nmenu File/Close\n0\n");

        // "Re-visit this item" is added with priority 6 and the typed note keeps priority 2. Use
        // Original Text and Mark as Needing Review give the target "Hello " with state
        // needs-review-translation.
        assertEquals("target needs-review-translation=Hello  | note 2=typed note | note 6=Re-visit this item | ", u1(xlf));
        // After three undos the old note is back without a priority and the target text is empty,
        // while the typed note and the review state stay.
        assertEquals("target needs-review-translation= | note 2=typed note | note =old note | ", u1(undone));
        // Redoing restores the text and notes, and Mark as Verified Translation turns the state
        // into translated.
        assertEquals("target translated=Hello  | note 2=typed note | note 6=Re-visit this item | ", u1(redone));
        // an undo after the save is an unsaved change
        assertTrue(out, out.contains("Alert: Do you want to save the changes you made in the document “redone.xlf”?"));
    }

    @Test
    public void anUndoDoesNotReachAnotherWindowWithNoFocusedUnit() throws Exception {
        String unit = "<xliff version=\"1.0\"><file original=\"Menus.strings\" source-language=\"en\" target-language=\"fr\" "
                + "datatype=\"plaintext\"><body><trans-unit id=\"u1\"><source>Open</source></trans-unit></body></file></xliff>\n";
        File a = ProgramRun.write(tmp.getRoot(), "a.xlf", unit);
        File b = ProgramRun.write(tmp.getRoot(), "b.xlf", unit);
        // rows 6 and 7 are the file and its unit, below the smart folders; clicking the file row
        // again redraws a's text and leaves a's editor with no focused unit
        String out = ProgramRun.run(tmp.newFolder("home"), ProgramRun.LAUNCH + "open " + a + "\niOutlineTable expandRow 6\n"
                + "iOutlineTable clickRow 7\niOutlineTable clickRow 6\nopen " + b + "\niOutlineTable expandRow 6\n"
                + "iOutlineTable clickRow 7\nmenu Edit/Use Original Text as Translation\nmenu Edit/Undo\nmenu File/Close\n");

        // Any "error:" printed would mean the undo reached a's editor, which has no focused unit.
        assertFalse(out, out.contains("error:"));
        // The undo cancels the only change to b, so closing it must not ask to save.
        assertFalse(out, out.contains("Alert: Do you want to save the changes you made in the document “b.xlf”?"));
    }

    // u1's target and notes: state or priority, then the text
    private static String u1(File f) {
        NodeList children = XMLUtilities.read(f.getPath()).getElementsByTagName("trans-unit").item(0).getChildNodes();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < children.getLength(); i++) {
            // Source elements are skipped; each target or note is written as its name, its state
            // (for a target) or priority (for a note), "=", its text, then " | ". Example: "note
            // 2=typed note | ".
            if (children.item(i) instanceof Element && !"source".equals(children.item(i).getNodeName())) {
                Element e = (Element) children.item(i);
                text.append(e.getNodeName()).append(" ").append(e.getAttribute("target".equals(e.getNodeName()) ? "state" : "priority"))
                        .append("=").append(XMLUtilities.getElementValue(e)).append(" | ");
            }
        }
        return text.toString();
    }
}
