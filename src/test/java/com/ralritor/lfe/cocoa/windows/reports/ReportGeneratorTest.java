/*
 * Opens a two-file XLIFF document, generates the statistics report from the Generate Report
 * window, then reads the Results.html that the program asks the workspace to open and checks its
 * counts for one file and for the total.
 */
package com.ralritor.lfe.cocoa.windows.reports;

import static org.junit.Assert.assertTrue;

import com.ralritor.lfe.ProgramRun;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReportGeneratorTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theStatisticsReportCountsTheFrontDocumentIntoResultsHtml() throws Exception {
        File doc = tmp.newFile("two.xlf");
        Files.write(doc.toPath(), ("<xliff version=\"1.0\"><file original=\"A.strings\"><body>"
                + "<trans-unit id=\"a1\"><source>Yes</source><target>Oui</target><note from=\"Ann\">short</note></trans-unit>"
                + "<trans-unit id=\"a2\"><source>No</source></trans-unit></body></file>"
                + "<file original=\"B.strings\"><body><trans-unit id=\"b1\"><source>Quit</source><target>Quitter</target></trans-unit>"
                + "</body></file></xliff>").getBytes(StandardCharsets.UTF_8));

        // the statistics filter (item 4) and its display (item 3)
        String out = ProgramRun.run(tmp.newFolder("home"), ProgramRun.LAUNCH + "open " + doc + "\nmenu File/Generate Report…\n"
                + "iFilterTypePopup selectItemAtIndex 4\niFilterTypePopup performClick\n"
                + "iDisplayChoicePopup selectItemAtIndex 3\niDisplayChoicePopup performClick\ngenerateButton performClick\n");
        Matcher opened = Pattern.compile("Workspace: open (.*Results\\.html)").matcher(out);
        assertTrue(out, opened.find());
        // Removing all whitespace lets the cells match however the HTML is laid out.
        String report = new String(Files.readAllBytes(Paths.get(opened.group(1))), StandardCharsets.UTF_8).replaceAll("\\s+", "");
        // The figures agree with counting units, translated units, untranslated units and notes:
        // A.strings has a1 and a2, only a1 has a target and a note, and B.strings adds one
        // translated unit, giving the totals 3, 2, 1 and 1.
        assertTrue(report, report.contains("<td>A.strings</td><td>2</td><td>1</td><td>1</td><td>1</td>"));
        assertTrue(report, report.contains("<th>Total</th><th>3</th><th>2</th><th>1</th><th>1</th>"));
    }
}
