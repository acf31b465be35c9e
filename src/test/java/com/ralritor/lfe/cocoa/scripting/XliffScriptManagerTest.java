/*
 * Feeds XliffScriptManager three script commands, each built by ProgramRun.scriptCommand from
 * argument values paired with keys. Every command runs against the same minimal XLIFF DOM and file
 * path, and each one must end with script error 6. The first command has no Script argument. The
 * second passes a script together with a Params value given as an NSArray. The third passes a
 * stylesheet containing an unknown XSL instruction, and its error text must name that instruction.
 */
package com.ralritor.lfe.cocoa.scripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSScriptCommand;
import com.ralritor.lfe.ProgramRun;
import com.ralritor.xml.XMLUtilities;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class XliffScriptManagerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void commandsThatCannotRunAreAnsweredWithError6() throws Exception {
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        File xlf = tmp.newFile("a.xlf");
        // The XLIFF is only a bare root element; the commands need nothing more than a DOM and a
        // path.
        Files.write(xlf.toPath(), "<xliff version=\"1.0\"/>".getBytes(StandardCharsets.UTF_8));
        File broken = tmp.newFile("broken.xsl");
        // xsl:nonsense is not an XSLT instruction, so this stylesheet cannot be compiled.
        Files.write(broken.toPath(), "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:nonsense/></xsl:stylesheet>"
                .getBytes(StandardCharsets.UTF_8));
        Document dom = XMLUtilities.read(xlf.getPath());

        // Only an Output argument is given, with no Script key.
        NSScriptCommand noScript = ProgramRun.scriptCommand(new Object[] { "out.xml" }, new Object[] { "Output" });
        XliffScriptManager.sharedInstance().handleASCmdProcessWithScript(noScript, dom, xlf.getPath());
        assertEquals(6, noScript.scriptErrorNumber());
        assertEquals("A valid XSL Script file must be specified", noScript.scriptErrorString());

        // Params is given as an NSArray holding one string, together with a valid script path.
        NSScriptCommand oddParams = ProgramRun.scriptCommand(new Object[] { broken.getPath(), new NSArray("name") }, new Object[] { "Script", "Params" });
        XliffScriptManager.sharedInstance().handleASCmdProcessWithScript(oddParams, dom, xlf.getPath());
        assertEquals(6, oddParams.scriptErrorNumber());

        NSScriptCommand brokenScript = ProgramRun.scriptCommand(new Object[] { broken.getPath() }, new Object[] { "Script" });
        XliffScriptManager.sharedInstance().handleASCmdProcessWithScript(brokenScript, dom, xlf.getPath());
        assertEquals(6, brokenScript.scriptErrorNumber());
        // The error string must carry the name of the failing element.
        assertTrue(brokenScript.scriptErrorString(), brokenScript.scriptErrorString().contains("nonsense"));
    }
}
