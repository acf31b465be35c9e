/*
 * Drives AppleGlot passes on an opened work glossary within this JVM and checks how they end. Each
 * test points user.home at a temporary folder, sets the AppleGlot.Location preference and loads
 * the MainMenu nib. It then opens the .wg file as a document and starts a pass through AppDelegate
 * or AGFinalPassSheetController. A pass ends by closing the document and opening the glossary
 * again, so reopened pumps the run loop until a new document object is registered for the same
 * path. The tests then check the command log the tool wrote, the output the app wrote on launch,
 * or the alert printed on standard output.
 */
package com.ralritor.lfe.cocoa.app;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSDocument;
import com.apple.cocoa.application.NSDocumentController;
import com.apple.cocoa.foundation.NSRunLoop;
import com.ralritor.lfe.prefs.UtilityPrefs;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Behind the gate: the passes and the run, with the stand-in AppleGlot and application from stubs/. */
public class AppleGlotPassTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A work glossary for Demo.app with a single text item, whose English base "Hello" carries a
     * French translation "Bonjour"; the tests write it under env/_WorkGlossary/Demo.app.wg.
     */
    private static final String WG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Proj><ProjName>Demo</ProjName><File>"
            + "<Filepath>Demo.app/Contents/Resources/English.lproj/Localizable.strings</Filepath>"
            + "<TextItem><Description>greeting</Description><Position>greeting</Position><TranslationSet>"
            + "<base loc=\"en\" origin=\"AppleGlot\">Hello</base><tran loc=\"fr\" origin=\"AppleGlot\">Bonjour</tran>"
            + "</TranslationSet></TextItem></File></Proj>\n";

    @Test
    public void passesRunAppleGlotAndReopenTheWorkGlossaryThenTheLocalisedAppRuns() throws Exception {
        System.setIn(new ByteArrayInputStream(new byte[0])); // an alert gets no answer
        // Preferences and other per-user files then land in the temporary folder, so tests start
        // from a fresh state and don't share it.
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        File env = tmp.newFolder("env");
        // The pass works on the env folder's layout: _NewBase holds the app being localised,
        // _WorkGlossary the glossary, and the pass writes _Logs and _NewLoc.
        File exe = new File(env, "_NewBase/Demo.app/Contents/MacOS/Demo");
        exe.getParentFile().mkdirs();
        // COPY_ATTRIBUTES keeps the execute permission, so the copied file can still be launched
        // from _NewBase.
        Files.copy(new File("stubs/StandInApp").toPath(), exe.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        File wg = new File(env, "_WorkGlossary/Demo.app.wg");
        wg.getParentFile().mkdirs();
        Files.write(wg.toPath(), WG.getBytes("UTF-8"));
        UtilityPrefs.userPrefs().setPref("AppleGlot.Location", new File("stubs/AppleGlot.app").getAbsolutePath());
        NSApplication.loadNibNamed("MainMenu", NSApplication.sharedApplication());

        NSDocument doc = NSDocumentController.sharedDocumentController().openDocumentWithContentsOfFile(wg.getPath(), true);
        // Each pass closes the document it ran on, so the next pass must be given the reopened
        // document rather than the old one.
        AppDelegate.sharedInstance().handlePerformIncrementalPass(doc, doc.fileName());
        doc = reopened(doc);
        AppDelegate.sharedInstance().handlePerformFinalPass(doc, doc.fileName());
        doc = reopened(doc);
        AppDelegate.sharedInstance().handlePerformIncrementalPassAndRun(doc, doc.fileName(), "fr");
        reopened(doc);

        String log = new String(Files.readAllBytes(new File(env, "_Logs/AppleGlot.log").toPath()), "UTF-8");
        String envPath = env.getAbsolutePath();
        // The log must hold exactly three invocations, in the order the passes ran: update,
        // finalize, update, each with -d and the env folder.
        assertTrue(log, log.equals("AppleGlot: -d " + envPath + " update\nAppleGlot: -d " + envPath + " finalize\nAppleGlot: -d " + envPath + " update\n"));
        File launched = new File(env, "_NewLoc/Demo.app/Contents/MacOS/Demo.log");
        // The localised app is launched asynchronously, so this waits up to 100 × 50 ms, five
        // seconds, for its log to appear.
        for (int i = 0; i < 100 && !launched.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(new String(Files.readAllBytes(launched.toPath()), "UTF-8").startsWith("Demo started with -AppleLanguages (fr)"));
    }

    @Test
    public void aPassThatWritesMuchOnBothOutputsStillEnds() throws Exception {
        System.setIn(new ByteArrayInputStream(new byte[0]));
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        File tool = new File(tmp.getRoot(), "AppleGlot.app/Contents/Resources/appleglot");
        tool.getParentFile().mkdirs();
        // The tool prints 300000 bytes on standard output and then 300000 on standard error; the
        // test passes only if reopened still sees the pass end and the glossary reopen within its
        // wait.
        Files.write(tool.toPath(), "#!/bin/sh\nyes out | head -c 300000\nyes err | head -c 300000 >&2\n".getBytes("UTF-8"));
        tool.setExecutable(true);
        UtilityPrefs.userPrefs().setPref("AppleGlot.Location", new File(tmp.getRoot(), "AppleGlot.app").getPath());
        File wg = new File(tmp.newFolder("env", "_WorkGlossary"), "Demo.app.wg");
        Files.write(wg.toPath(), WG.getBytes("UTF-8"));
        NSApplication.loadNibNamed("MainMenu", NSApplication.sharedApplication());

        NSDocument doc = NSDocumentController.sharedDocumentController().openDocumentWithContentsOfFile(wg.getPath(), true);
        AGFinalPassSheetController.runPassAndshowSheet(doc.windowForSheet(), doc, doc.fileName());
        reopened(doc);
    }

    @Test
    public void aPassThatCannotBeStartedIsReported() throws Exception {
        System.setIn(new ByteArrayInputStream(new byte[0]));
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        UtilityPrefs.userPrefs().setPref("AppleGlot.Location", tmp.newFolder("AppleGlot.app").getPath()); // no command-line tool inside
        File wg = new File(tmp.newFolder("env", "_WorkGlossary"), "Demo.app.wg");
        Files.write(wg.toPath(), WG.getBytes("UTF-8"));
        NSApplication.loadNibNamed("MainMenu", NSApplication.sharedApplication());
        NSDocument doc = NSDocumentController.sharedDocumentController().openDocumentWithContentsOfFile(wg.getPath(), true);

        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // The alert is printed rather than shown, so standard output is captured here; the finally
        // block restores it even if the pass call throws.
        System.setOut(new PrintStream(seen, true, "UTF-8"));
        try {
            AGFinalPassSheetController.runPassAndshowSheet(doc.windowForSheet(), doc, doc.fileName());
        } finally {
            System.setOut(out);
        }
        String said = seen.toString("UTF-8");
        assertTrue(said, said.contains("Alert: The AppleGlot pass could not be started."));
    }

    // Lets the progress sheet's timer run until the pass has ended and the work glossary is open again.
    private static NSDocument reopened(NSDocument doc) throws InterruptedException {
        String path = doc.fileName();
        // Up to 200 turns of 50 ms, ten seconds in all. Timers are fired on this thread because
        // nothing else runs this thread's run loop, and the loop stops as soon as the registered
        // document for the path is no longer the same object.
        for (int i = 0; i < 200 && doc == NSDocumentController.sharedDocumentController().documentForFileName(path); i++) {
            NSRunLoop.currentRunLoop().fireDueTimers();
            Thread.sleep(50);
        }
        NSDocument again = NSDocumentController.sharedDocumentController().documentForFileName(path);
        // Fails if the pass never closed the document, or if no document is open for the path
        // again.
        assertNotSame(doc, again);
        return again;
    }
}
