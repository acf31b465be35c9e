/*
 * Exercises dictionary commands from the Tools and Edit menus in one program run. It converts two
 * PO compendia into a single TMX file and confirms that Merge Dictionaries asks the user to go
 * Pro. It then opens a document whose unit has two alternatives and checks that choosing the
 * second one saves it as the translation.
 */
package com.ralritor.lfe.cocoa.dictionary;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralritor.lfe.ProgramRun;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DictionariesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File po(String name, String entries) throws Exception {
        // Each file begins with the PO header entry, an empty msgid, declaring UTF-8; the entries
        // follow after a blank line.
        return ProgramRun.write(tmp.getRoot(), name, "msgid \"\"\nmsgstr \"Content-Type: text/plain; charset=UTF-8\\n\"\n\n" + entries);
    }

    @Test
    public void twoCompendiaBecomeOneTMXGatedCommandsAskToGoProAndTheSecondAlternativeBecomesTheTranslation() throws Exception {
        // The Save entry is marked fuzzy, and the assertions below require it to be left out of
        // the TMX.
        File a = po("a.po", "msgid \"Open\"\nmsgstr \"Ouvrir\"\n\n#, fuzzy\nmsgid \"Save\"\nmsgstr \"Sauver\"\n");
        File b = po("b.po", "msgid \"Quit\"\nmsgstr \"Quitter\"\n");
        File tmx = new File(tmp.getRoot(), "both.tmx");
        File doc = tmp.newFile("guessed.xlf");
        // Unit 1 has no target, so Next Empty Translation stops on it; its second alt-trans offers
        // Ouvre.
        Files.write(doc.toPath(), ("<xliff version=\"1.0\"><file original=\"a\" datatype=\"plaintext\" source-language=\"en\""
                + " target-language=\"fr\"><body><trans-unit id=\"1\"><source>Open</source>"
                + "<alt-trans><source>Open</source><target xml:lang=\"fr\">Ouvrir</target></alt-trans>"
                + "<alt-trans><source>Open</source><target xml:lang=\"fr\">Ouvre</target></alt-trans>"
                + "</trans-unit></body></file></xliff>").getBytes(StandardCharsets.UTF_8));
        // Two compendia are picked at once, separated by "|"; the conversion then shows a Default
        // Locales window, which okButton accepts. The "-1" answers the Go Pro alert.
        String out = ProgramRun.run(tmp.newFolder("home"), ProgramRun.LAUNCH
                + "menu Tools/Convert PO Compendia to TMX…\n" + a + "|" + b + "\n" + tmx + "\nokButton performClick\n"
                + "menu Tools/Merge Dictionaries…\n-1\n"
                + "open " + doc + "\niTranslationWindow makeFirstResponder mTextView\nmenu Edit/Next Empty Translation\n"
                + "menu Edit/Alternative Translations/Use 2nd Alternative\nmenu File/Save\n");
        assertTrue(out, out.contains("window: Default Locales"));
        assertTrue(out, out.contains("Alert: Go Pro Today"));
        String written = new String(Files.readAllBytes(tmx.toPath()), StandardCharsets.UTF_8);
        assertTrue(written, written.contains("<seg>Ouvrir</seg>") && written.contains("<seg>Quitter</seg>"));
        // The TMX records source and target languages, en and fr, taken from the Default Locales
        // step.
        assertTrue(written, written.contains("xml:lang=\"en\"") && written.contains("xml:lang=\"fr\""));
        assertFalse(written, written.contains("Sauver"));
        String saved = new String(Files.readAllBytes(doc.toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("<target>Ouvre</target>"));
    }
}
