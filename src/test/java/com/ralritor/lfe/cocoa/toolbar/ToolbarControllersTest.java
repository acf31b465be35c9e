/*
 * Wires three toolbar controllers (lengths, text info and selection history) by hand to one
 * TranslationWindowController. Fresh controls stand in for the outlets, and the controllers are
 * driven only by XliffNotifications posts. The first test loads one DOM and replaces it with a
 * second. It then focuses and edits units in the second DOM, loads a third, and checks that the
 * displayed counts keep following. The second test calls countRequiredSpaces directly.
 */
package com.ralritor.lfe.cocoa.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSDocument;
import com.apple.cocoa.application.NSImageView;
import com.apple.cocoa.application.NSTextField;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.cocoa.windows.editor.TranslationWindowController;
import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.xml.XMLUtilities;
import java.io.StringReader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class ToolbarControllersTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** X.DomChanged has the old DOM as its object: the controllers move to the new DOM, follow its edits and keep their window's loads. */
    @Test
    public void aWholeDomChangeIsFollowedAndLaterLoadsStillArrive() throws Exception {
        System.setProperty("user.home", tmp.getRoot().getPath());
        TranslationWindowController window = new TranslationWindowController();
        LengthsController lengths = new LengthsController();
        lengths.iParentDocument = window;
        lengths.countForOriginal = new NSTextField();
        lengths.countForTranslation = new NSTextField();
        lengths.iWarningImage = new NSImageView();
        // Each awakeFromNib call comes after that controller's parent and outlets are assigned.
        lengths.awakeFromNib();
        TranslationTextInfoTBIController info = new TranslationTextInfoTBIController();
        info.iParentDocument = window;
        info.iLengthDisplay = new NSTextField();
        info.iSpecialCharsCountDisplay = new NSTextField();
        info.iMissingCharsCountDisplay = new NSTextField();
        info.awakeFromNib();
        SelectionHistoryController history = new SelectionHistoryController();
        history.iParentWindowController = window;
        history.iBackButton = new NSButton();
        history.iForwardButton = new NSButton();
        history.awakeFromNib();

        Document first = dom("Hello"), second = dom("Good bye"), third = dom("Welcome back");
        // first is loaded for the window. The DOM-changed post then names first as the old DOM and
        // second as the new one.
        XliffNotifications.postDocumentLoaded(window, first, new NSDocument());
        XliffNotifications.postDOMChanged(first, second);
        focus(second, "u1");
        // Focusing u1 and then u2 gives the history a previous entry, so Back is enabled.
        focus(second, "u2");
        // u2's source in second is "Good bye", 8 characters and not the 5 of "Hello", and its
        // target "Hi" gives the info length of 2.
        assertEquals(8, lengths.countForOriginal.intValue());
        assertEquals(2, info.iLengthDisplay.intValue());
        assertTrue(history.iBackButton.isEnabled());
        TSetXElement edited = new TSetXElement(XliffMiscellany.getTransUnitByID(second, "u2"));
        edited.setTranslation("Salut!");
        XliffNotifications.postTranslationChanged(edited);
        // "Salut!" is 6 characters, and both controllers show that after the change notification.
        assertEquals(6, lengths.countForTranslation.intValue());
        assertEquals(6, info.iLengthDisplay.intValue());

        XliffNotifications.postDocumentLoaded(window, third, new NSDocument());
        focus(third, "u1");
        // u1 in third has the source "Welcome back", 12 characters, so a load posted after the DOM
        // change still reaches the lengths controller.
        assertEquals(12, lengths.countForOriginal.intValue());
    }

    /** Leading and trailing spaces are each counted once, also in a text of spaces only. */
    @Test
    public void requiredSpacesCountEachSpaceOnce() {
        TranslationTextInfoTBIController info = new TranslationTextInfoTBIController();
        // "   " is both leading and trailing, yet counts 3 and not 6. "a    " has four trailing
        // spaces, so it counts 4.
        assertEquals(3, info.countRequiredSpaces("   "));
        assertEquals(4, info.countRequiredSpaces("a    "));
    }

    /**
     * Builds two units with the same source text: u1 has no target and u2 has the target "Hi".
     */
    private static Document dom(String source) {
        return XMLUtilities.parse(new StringReader("<xliff version=\"1.0\"><file original=\"a\" datatype=\"plaintext\"><body>"
                + "<trans-unit id=\"u1\"><source>" + source + "</source></trans-unit>"
                + "<trans-unit id=\"u2\"><source>" + source + "</source><target>Hi</target></trans-unit></body></file></xliff>"), null);
    }

    private static void focus(Document dom, String id) {
        // Posts X.FocusedTSet for the unit with the given id in the given DOM.
        XliffNotifications.postTSetNotification("X.FocusedTSet", new TSetXElement(XliffMiscellany.getTransUnitByID(dom, id)));
    }
}
