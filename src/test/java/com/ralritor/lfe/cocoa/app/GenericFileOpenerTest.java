/*
 * Checks that GenericFileOpener.openFiles reports success, returning true, for a single plain
 * XLIFF file with an empty body.
 */
package com.ralritor.lfe.cocoa.app;

import static org.junit.Assert.assertTrue;

import com.apple.cocoa.application.NSApplication;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenericFileOpenerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void anOrdinaryDocumentOpenedCountsAsOpened() throws Exception {
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        NSApplication.loadNibNamed("MainMenu", NSApplication.sharedApplication());
        File xlf = tmp.newFile("a.xlf");
        Files.write(xlf.toPath(), "<xliff version=\"1.0\"><file original=\"a\"><body/></file></xliff>".getBytes("UTF-8"));

        // openFiles takes a raw Vector of path strings; null is passed as its second argument.
        assertTrue(GenericFileOpener.openFiles(new Vector(Arrays.asList(xlf.getPath())), null));
    }
}
