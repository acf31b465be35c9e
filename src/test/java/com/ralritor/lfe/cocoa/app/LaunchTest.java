/*
 * Starts the program twice against one home folder to check that agreeing to the licence is
 * remembered and that the menus are prepared after launch. A separate run checks that declining
 * the licence quits before the welcome window or the menus appear.
 */
package com.ralritor.lfe.cocoa.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralritor.lfe.ProgramRun;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LaunchTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void firstLaunchAsksForTheLicenceThenPreparesTheMenusAndRemembersTheAgreement() throws Exception {
        // The second run reuses this home, which is where the agreement from the first run must
        // have been stored.
        File home = tmp.getRoot();
        String out = ProgramRun.run(home, ProgramRun.LAUNCH + "menus\n");
        assertTrue(out, out.contains("window: License Agreement"));
        assertTrue(out, out.contains("window: Welcome to LocFactory Editor"));
        // The "menus" command prints each item as its title, its tag in brackets, and "(disabled)"
        // when it cannot be chosen.
        assertTrue(out, out.contains("Use Most Recent Dictionary [3201] (disabled)"));
        assertFalse(out, out.contains("[2110]"));

        // No licence step in the script: only the welcome panel is finished and its open panel
        // cancelled.
        String second = ProgramRun.run(home, "iFirstPanelFinishButton performClick\n\n");
        assertFalse(second, second.contains("License Agreement"));
    }

    @Test
    public void decliningTheLicenceQuits() throws Exception {
        String out = ProgramRun.run(tmp.getRoot(), "declineButton performClick\nmenus\n");
        assertFalse(out, out.contains("Welcome"));
        // The "menus" command comes after the decline; if the program had quit, the File menu is
        // never printed.
        assertFalse(out, out.contains("File [2000]"));
    }
}
