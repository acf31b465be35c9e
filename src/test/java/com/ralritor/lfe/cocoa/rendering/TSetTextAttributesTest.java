/*
 * Renders one unit with an empty note into an attributed string before each test, using
 * AttributedStringXliffRenderer. The tests then run TSetTextAttributes lookups on that text. One
 * finds the unit from a location after the Xlf.TSet attribute has been stripped. The other finds
 * the note element from its title section and expects no note from the Original line.
 */
package com.ralritor.lfe.cocoa.rendering;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.apple.cocoa.foundation.NSMutableAttributedString;
import com.apple.cocoa.foundation.NSRange;
import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.xml.XMLUtilities;
import java.io.StringReader;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TSetTextAttributesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Element unit;
    private NSMutableAttributedString text;

    @Before
    public void renderAUnitWithAnEmptyNote() {
        System.setProperty("user.home", tmp.getRoot().getPath());
        Document dom = XMLUtilities.parse(new StringReader("<xliff version=\"1.0\"><file original=\"a\" target-language=\"fr\" "
                + "datatype=\"plaintext\"><body><trans-unit id=\"u1\"><source>Hello</source><note from=\"me\"/></trans-unit>"
                + "</body></file></xliff>"), null);
        unit = XliffMiscellany.getTransUnitByID(dom, "u1");
        AttributedStringXliffRenderer renderer = new AttributedStringXliffRenderer();
        renderer.renderTransUnit(unit);
        text = renderer.getRenderedString();
    }

    /** A re-rendered unit's first character carries the document too, so the id is read over the whole head gap. */
    @Test
    public void theUnitIsFoundFromItsHeadGapOnceItsCacheIsGone() {
        // Stripping Xlf.TSet from the whole text removes the unit reference stored on it, so the
        // lookup below must recover the unit without that attribute.
        text.removeAttributeInRange("Xlf.TSet", new NSRange(0, text.length()));
        int translation = TSetTextAttributes.findNamedSectionRange("TransContent", text, 0).location();

        // assertSame requires the very DOM element that was parsed, not an equal one.
        assertSame(unit, TSetTextAttributes.getTSetAtLocation(text, translation).getDOMElement());
    }

    /** An empty note's content is just its newline, right after the title. */
    @Test
    public void anEmptyNoteIsCachedOverItsOwnSectionsOnly() {
        int title = TSetTextAttributes.findNamedSectionRange("NoteTitle", text, 0).location();
        // Looking up from the start of the NoteTitle section must return the note element of the
        // unit.
        assertSame(unit.getElementsByTagName("note").item(0), TSetTextAttributes.getNoteElementAtLocation(title, text));

        // A location on the Original line lies outside the note's sections, so the lookup returns
        // null there.
        assertNull(TSetTextAttributes.getNoteElementAtLocation(text.string().indexOf("Original"), text));
    }
}
