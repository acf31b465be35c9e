/*
 * Checks that the two Export menu commands that act on the focused unit do nothing when there is
 * nothing to export. This holds both before any unit is focused and when the focused unit comes
 * from an HTML import. The test captures standard output and asserts no "Export Complete" alert
 * was printed.
 */
package com.ralritor.lfe.cocoa.app;

import static org.junit.Assert.assertFalse;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSMenu;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.cocoa.utils.CocoaUtils;
import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.loc.po.POExporter;
import com.ralritor.xml.XMLUtilities;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExportManagerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void withNoUnitFocusedOrNoExporterForTheDocumentNothingIsExportedOrReported() throws Exception {
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        NSApplication.loadNibNamed("MainMenu", NSApplication.sharedApplication());
        ExportManager manager = ExportManager.sharedInstance();
        // A PO exporter is registered, so the later no-export case comes from the document lacking
        // an import instruction, not from an empty exporter list.
        manager.registerExporter(new POExporter());
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));

        // before any unit is focused, Export ▸ Document… and Current file… lead nowhere
        NSMenu export = CocoaUtils.findMenuItemForTag(2200).submenu();
        // The submenu's last two items are taken by index from its end: numberOfItems() - 2 and
        // numberOfItems() - 1.
        export.performActionForItemAtIndex(export.numberOfItems() - 2);
        export.performActionForItemAtIndex(export.numberOfItems() - 1);

        // an HTML import has no LFE-Import instruction, so no exporter
        Document html = XMLUtilities.parse(new StringReader("<xliff version=\"1.0\"><file original=\"p.html\" datatype=\"html\">"
                + "<body><trans-unit id=\"1\"><source>Hi</source></trans-unit></body></file></xliff>"), null);
        // Posting the focused-unit notification makes this unit the one the manager exports from;
        // the unit comes from an XLIFF file with datatype html.
        XliffNotifications.postTSetNotification("X.FocusedTSet", new TSetXElement((Element) html.getElementsByTagName("trans-unit").item(0)));
        // Both handlers are called directly with a null sender, the same path as the menu actions.
        manager.handleExportDocumentMenuSelection(null);
        manager.handleExportFileMenuSelection(null);
        assertFalse(printed.toString(), printed.toString().contains("Export Complete"));
    }
}
