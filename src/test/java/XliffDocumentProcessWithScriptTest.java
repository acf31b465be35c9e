import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSScriptCommand;
import com.ralritor.lfe.ProgramRun;
import com.ralritor.xml.XMLUtilities;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** J25: AppleScript is the host, so the "process with script" command arrives as a stand-in NSScriptCommand. */
public class XliffDocumentProcessWithScriptTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theDocumentGoesThroughTheXslToTheOutputFileOrBackIntoTheDocument() throws Exception {
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        File xlf = ProgramRun.write(tmp.getRoot(), "menus.xlf", "<xliff version=\"1.0\"><file original=\"a\"><body>"
                + "<trans-unit id=\"u1\"><source>Open</source><target>Ouvrir</target></trans-unit></body></file></xliff>");
        String xsl = ProgramRun.write(tmp.getRoot(), "mark.xsl", "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
                + "<xsl:param name=\"mark\" select=\"'+'\"/><xsl:param name=\"LFEd_XliffFilename\"/>"
                + "<xsl:template match=\"@*|node()\"><xsl:copy><xsl:apply-templates select=\"@*|node()\"/></xsl:copy></xsl:template>"
                + "<xsl:template match=\"target/text()\"><xsl:value-of select=\"concat($mark, ., ' ', $LFEd_XliffFilename)\"/></xsl:template>"
                + "</xsl:stylesheet>").getPath();
        XliffDocument doc = new XliffDocument();
        doc.handleXMLLoaded(xlf.getPath(), XMLUtilities.read(xlf.getPath()), new Vector());
        doc.setFileName(xlf.getPath());

        File output = new File(tmp.getRoot(), "out.xml");
        doc.handleASCmdProcessWithScript(ProgramRun.scriptCommand(new Object[] { xsl, output.getPath(), new NSArray(new Object[] { "mark", "*" }) },
                new Object[] { "Script", "Output", "Params" }));
        String written = new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
        assertTrue(written, written.contains("<target>*Ouvrir menus.xlf</target>"));

        NSScriptCommand intoTheDocument = ProgramRun.scriptCommand(new Object[] { xsl }, new Object[] { "Script" });
        doc.handleASCmdProcessWithScript(intoTheDocument);
        assertEquals(0, intoTheDocument.scriptErrorNumber());
        assertEquals("+Ouvrir menus.xlf", XMLUtilities.getElementValue(XMLUtilities.getFirstNamedElement(doc.getDocument().getDocumentElement(), "target")));
    }
}
