/*
 * Runs the program's "process with script" AppleScript command on an open XLIFF document and
 * checks where the result goes: to the Output file when one is named, otherwise back into the
 * document, which is then saved. A script path that does not exist must come back as an
 * AppleScript error naming the file. Two scripts joined by '|' are applied one after the other.
 */
import static org.junit.Assert.assertTrue;

import com.ralritor.lfe.ProgramRun;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** AppleScript is the host; the stand-in's event loop sends "process with script" to the front document. */
public class XliffDocumentProcessWithScriptTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theDocumentGoesThroughTheXslToTheOutputFileOrBackIntoTheDocument() throws Exception {
        File xlf = ProgramRun.write(tmp.getRoot(), "menus.xlf", "<xliff version=\"1.0\"><file original=\"a\"><body>"
                + "<trans-unit id=\"u1\"><source>Open</source><target>Ouvrir</target></trans-unit></body></file></xliff>");
        // Identity transform except for target text, which becomes the mark parameter, the text, a
        // space and the LFEd_XliffFilename parameter; mark defaults to '+'.
        String xsl = ProgramRun.write(tmp.getRoot(), "mark.xsl", "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
                + "<xsl:param name=\"mark\" select=\"'+'\"/><xsl:param name=\"LFEd_XliffFilename\"/>"
                + "<xsl:template match=\"@*|node()\"><xsl:copy><xsl:apply-templates select=\"@*|node()\"/></xsl:copy></xsl:template>"
                + "<xsl:template match=\"target/text()\"><xsl:value-of select=\"concat($mark, ., ' ', $LFEd_XliffFilename)\"/></xsl:template>"
                + "</xsl:stylesheet>").getPath();
        File output = new File(tmp.getRoot(), "out.xml");

        // Three commands in turn: to out.xml with Params=mark|* setting mark to '*'; with no
        // Output, so the result replaces the document before the save; and with a script that does
        // not exist.
        String out = ProgramRun.run(tmp.newFolder("home"), ProgramRun.LAUNCH + "open " + xlf + "\n"
                + "applescript process with script Script=" + xsl + " Output=" + output + " Params=mark|*\n"
                + "applescript process with script Script=" + xsl + "\nmenu File/Save\n"
                + "applescript process with script Script=" + new File(tmp.getRoot(), "none.xsl") + "\n");
        String written = new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
        // The Params value reached the stylesheet and LFEd_XliffFilename held the document's file
        // name, giving "*Ouvrir menus.xlf".
        assertTrue(written, written.contains("<target>*Ouvrir menus.xlf</target>"));
        String saved = new String(Files.readAllBytes(xlf.toPath()), StandardCharsets.UTF_8);
        // The second run used the default mark and started from Ouvrir, not from the first result,
        // since that one went only to out.xml.
        assertTrue(saved, saved.contains("<target>+Ouvrir menus.xlf</target>"));
        // The missing stylesheet is reported as error 6 together with its path.
        assertTrue(out, out.contains("AppleScript error 6: ") && out.contains("none.xsl"));
    }

    @Test
    public void twoPipedScriptsWriteTheLastResultToTheOutputFile() throws Exception {
        File xlf = ProgramRun.write(tmp.getRoot(), "menus.xlf", "<xliff version=\"1.0\"><file original=\"a\"><body>"
                + "<trans-unit id=\"u1\"><source>Open</source><target>Ouvrir</target></trans-unit></body></file></xliff>");
        // Prefixes each target text with '*' and copies everything else.
        String xsl = ProgramRun.write(tmp.getRoot(), "mark.xsl", "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
                + "<xsl:template match=\"@*|node()\"><xsl:copy><xsl:apply-templates select=\"@*|node()\"/></xsl:copy></xsl:template>"
                + "<xsl:template match=\"target/text()\"><xsl:value-of select=\"concat('*', .)\"/></xsl:template>"
                + "</xsl:stylesheet>").getPath();
        // A space in the output name checks that the path is taken whole.
        File output = new File(tmp.getRoot(), "piped out.xml");

        // Script=a|b runs the document through the stylesheet twice; only the last result is
        // written.
        String out = ProgramRun.run(tmp.newFolder("home"), ProgramRun.LAUNCH + "open " + xlf + "\n"
                + "applescript process with script Script=" + xsl + "|" + xsl + " Output=" + output + "\n");
        String written = new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
        // Two stars: the second pass read the first pass's output, not the document.
        assertTrue(written, written.contains("<target>**Ouvrir</target>"));
        assertTrue(out, !out.contains("AppleScript error"));
    }
}
