/*
 * Checks helpers for an AppleGlot setup: finding the localised counterpart of an English.lproj
 * file under a language code or Apple's long language name, refusing an incremental pass for a
 * glossary outside a work glossary folder, and the text of the alert shown when AppleGlot is not
 * found.
 */
package com.ralritor.cocoa.loc.appleglot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppleGlotUtilitiesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theLocalisedFileIsFoundUnderTheCodeOrApplesLanguageName() throws Exception {
        // Only de.lproj and French.lproj exist, so "de" is found by its code, "fr" through the
        // name French, and "ja" by neither.
        File resources = tmp.newFolder("Demo.app", "Contents", "Resources");
        for (String lproj : new String[] { "de", "French" }) {
            new File(resources, lproj + ".lproj").mkdir();
            new File(resources, lproj + ".lproj/Localizable.strings").createNewFile();
        }
        String english = resources + "/English.lproj/Localizable.strings";
        assertEquals(resources + "/de.lproj/Localizable.strings", AppleGlotUtilities.getLocalisedFilePath(english, "de"));
        assertEquals(resources + "/French.lproj/Localizable.strings", AppleGlotUtilities.getLocalisedFilePath(english, "fr"));
        try {
            // No Japanese folder in either form: the lookup throws FileNotFoundException instead
            // of returning a path.
            AppleGlotUtilities.getLocalisedFilePath(english, "ja");
            fail("no Japanese file");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test(expected = NotPartOfAGEnvironmentException.class)
    public void aWorkGlossaryOutsideTheWorkGlossaryFolderGetsNoPass() throws Exception {
        // The glossary path lies straight in the temporary folder, outside any work glossary
        // folder.
        AppleGlotUtilities.performIncrementalPassFor(new File(tmp.getRoot(), "Demo.app.wg").getPath());
    }

    @Test
    public void theAppleGlotNotFoundAlertSaysWhichPathItTried() throws Exception {
        System.setIn(new ByteArrayInputStream(new byte[0])); // the alert gets no answer
        PrintStream out = System.out;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        // The alert's text is read from System.out, captured as UTF-8; the finally block restores
        // System.out even if the alert throws.
        System.setOut(new PrintStream(shown, true, "UTF-8"));
        try {
            AppleGlotAlerts.showAppleGlotNotFoundAlert("/Applications/AppleGlot.app", null);
        } finally {
            System.setOut(out);
        }
        assertTrue(shown.toString("UTF-8"), shown.toString("UTF-8").contains("Couldn't find an appropriate version of AppleGlot. Tried \"/Applications/AppleGlot.app\""));
    }
}
