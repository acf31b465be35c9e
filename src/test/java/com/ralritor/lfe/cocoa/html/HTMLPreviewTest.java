/*
 * Tests HTML import and preview end to end, and also one rule of InlineHelper. The first test
 * writes a page into a site folder and opens it in the program. It moves to the paragraph's unit,
 * types a translation, wraps all of it in a bold inline and saves. It then tries tag highlighting
 * and previews. Its checks cover site.xlf, the two preview files written into the site folder, and
 * the printed URLs and alert. The second test asks InlineHelper which inline elements cover a
 * character range of a parsed paragraph.
 */
package com.ralritor.lfe.cocoa.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralritor.lfe.ProgramRun;
import com.ralritor.xml.XMLUtilities;
import com.ralritor.xml.utils.InlineHelper;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Vector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/** An imported page previewed as original and translated HTML; a bold inline added; tag highlighting gated. */
public class HTMLPreviewTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void thePreviewWritesTheOriginalPageAndTheTranslatedOneWithItsBoldTranslation() throws Exception {
        File site = tmp.newFolder("site");
        Files.write(new File(site, "page.html").toPath(), ("<html><head><title>Hi</title></head><body>"
                + "<p class=\"intro\" id=\"p1\">Hello <b>big</b> world</p><img src=\"x.png\" width=\"10\"></body></html>").getBytes("UTF-8"));

        // The navigation steps must end on the paragraph's unit, because the translated preview is
        // expected to carry the typed text inside p1.
        String out = ProgramRun.run(tmp.newFolder("home"), ProgramRun.LAUNCH + "open " + site + "/page.html\n"
                + "iTranslationWindow makeFirstResponder mTextView\nmenu Edit/Next Empty Translation\n"
                + "menu Edit/Next Translation\nmenu Edit/Next Translation\ntype Bonjour le monde\n"
                + "menu Edit/Select All\nmenu Edit/Add Inline Elements…\nmenu File/Save\nmenu View/Highlight Tags\n-1\n"
                + "menu View/Preview HTML\nprint iOriginalURLHolder\nprint iTranslatedURLHolder\n");

        String xliff = read(new File(site, "site.xlf"));
        // The saved target wraps the whole text in one g element with ctype x-html-b and an id of
        // HL followed by digits.
        assertTrue(out + xliff, xliff.matches("(?s).*<target>\\s*<g ctype=\"x-html-b\" id=\"HL\\d+\">Bonjour le monde</g>\\s*</target>.*"));
        String original = read(new File(site, ".lfe-preview-orig.html"));
        assertTrue(original, original.contains("<title>Hi</title>") && original.contains("<img src=\"x.png\" width=\"10\">")
                && original.contains("<p class=\"intro\" id=\"p1\">Hello <b>big</b> world</p>"));
        // The original preview must contain no names with the ts: or xhtml: prefixes.
        assertFalse(original, original.contains("ts:") || original.contains("xhtml:"));
        String translated = read(new File(site, ".lfe-preview-loc.html"));
        // The translated page keeps p1's attributes and turns the g element back into b around the
        // typed text.
        assertTrue(translated, translated.matches("(?s).*<p class=\"intro\" id=\"p1\">\\s*<b>Bonjour le monde</b>\\s*</p>.*"));
        assertTrue(out, out.contains("window: HTML Preview\n"));
        assertTrue(out, out.contains("\nfile://" + site + "/.lfe-preview-orig.html\nfile://" + site + "/.lfe-preview-loc.html\n"));
        assertTrue(out, out.contains("WebKit: load file://" + site + "/.lfe-preview-loc.html\n"));
        // Highlight Tags answers with the Go Pro Today alert instead of highlighting.
        assertTrue(out, out.contains("Alert: Go Pro Today"));
        assertFalse(out, out.contains("HTML Vocabulary not found"));
    }

    /** Copying the style of "cd" in <b>ab</b><i>cd</i> takes only the italic, not the bold before it. */
    @Test
    public void theStylesOfARangeLeaveOutAnElementEndingAtItsStart() throws Exception {
        Element p = XMLUtilities.parse(new StringReader("<p><b>ab</b><i>cd</i></p>"), null).getDocumentElement();
        // Trace: in "abcd", b spans 0 to 2 and i spans 2 to 4. The range 2 to 4 only meets b at
        // b's end, so the result holds only the i element.
        Vector inlines = InlineHelper.sharedInstance().getInlinesForRange(p, 2, 4);
        assertEquals(1, inlines.size());
        assertEquals("i", ((Element) inlines.get(0)).getTagName());
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }
}
