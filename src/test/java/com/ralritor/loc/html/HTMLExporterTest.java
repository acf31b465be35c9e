/*
 * Checks HTMLExporter against an HTML page imported by HTMLToXliff. reopenedFile builds the XLIFF
 * file element, translate fills targets by matching source text, and export writes the element
 * back to HTML from either sources or targets. Each test builds its own page in a fresh temporary
 * folder, so edits made by one test do not reach the other.
 */
package com.ralritor.loc.html;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralritor.xml.CombinedErrorVault;
import com.ralritor.xml.XMLUtilities;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HTMLExporterTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** An imported page, saved and read back as the document window reads it. */
    private Element reopenedFile() throws Exception {
        // The script body sits inside an HTML comment and holds a bare less-than sign, which the
        // first test needs to come back unescaped.
        Files.write(tmp.newFile("page.html").toPath(), ("<html><head><title>Hi</title>"
                + "<script type=\"text/javascript\"><!-- if (0<x) f(); --></script></head><body>"
                + "<p class=\"intro\" id=\"p1\" title=\"Tip\">Hello <b>big</b> world</p></body></html>").getBytes("UTF-8"));
        Document imported = new HTMLToXliff("en", "fr").convert(Arrays.asList("page.html"),
                tmp.getRoot().getPath() + "/", new CombinedErrorVault());
        // Writing the XLIFF out and parsing it again gives the exporter the same tree a saved file
        // would give, not the converter's in-memory one.
        StringWriter saved = new StringWriter();
        XMLUtilities.write(imported, saved);
        Document reopened = XMLUtilities.parse(new StringReader(saved.toString()), new CombinedErrorVault());
        return (Element) reopened.getElementsByTagName("file").item(0);
    }

    private static String export(Element file, boolean translated) throws Exception {
        StringWriter html = new StringWriter();
        new HTMLExporter().exportFile(file, html, translated, false);
        return html.toString();
    }

    private static void translate(Element file, String source, String translation) {
        NodeList units = file.getElementsByTagName("trans-unit");
        for (int i = 0; i < units.getLength(); i++) {
            Element unit = (Element) units.item(i);
            // Units are matched on the text of their first source element, and every match has its
            // first target set, so the same source text in two units gets the translation in both.
            if (source.equals(XMLUtilities.getElementValue((Element) unit.getElementsByTagName("source").item(0)))) {
                XMLUtilities.setElementValue((Element) unit.getElementsByTagName("target").item(0), translation);
            }
        }
    }

    @Test
    public void theOriginalComesBackWholeUnderItsHtmlRootWithoutTheEditorsAttributes() throws Exception {
        String html = export(reopenedFile(), false);

        assertTrue(html, html.matches("(?s).*<html>\\s*<head>.*<title>Hi</title>.*</head>\\s*<body>.*</body>\\s*</html>.*"));
        assertTrue(html, html.contains("<p class=\"intro\" id=\"p1\" title=\"Tip\">Hello <b>big</b> world</p>"));
        // the script's quoted body stays a comment, not escaped text
        assertTrue(html, html.contains("<script type=\"text/javascript\"><!-- if (0<x) f(); --></script>"));
        // None of the editor's markers from the XLIFF may leak into the exported page: not the ts
        // prefix, not attrTU and not the xhtml prefix.
        assertFalse(html, html.contains("ts:") || html.contains("attrTU") || html.contains("xhtml:"));
    }

    @Test
    public void translationsReplaceTheTextAndTheAttributeValues() throws Exception {
        Element file = reopenedFile();
        translate(file, "Hello big world", "Bonjour le monde");
        // Tip is the p element's title attribute, so this reaches an attribute unit rather than a
        // text unit.
        translate(file, "Tip", "Astuce");

        String html = export(file, true);

        assertTrue(html, html.contains("<p class=\"intro\" id=\"p1\" title=\"Astuce\">Bonjour le monde</p>"));
        assertTrue(html, html.contains("<title>Hi</title>"));
    }
}
