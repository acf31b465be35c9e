/*
 * Checks the conversion from a work glossary to XLIFF and back. WGToXliffConverter reads the
 * glossary text into XLIFF file and trans-unit elements, and XliffToWGConverter turns that XLIFF
 * back into a glossary document.
 */
package com.ralritor.loc.xliff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralritor.xml.CombinedErrorVault;
import java.io.StringReader;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WorkGlossaryConversionTest {
    /**
     * The first File element has no TextItem, so no base or tran element of its own gives it
     * languages. The codes en and fr appear only in the second file's TranslationSet.
     */
    static final String WG = "<Proj><ProjName>Sample</ProjName>"
            + "<File><Filepath>English.lproj/Empty.strings</Filepath></File>"
            + "<File><Filepath>English.lproj/MainMenu.nib.strings</Filepath>"
            + "<TextItem><Description>NSMenuItem (Open)</Description><Position>81.title</Position>"
            + "<TranslationSet><base loc=\"en\">Open</base><tran loc=\"fr\" origin=\"\"/></TranslationSet></TextItem>"
            + "</File></Proj>";

    private static String text(Document doc, String tag) {
        return doc.getElementsByTagName(tag).item(0).getTextContent();
    }

    @Test
    public void aNibItemKeepsItsDescriptionAndAFileWithoutTextItemsTakesTheGlossaryLanguages() {
        CombinedErrorVault errors = new CombinedErrorVault();
        Document xliff = WGToXliffConverter.convert(new StringReader(WG), errors);
        assertFalse(errors.hasErrors());

        Element empty = (Element) xliff.getElementsByTagName("file").item(0);
        assertEquals("English.lproj/Empty.strings", empty.getAttribute("original"));
        assertEquals("en", empty.getAttribute("source-language"));
        assertEquals("fr", empty.getAttribute("target-language"));

        Element unit = (Element) xliff.getElementsByTagName("trans-unit").item(0);
        // The restype is just NSMenuItem, while the full description goes into a note element.
        assertEquals("NSMenuItem", unit.getAttribute("restype"));
        // The source must be the unit's first child node, so no whitespace text and no other
        // element may come before it.
        assertEquals("source", ((Element) unit.getFirstChild()).getTagName());
        assertEquals("NSMenuItem (Open)", text(xliff, "note"));

        Document wg = XliffToWGConverter.convert(xliff);
        assertEquals("NSMenuItem (Open)", text(wg, "Description"));
        assertEquals("English.lproj/MainMenu.nib.strings",
                wg.getElementsByTagName("Filepath").item(1).getTextContent());

        // without its note, the description is made from the restype
        unit.removeChild(unit.getElementsByTagName("note").item(0));
        // Without a note, the Description is the restype with one space on each side.
        assertEquals(" NSMenuItem ", text(XliffToWGConverter.convert(xliff), "Description"));
    }
}
