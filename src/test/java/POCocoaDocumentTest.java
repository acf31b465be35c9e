/*
 * Runs the program through ProgramRun with a script of commands, one per line, and checks what it
 * prints and the files it leaves. A PO file is opened, the locale dialog accepted, a translation
 * typed and saved, and compendia are created or applied with the gettext tools. Lines after a menu
 * command that are not commands answer that command's panels and alerts in turn. Tests that need
 * the gettext tools first write a preference plist under a fresh home naming the tools and the
 * command templates.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralritor.lfe.ProgramRun;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A .po opens (locale dialog answered), takes a typed translation, is saved back; a compendium is made. */
public class POCocoaDocumentTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Covers a header with a revision date, a commented and referenced entry, a fuzzy entry, a
     * context entry with an empty msgstr, a plural c-format entry and a multi-line entry; Quit is
     * where Next Empty Translation is expected to land, as the check on the saved file shows.
     */
    static final String PO = "# French translation of demo.\nmsgid \"\"\nmsgstr \"\"\n"
            + "\"PO-Revision-Date: 2020-01-01 10:00+0000\\n\"\n\"Content-Type: text/plain; charset=UTF-8\\n\"\n"
            + "\"Plural-Forms: nplurals=2; plural=(n > 1);\\n\"\n\n"
            + "# Shown in the File menu\n#: src/main.c:10\nmsgid \"Open\"\nmsgstr \"Ouvrir\"\n\n"
            + "#, fuzzy\nmsgid \"Close\"\nmsgstr \"Fermer\"\n\n"
            + "msgctxt \"menu\"\nmsgid \"Quit\"\nmsgstr \"\"\n\n"
            + "# Count of files\n#, c-format\nmsgid \"%d file\"\nmsgid_plural \"%d files\"\nmsgstr[0] \"%d fichier\"\nmsgstr[1] \"%d fichiers\"\n\n"
            + "msgid \"\"\n\"Two\\n\"\n\"lines\"\nmsgstr \"\"\n\"Deux\\n\"\n\"lignes\"\n";

    @Test
    public void aPOFileIsEditedAndSavedAndMadeIntoACompendium() throws Exception {
        File home = tmp.newFolder("home");
        // COMPENDIA and POFILES are placeholders in the template for the output file and the
        // chosen PO files; msgfmt's location is given as well.
        ProgramRun.write(home, "Library/Preferences/com.ralritor.LocFactoryEditor.plist", "<plist version=\"1.0\"><dict>"
                + "<key>Gettext.msgfmt.location</key><string>/usr/bin/msgfmt</string>"
                + "<key>Gettext.createCompendia.template</key><string>/usr/bin/msgcat -o COMPENDIA POFILES</string>"
                + "</dict></plist>");
        File po = ProgramRun.write(tmp.getRoot(), "fr.po", PO);
        // A second PO file, so the compendium check can find an entry from each input.
        File other = ProgramRun.write(tmp.getRoot(), "de.po", "msgid \"\"\nmsgstr \"Content-Type: text/plain; charset=UTF-8\\n\"\n\n"
                + "msgid \"Save\"\nmsgstr \"Enregistrer\"\n");
        File compendium = new File(tmp.getRoot(), "compendium.po");

        // The first Create Compendium picks both files, then answers the save panel with an empty
        // line, which ends it with no alert. The second names compendium.po and answers its alert
        // with 1.
        String out = ProgramRun.run(home, ProgramRun.LAUNCH + "open " + po + "\nokButton performClick\n"
                + "iTranslationWindow makeFirstResponder mTextView\nmenu Edit/Next Empty Translation\ntype Quitter\nmenu File/Save\n"
                + "menu Tools/Create Compendium…\n" + po + "|" + other + "\n\n"
                + "menu Tools/Create Compendium…\n" + po + "|" + other + "\n" + compendium + "\n1\n");

        assertTrue(out, out.contains("window: Default Locales") && out.contains("window: fr.po"));
        String saved = new String(Files.readAllBytes(po.toPath()), StandardCharsets.UTF_8);
        // msgfmt --check exits 0 only if the saved file is still valid PO, header and plural forms
        // included.
        assertEquals(0, new ProcessBuilder("/usr/bin/msgfmt", "--check", "-o", "/dev/null", po.getPath()).start().waitFor());
        // The typed word went into the context entry, and its msgctxt line was kept before the
        // msgid.
        assertTrue(saved, saved.contains("msgctxt \"menu\"\nmsgid \"Quit\"\nmsgstr \"Quitter\"\n"));
        // First and last index equal: the comment before the plural entry was written once, not
        // repeated on save.
        assertEquals(saved, saved.indexOf("# Count of files"), saved.lastIndexOf("# Count of files"));
        // Saving replaced the header's revision date.
        assertFalse(saved, saved.contains("2020-01-01"));
        // Splitting on "Alert: " with limit -1 gives one more part than there are alerts, so 2
        // means exactly one alert was shown.
        assertEquals(out, 2, out.split("Alert: ", -1).length);
        assertTrue(out, out.contains("Alert: Compendia created successfully."));
        String made = new String(Files.readAllBytes(compendium.toPath()), StandardCharsets.UTF_8);
        assertTrue(made, made.contains("msgstr \"Quitter\"") && made.contains("msgstr \"Enregistrer\""));
    }

    @Test
    public void aPOFileWithABareObsoleteMarkerLineOpens() throws Exception {
        // A "#~" line with nothing after it, then an obsolete entry, appended after the last
        // entry.
        File po = ProgramRun.write(tmp.getRoot(), "fr.po", PO + "\n#~\n#~ msgid \"Old\"\n#~ msgstr \"Vieux\"\n");

        // No preferences here; the run only opens the file, accepts the locale dialog and prints
        // the text view.
        String out = ProgramRun.run(tmp.newFolder("home"), ProgramRun.LAUNCH + "open " + po + "\nokButton performClick\nprint mTextView\n");

        assertTrue(out, out.contains("window: fr.po") && out.contains("Ouvrir"));
    }

    @Test
    public void withNoDocumentOpenAMissingMsgcatIsReported() throws Exception {
        File home = tmp.newFolder("home");
        // The template names a msgcat that does not exist, so creating a compendium must fail with
        // an alert naming the tool.
        ProgramRun.write(home, "Library/Preferences/com.ralritor.LocFactoryEditor.plist", "<plist version=\"1.0\"><dict>"
                + "<key>Gettext.createCompendia.template</key><string>/nowhere/msgcat -o COMPENDIA POFILES</string></dict></plist>");
        File po = ProgramRun.write(tmp.getRoot(), "fr.po", PO);

        // No open command: Create Compendium runs with no document open, and the lines answer the
        // PO file, the compendium path and the alert.
        String out = ProgramRun.run(home, ProgramRun.LAUNCH + "menu Tools/Create Compendium…\n" + po + "\n"
                + new File(tmp.getRoot(), "compendium.po") + "\n1\n");

        assertTrue(out, out.contains("Alert: The gettext tool \"msgcat\" could not be found\n"));
    }

    @Test
    public void jumpToPOLineLandsInTheUnitsAnAppliedCompendiumLeft() throws Exception {
        File home = tmp.newFolder("home");
        // The template's placeholders stand for the compendium, the output file and the document's
        // PO file.
        ProgramRun.write(home, "Library/Preferences/com.ralritor.LocFactoryEditor.plist", "<plist version=\"1.0\"><dict>"
                + "<key>Gettext.msgfmt.location</key><string>/usr/bin/msgfmt</string><key>Gettext.Apply.Compendia.template</key>"
                + "<string>/usr/bin/msgmerge -C COMPENDIA -o OUTPUTPOFILE /dev/null POFILE</string></dict></plist>");
        File po = ProgramRun.write(tmp.getRoot(), "fr.po", PO);
        // The compendium holds only the Quit entry, with the same context, translated as Quitter.
        File compendium = ProgramRun.write(tmp.getRoot(), "compendium.po", "msgid \"\"\nmsgstr \"Content-Type: text/plain; charset=UTF-8\\n\"\n\n"
                + "msgctxt \"menu\"\nmsgid \"Quit\"\nmsgstr \"Quitter\"\n");

        // After applying, Jump to PO Line is given 14 and the text view printed; the check expects
        // Quitter, which only the compendium supplied.
        String out = ProgramRun.run(home, ProgramRun.LAUNCH + "open " + po + "\nokButton performClick\n"
                + "menu Tools/Apply Compendium…\n" + compendium + "\n1\n"
                + "menu Edit/Jump to PO Line…\niLineNumber setStringValue 14\nokButton performClick\nprint mTextView\n");

        assertTrue(out, out.contains("Quitter"));
    }
}
