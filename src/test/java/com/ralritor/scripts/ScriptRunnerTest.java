/*
 * Checks that ScriptRunner runs a Groovy script against an XLIFF document read from disk. The
 * script walks globals.xliff.items and writes each unit's target text from the unit's attribute
 * and source text.
 */
package com.ralritor.scripts;

import static org.junit.Assert.assertEquals;

import com.ralritor.xml.XMLUtilities;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class ScriptRunnerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void groovyScriptsReadAttributesAndElementTextThroughTheExtendedCategory() throws Exception {
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        File xlf = tmp.newFile("doc.xlf");
        Files.write(xlf.toPath(), ("<xliff version=\"1.0\"><file original=\"a\"><body><trans-unit id=\"u1\" resname=\"open\">"
                + "<source>Open</source></trans-unit></body></file></xliff>").getBytes(StandardCharsets.UTF_8));
        File script = tmp.newFile("Name.groovy");
        // In the script, _resname reads the resname attribute and source[0].text reads the first
        // source's text, so the one unit gets open:Open.
        Files.write(script.toPath(), "globals.xliff.items.each { tu -> tu.target[0].text = tu._resname + ':' + tu.source[0].text }\n"
                .getBytes(StandardCharsets.UTF_8));
        Document doc = XMLUtilities.read(xlf.getPath());

        new ScriptRunner().runScript(script.getPath(), doc, null);
        // The input unit has no target element, yet afterwards a target holds the text, so
        // assigning through target[0] must leave a target in the document.
        assertEquals("open:Open", XMLUtilities.getElementValue(XMLUtilities.getFirstNamedElement(doc.getDocumentElement(), "target")));
    }
}
