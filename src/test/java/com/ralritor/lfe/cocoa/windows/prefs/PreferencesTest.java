/*
 * Runs the program twice against the same home folder. The first session edits a predefined note,
 * the msgfmt location, the default target locale and a text colour, saves them, and the test then
 * checks the plist. The second session starts by clicking iFirstPanelFinishButton and checks that
 * the saved values came back. It then cancels a change, reopens the window through the notes menu,
 * and resets to the defaults before saving.
 */
package com.ralritor.lfe.cocoa.windows.prefs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralritor.lfe.ProgramRun;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PreferencesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savedPreferencesLastAcrossARestartCancelDropsAChangeAndResetBringsBackTheDefaults() throws Exception {
        File home = tmp.getRoot();
        String out = ProgramRun.run(home, ProgramRun.LAUNCH
                + "menu LocFactory Editor/Preferences…\n"
                + "prefNotes.iNotesTable setObjectValueAt Proofread 0 noteColumn\n"
                + "prefGettext.iLocation setStringValue /usr/bin/msgfmt\n"
                + "prefGeneral.iTargetLocale setStringValue de\n"
                + "prefTextStyle.iTextSectionPopup selectItemAtIndex 5\nprefTextStyle.iTextSectionPopup performClick\n"
                + "prefTextStyle.iTextColour performClick\n1 0 0 1\n"
                + "saveButton performClick\n"
                + "menus\n");
        assertTrue(out, out.contains("window: Preferences"));
        assertTrue(out, out.contains("\"Proofread\""));
        String prefs = preferences(home);
        assertTrue(prefs, prefs.contains("<string>/usr/bin/msgfmt</string>"));
        assertTrue(prefs, prefs.contains("<key>General.DefaultTargetLocale</key>\n\t<string>de</string>"));

        // Cancel must drop the /tmp/other location, so reopening through Edit Predefined Notes
        // still shows /usr/bin/msgfmt; reset then brings back the default location and the default
        // note text, which save writes out.
        out = ProgramRun.run(home, "iFirstPanelFinishButton performClick\n\n"
                + "menu LocFactory Editor/Preferences…\n"
                + "print prefGettext.iLocation\n"
                + "prefTextStyle.iTextSectionPopup selectItemAtIndex 5\nprefTextStyle.iTextSectionPopup performClick\n"
                + "prefTextStyle.iTextColour color\n"
                + "prefGettext.iLocation setStringValue /tmp/other\n"
                + "cancelButton performClick\n"
                + "menu LocFactory Editor/Edit Predefined Notes…\n"
                + "print prefGettext.iLocation\n"
                + "print prefNotes.iNotesTable\n"
                + "resetButton performClick\n"
                + "saveButton performClick\n");
        assertTrue(out, out.contains("window: Preferences\n/usr/bin/msgfmt\nNSDeviceRGBColorSpace 1.0 0.0 0.0 1.0\n"));
        assertTrue(out, out.contains("window: Preferences\n/usr/bin/msgfmt\n0: 1 | Proofread"));
        prefs = preferences(home);
        assertFalse(prefs, prefs.contains("/tmp/other"));
        assertTrue(prefs, prefs.contains("<string>/sw/bin/msgfmt</string>"));
        assertTrue(prefs, prefs.contains("<string>Re-visit this item</string>"));
    }

    private static String preferences(File home) throws Exception {
        // Takes the first file listed in Library/Preferences, which relies on the fresh home
        // holding only the program's plist there.
        File[] files = new File(home, "Library/Preferences").listFiles();
        return new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
    }
}
