/*
 * Checks that XliffMiscellany.makeAllTranslationsGuesses turns a unit's target into an alternative
 * translation: a one-unit document is parsed from text, converted in place, and the unit is then
 * read back by its ID through TSetXElement.
 */
package com.ralritor.lfe.xliff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.xml.XMLUtilities;
import java.io.StringReader;
import org.junit.Test;
import org.w3c.dom.Document;

public class MakeAllTranslationsGuessesTest {
    @Test
    public void eachTranslationBecomesAGuessAndLeavesItsUnitUntranslated() {
        Document doc = XMLUtilities.parse(new StringReader("<xliff version=\"1.0\"><file original=\"a\" datatype=\"plaintext\""
                + " source-language=\"en\" target-language=\"fr\"><body>"
                + "<trans-unit id=\"1\"><source>Open</source><target>Ouvrir</target></trans-unit>"
                + "</body></file></xliff>"), null);
        // The call changes the parsed document in place, and the unit is looked up only
        // afterwards, so the wrapper sees the result.
        XliffMiscellany.makeAllTranslationsGuesses(doc);
        TSetXElement unit = new TSetXElement(XliffMiscellany.getTransUnitByID(doc, "1"));
        assertNull(unit.getTranslationElement());
        assertEquals(1, unit.getAlternativeTranslationsCount());
        assertEquals("Ouvrir", unit.getAlternativeTranslationByIndex(0));
    }
}
