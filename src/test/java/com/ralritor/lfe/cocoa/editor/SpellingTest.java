/*
 * Drives the whole program through a scripted session and checks how spelling works in the
 * translation text view. The test writes a one-unit XLIFF file that has no target and launches the
 * program with a fresh home folder. In the session it types a misspelt translation and opens the
 * spelling panel twice: the first time it ignores the word, the second time it picks the first
 * guess and changes the word. It then saves and switches continuous checking off. The assertions
 * check the printed panel lines, the saved target, the last printed value and the stored
 * preference.
 */
package com.ralritor.lfe.cocoa.editor;

import static org.junit.Assert.assertTrue;

import com.ralritor.lfe.ProgramRun;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The misspelt first word of a translation found in French, ignored, then changed; continuous checking off. */
public class SpellingTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theMisspeltWordIsFoundWithItsGuessesIgnoredAndChanged() throws Exception {
        File xlf = tmp.newFile("sun.xlf");
        Files.write(xlf.toPath(), ("<xliff version=\"1.0\"><file original=\"a.strings\" source-language=\"en\" target-language=\"fr\" "
                + "datatype=\"plaintext\"><body><trans-unit id=\"u1\"><source>Sun shines</source></trans-unit></body></file></xliff>").getBytes("UTF-8"));
        File home = tmp.newFolder("home");

        // The last script command prints the text view's continuous-checking flag, so that flag's
        // value ends the output.
        String out = ProgramRun.run(home, ProgramRun.LAUNCH + "open " + xlf + "\niTranslationWindow makeFirstResponder mTextView\n"
                + "menu Edit/Next Empty Translation\ntype Sooleil brille\nmenu Edit/Spelling/Spelling…\niIgnoreButton performClick\n"
                + "menu Edit/Spelling/Spelling…\niGuesses clickRow 0\niChangeButton performClick\nmenu File/Save\n"
                + "window 1\nmenu Edit/Spelling/Check Spelling As You Type\nmTextView isContinuousSpellCheckingEnabled\n");

        // The panel opens on Sooleil with its single guess, and Ignore leaves no misspelled word.
        // The second Spelling… command finds Sooleil again, which is what lets row 0 of the
        // guesses be clicked and changed.
        assertTrue(out, out.contains("window: Spelling\nSpelling: Sooleil, guesses: Soleil\nSpelling: no misspelled word found\n"
                + "Spelling: Sooleil, guesses: Soleil\n"));
        String saved = new String(Files.readAllBytes(xlf.toPath()), "UTF-8");
        assertTrue(saved, saved.contains("<target>Soleil brille</target>"));
        // The menu toggle has already run, so the printed flag must be false.
        assertTrue(out, out.endsWith("\nfalse\n"));
        String prefs = new String(Files.readAllBytes(new File(home, "Library/Preferences/com.ralritor.LocFactoryEditor.plist").toPath()), "UTF-8");
        // The toggle also persists into the plist under the temporary home, stored as a string
        // element and not a boolean one.
        assertTrue(prefs, prefs.contains("<key>Editor.ContinuousSpellChecking</key>\n\t<string>false</string>"));
    }
}
