/*
 * Drives the program through scripts to check the File Info and Product Info windows and the
 * insertion of inline styles. The first test opens an HTML-type XLIFF file with header metadata
 * and two units, and reads the info fields. It then moves the text selection into the first unit's
 * translation, lists the available styles, applies one by its row and checks the saved file. The
 * second test checks that a file with no header still gets a File Info window.
 */
package com.ralritor.lfe.cocoa.windows.info;

import static org.junit.Assert.assertTrue;

import com.ralritor.lfe.ProgramRun;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InfoWindowsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fileAndProductInfoShowTheFocusedFileAndAddStylesInsertsTheChosenStyle() throws Exception {
        File xlf = tmp.newFile("page.xlf");
        // The source carries two g elements, with ctypes x-html-b and x-html-i, which become the
        // two entries in the styles list; the header's internal-file is what the reference field
        // reports as Included Internally.
        Files.write(xlf.toPath(), ("<xliff version=\"1.0\"><file original=\"site/page.html\" source-language=\"en\" target-language=\"fr\""
                + " datatype=\"html\" product-name=\"Site\" product-version=\"2.1\" build-num=\"42\" tool=\"html2xliff\">"
                + "<header><reference><internal-file>PGI+PC9iPg==</internal-file></reference></header><body>\n"
                + "<trans-unit id=\"p1\"><source>Click <g id=\"1\" ctype=\"x-html-b\">here</g> or <g id=\"2\" ctype=\"x-html-i\">there</g></source>"
                + "<target xml:lang=\"fr\">Cliquez ici</target></trans-unit>\n"
                + "<trans-unit id=\"p2\"><source>Welcome</source><target xml:lang=\"fr\">Bienvenue</target></trans-unit>\n"
                + "</body></file></xliff>\n").getBytes(StandardCharsets.UTF_8));
        File home = tmp.newFolder("home");
        // the info windows show the first document of the session as soon as it is open;
        // offset 110 lies in the second unit, 64 to 71 is "Cliquez" in the first one's translation
        String out = ProgramRun.run(home, ProgramRun.LAUNCH
                + "open " + xlf + "\n"
                + "menu Window/File Info\n"
                + "print fileInfo.iFilename\nprint fileInfo.iFilepath\nprint fileInfo.iSourceLanguage\nprint fileInfo.iDataType\n"
                + "print fileInfo.iReferenceFile\n"
                + "menu Window/Product Info\n"
                + "print productInfo.iProductName\nprint productInfo.iProductVersion\nprint productInfo.iProductBuild\nprint productInfo.iToolName\n"
                + "window 1\n"
                + "mTextView setSelectedRange 110,0\n"
                + "mTextView setSelectedRange 64,7\n"
                + "menu Window/Available Styles\n"
                + "print iStylesList\n"
                + "window 1\n"
                + "iTranslationWindow makeFirstResponder mTextView\n"
                + "menu Edit/Add Inline Elements…\n"
                + "iStylesList clickRow 1\n"
                + "menu File/Save\n");
        // The filename shown is the last path segment of the original attribute, and the source
        // language is shown with its language name and its code.
        assertTrue(out, out.contains("window: Info\npage.html\nsite/page.html\nEnglish [en]\nhtml\nIncluded Internally\n"));
        assertTrue(out, out.contains("Site\n2.1\n42\nhtml2xliff\n"));
        assertTrue(out, out.contains("0: <b>\n1: <i>\n"));
        String saved = new String(Files.readAllBytes(xlf.toPath()), StandardCharsets.UTF_8);
        // The inserted g element keeps the id and ctype of the source's <i> element and is written
        // with ctype before id.
        assertTrue(saved, saved.contains("<g ctype=\"x-html-i\" id=\"2\">Cliquez</g> ici</target>"));
    }

    /** XLIFF allows a file with no header: its File Info opens and says it has no file notes. */
    @Test
    public void fileInfoOpensOnAFileWithNoHeader() throws Exception {
        File xlf = ProgramRun.write(tmp.getRoot(), "bare.xlf", "<xliff version=\"1.0\"><file original=\"bare.txt\" source-language=\"en\""
                + " datatype=\"plaintext\"><body><trans-unit id=\"u1\"><source>Hello</source></trans-unit></body></file></xliff>\n");
        // This time File Info is opened from the window's toolbar item rather than from the Window
        // menu.
        String out = ProgramRun.run(tmp.newFolder("home"), ProgramRun.LAUNCH + "open " + xlf + "\n"
                + "iTranslationWindow.toolbar clickItem FInfoTWI\nprint fileInfo.iFilename\nprint fileInfo.iFileNote\n");
        assertTrue(out, out.contains("window: Info\nbare.txt\nNo General File Specific Notes\n"));
    }
}
