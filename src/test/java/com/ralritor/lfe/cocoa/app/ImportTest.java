/*
 * Runs the program through three kinds of import and checks both the XLIFF files written and the
 * windows that opened. The PO files go through File/Import into a named document. The HTML pages
 * are opened directly, and the help files go through File/Import with a subfolder.
 */
package com.ralritor.lfe.cocoa.app;

import static org.junit.Assert.assertTrue;

import com.ralritor.lfe.ProgramRun;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** PO files, HTML pages and help files imported into XLIFF documents that open. */
public class ImportTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void poFilesHtmlPagesAndHelpFilesBecomeOpenXliffDocuments() throws Exception {
        File work = tmp.newFolder("work");
        String d = work.getPath();
        // b.po already has a translation, Close to Fermer, and the test checks that it is carried
        // into the XLIFF as well.
        ProgramRun.write(work, "po/a.po", "msgid \"Hello\"\nmsgstr \"\"\n\nmsgid \"World\"\nmsgstr \"\"\n");
        ProgramRun.write(work, "po/b.po", "msgid \"Open\"\nmsgstr \"\"\n\nmsgid \"Close\"\nmsgstr \"Fermer\"\n");
        ProgramRun.write(work, "site/a.html", "<html><head><title>My Page</title><meta name=\"description\" content=\"About things\">"
                + "</head><body><p>First.</p><p>Second <img src=\"x.png\" alt=\"A picture\"> here.</p></body></html>");
        ProgramRun.write(work, "site/b.html", "<html><body><p>Other page</p></body></html>");
        ProgramRun.write(work, "help/one.html", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>Help one</p></body></html>");
        ProgramRun.write(work, "help/sub/two.html", "<html><body><p>Help two</p></body></html>");

        // Opening both HTML pages in one "open" command should give a single document named after
        // their folder, site.xlf; printing iOutlineTable lists the files in it.
        String out = ProgramRun.run(tmp.newFolder("home"), ProgramRun.LAUNCH
                + "menu File/Import/PO Files…\n" + d + "/po/a.po|" + d + "/po/b.po\n" + d + "/po/both.xlf\n"
                + "open " + d + "/site/a.html|" + d + "/site/b.html\nprint iOutlineTable\n"
                + "menu File/Import/Help Files…\n" + d + "/help/one.html|" + d + "/help/sub/two.html\n" + d + "/help/help.xlf\n");

        String po = read(d + "/po/both.xlf");
        for (String text : new String[] { "Hello", "World", "Open", "Fermer" }) {
            // Wrapping the text in ">" and "<" requires it to be the whole content of an element,
            // not part of a longer string.
            assertTrue(po, po.contains(">" + text + "<"));
        }
        assertTrue(out, out.contains("window: both.xlf"));
        // both pages in the one document that opened
        assertTrue(out, out.contains("window: site.xlf") && out.contains(": a.html\n") && out.contains(": b.html\n"));
        String html = read(d + "/site/site.xlf");
        // The title, the meta description, the paragraph text and the img alt attribute each
        // become their own localisable text.
        for (String text : new String[] { "My Page", "About things", "First.", "A picture" }) {
            assertTrue(html, html.contains(">" + text + "<"));
        }
        String help = read(d + "/help/help.xlf");
        assertTrue(out, out.contains("window: help.xlf"));
        // The original attribute keeps the path relative to the help folder, so two.html is
        // recorded as sub/two.html.
        assertTrue(help, help.contains("original=\"one.html\"") && help.contains("original=\"sub/two.html\""));
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }
}
