/*
 * Round-trips translations through a TMX dictionary. It builds TMX from an XLIFF document, writes
 * it to a file, uses that file to translate a second document, and then promotes the best guesses
 * into targets. The xliff helper wraps the given units in a one-file en-to-fr document so each
 * step can be checked on a small sample.
 */
package com.ralritor.lfe.dictionaries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.lfe.xliff.XliffUtilitiesExtras;
import com.ralritor.loc.xliff.XliffUtils;
import com.ralritor.xml.XMLUtilities;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DictionaryModelTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static Document xliff(String units) {
        return XMLUtilities.parse(new StringReader("<xliff version=\"1.0\"><file original=\"a\" datatype=\"plaintext\""
                + " source-language=\"en\" target-language=\"fr\"><body>" + units + "</body></file></xliff>"), null);
    }

    @Test
    public void aDictionaryFromADocumentHoldsItsTranslatedPairsAndAddsThemToAnotherAsGuesses() throws Exception {
        Document first = xliff("<trans-unit id=\"1\"><source>Quit</source></trans-unit>"
                + "<trans-unit id=\"2\"><source>Open</source><target>Ouvrir</target></trans-unit>"
                + "<trans-unit id=\"3\"><source>Save</source><target/></trans-unit>");
        // Only unit 2 has a non-empty target, so the TMX holds a single tu; the untranslated Quit
        // and the empty Save target are both left out.
        Document tmx = DictionaryModel.sharedInstance().createTMXFromXliff(first);
        StringWriter text = new StringWriter();
        XMLUtilities.write(tmx, text);
        String written = text.toString();
        assertEquals(written, 1, tmx.getElementsByTagName("tu").getLength());
        assertTrue(written, written.contains("srclang=\"en\""));
        assertTrue(written, written.contains("xml:lang=\"fr\""));
        assertFalse(written, written.contains("Quit") || written.contains("Save"));

        File dictionary = tmp.newFile("first.tmx");
        XMLUtilities.write(tmx, dictionary.getPath());
        Document second = xliff("<trans-unit id=\"a\"><source>Open</source></trans-unit>"
                + "<trans-unit id=\"b\"><source>Help</source></trans-unit>");
        // translate returns a separate document: the input still has no guesses, while the result
        // has one, for Open, because Help is not in the dictionary.
        Document guessed = new LFSimpleTranslator(dictionary.getPath()).translate(second);
        assertEquals(0, XliffMiscellany.countItemsWithGuesses(second));
        assertEquals(1, XliffMiscellany.countItemsWithGuesses(guessed));

        // Promotion works on a copy of the document and turns unit a's best guess into its target
        // text.
        Document promoted = XliffUtilitiesExtras.copyDocumentAndPromoteBestGuesses(guessed);
        Element unit = XliffMiscellany.getTransUnitByID(promoted, "a");
        assertEquals("Ouvrir", XliffUtils.getTargetText(unit));
    }
}
