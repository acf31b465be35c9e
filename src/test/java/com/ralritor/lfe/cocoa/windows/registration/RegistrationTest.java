/*
 * Runs a scripted session that enters a name and a serial, tries purchasing, tries the Merge
 * Dictionaries command and clicks the link menu items. The services the program calls print each
 * call, and the test checks that the serial is refused and that each button reaches its expected
 * destination. It also checks that neither the name nor the serial reaches the preferences plist.
 */
package com.ralritor.lfe.cocoa.windows.registration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralritor.lfe.ProgramRun;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RegistrationTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void everySerialIsRefusedAndTheLinksSayWhereTheyGo() throws Exception {
        File home = tmp.getRoot();
        String out = ProgramRun.run(home, ProgramRun.LAUNCH
                + "menu LocFactory Editor/Register…\n"
                + "iName setStringValue Jane\niSerialNumber setStringValue YES\nokButton performClick\n1\n"
                + "purchaseButton performClick\n"
                + "menu Tools/Merge Dictionaries…\n1\n"
                + "menu Tools/Merge Dictionaries…\n0\n"
                + "menu File/Online Reports\nmenu Help/What is the Whitelist?\nmenu Help/Send Feedback…\n");
        assertTrue(out, out.contains("window: Register LocFactory Editor"));
        assertTrue(out, out.contains("Licence server: check serial for Jane: refused"));
        assertTrue(out, out.contains("Alert: Invalid Serial Number"));
        assertTrue(out, out.contains("Licence server: purchase: not paid"));
        assertTrue(out, out.contains("Alert: Go Pro Today"));
        assertTrue(out, out.contains("Workspace: open URL http://store.eSellerate.net/"));
        assertTrue(out, out.contains("Workspace: open URL http://www.ralritor.com/en/products/locfactoryeditor.html"));
        assertTrue(out, out.contains("Workspace: open URL http://www.vendor.example/Reports"));
        assertTrue(out, out.contains("Help: open anchor whitelist"));
        assertTrue(out, out.contains("AppleScript: tell application \"Mail\""));
        String prefs = new String(Files.readAllBytes(new File(home, "Library/Preferences/com.ralritor.LocFactoryEditor.plist").toPath()), "UTF-8");
        // A refused serial must leave no trace of the entered name or serial in the saved
        // preferences.
        assertFalse(prefs, prefs.contains("Jane"));
        assertFalse(prefs, prefs.contains("YES"));
    }
}
