/*
 * Runs the program with its bundled scripts and drives them from the Scripts menu: one asks for a
 * word and reports in how many units it appears, one copies sources into empty targets, and one
 * moves the scripts folder to the trash. The checks cover the printed menus, the question and
 * result, the saved document and where the scripts folder ended up.
 */
package com.ralritor.cocoa.scripts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralritor.lfe.ProgramRun;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScriptsMenuTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theBundledScriptsAskAndTellTheUserAndChangeTheOpenDocument() throws Exception {
        File doc = tmp.newFile("menus.xlf");
        // Three units, only u1 with a target; "file" is in the sources of u1 and u2, which gives
        // the count 2 of 3.
        Files.write(doc.toPath(), ("<xliff version=\"1.0\"><file original=\"Menus.strings\" source-language=\"en\""
                + " target-language=\"fr\" datatype=\"plaintext\"><body>"
                + "<trans-unit id=\"u1\"><source>Open file</source><target>Ouvrir</target></trans-unit>"
                + "<trans-unit id=\"u2\"><source>Close file</source></trans-unit>"
                + "<trans-unit id=\"u3\"><source>Quit</source></trans-unit>"
                + "</body></file></xliff>").getBytes(StandardCharsets.UTF_8));

        File home = tmp.newFolder("home");
        // menus prints the menu tree; after Count Units With Word the question is printed, "file"
        // entered as the answer, then the result printed and dismissed.
        String out = ProgramRun.run(home, ProgramRun.LAUNCH + "open " + doc + "\nmenus\n"
                + "menu Scripts/Count Units With Word\nprint iQuestion\niAnswer setStringValue file\nokButton performClick\n"
                + "print iText\nokButton performClick\n"
                + "menu Scripts/Copy Source To Empty Translations\nmenu File/Save\nmenu Scripts/Trash Scripts Folder\n");
        // Two leading spaces: the script is listed as an item indented under its menu.
        assertTrue(out, out.contains("  Copy Source To Empty Translations"));
        assertTrue(out, out.contains("Which word should be counted?"));
        assertTrue(out, out.contains("\"file\" is in 2 of the 3 units of menus.xlf."));
        String saved = new String(Files.readAllBytes(doc.toPath()), StandardCharsets.UTF_8);
        // Ouvrir stays: only empty targets take their source.
        assertTrue(saved, saved.contains("<target>Ouvrir</target>"));
        assertTrue(saved, saved.contains("<target>Close file</target>"));
        assertTrue(saved, saved.contains("<target>Quit</target>"));
        // The folder was moved into the home's .Trash, where the count script's file has
        // underscores in its name.
        assertTrue(new File(home, ".Trash/Scripts/Count_Units_With_Word.groovy").exists());
        assertFalse(new File(home, "Library/Application Support/LocFactory Editor/Scripts").exists());
    }
}
