/*
 * Calls runScript directly with an XLIFF DOM and an empty NSDocument for two scripts: one whose
 * engine cannot be loaded, which must return false, and a Groovy script that must return true and
 * change the DOM through the globals.xliff binding.
 */
package com.ralritor.cocoa.scripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.apple.cocoa.application.NSDocument;
import com.ralritor.lfe.ProgramRun;
import com.ralritor.xml.XMLUtilities;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class CocoaScriptRunnerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aScriptWithoutALoadableEngineIsOnlyOpenedAndReportedAsNotRun() throws Exception {
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        Document doc = XMLUtilities.read(ProgramRun.write(tmp.getRoot(), "doc.xlf", "<xliff version=\"1.0\"><file original=\"a\"><body>"
                + "<trans-unit id=\"u1\"><source>One</source></trans-unit></body></file></xliff>").getPath());
        NSDocument nsDoc = new NSDocument();

        // The .py script returns false, reported as not run.
        assertFalse(CocoaScriptRunner.runScript(ProgramRun.write(tmp.getRoot(), "Jython.py", "print 1\n").getPath(), doc, nsDoc));
        // Sets the first unit's first target text to ran through globals.xliff; the next check
        // reads it back, so the change reached the same Document that was passed in.
        assertTrue(CocoaScriptRunner.runScript(ProgramRun.write(tmp.getRoot(), "Mark.groovy", "globals.xliff.items[0].target[0].text = 'ran'\n").getPath(), doc, nsDoc));
        assertEquals("ran", XMLUtilities.getElementValue(XMLUtilities.getFirstNamedElement(doc.getDocumentElement(), "target")));
    }
}
