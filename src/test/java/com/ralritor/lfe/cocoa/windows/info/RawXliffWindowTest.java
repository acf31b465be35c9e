/*
 * Builds a one-unit XLIFF DOM in memory, shows the shared raw XLIFF window and posts a
 * focused-translation-set notification for that unit. The window's two text views must then hold
 * the unit's XML and a rendering that contains both its source and its target text. For the whole
 * class, user.home points at a temporary folder.
 */
package com.ralritor.lfe.cocoa.windows.info;

import static org.junit.Assert.assertTrue;

import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.xml.XMLUtilities;
import java.io.StringReader;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The raw XLIFF window stands behind the gate, so it is driven here directly. */
public class RawXliffWindowTest {
    @ClassRule public static TemporaryFolder home = new TemporaryFolder();

    @BeforeClass
    public static void useAFreshHome() {
        // Set once for the class, before any controller is created, so the shared instance runs
        // with the temporary home.
        System.setProperty("user.home", home.getRoot().getPath());
    }

    @Test
    public void showsTheFocusedUnitAsXmlAndRendered() {
        Document doc = XMLUtilities.parse(new StringReader("<xliff version=\"1.0\"><file original=\"a.strings\" source-language=\"en\" datatype=\"plaintext\"><body>"
                + "<trans-unit id=\"hi\"><source>Hello</source><target xml:lang=\"fr\">Bonjour</target></trans-unit>"
                + "</body></file></xliff>"), null);
        RawXliffWindowController raw = RawXliffWindowController.sharedInstance();
        raw.showWindow(null);
        // The text views are read straight after posting with no wait, so the window has to handle
        // this notification before the post returns.
        XliffNotifications.postTSetNotification("X.FocusedTSet", new TSetXElement((Element) doc.getElementsByTagName("trans-unit").item(0)));

        String xml = raw.iRawTextView.textStorage().string();
        assertTrue(xml, xml.contains("<trans-unit id=\"hi\">") && xml.contains("Bonjour</target>"));
        String rendered = raw.iRenderedTextView.textStorage().string();
        assertTrue(rendered, rendered.contains("Hello") && rendered.contains("Bonjour"));
    }
}
