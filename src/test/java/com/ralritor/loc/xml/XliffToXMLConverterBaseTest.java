/*
 * Checks how XliffToXMLConverterBase rebuilds XML from an XLIFF file element. The group's resname
 * names the root, the trans-unit's resname names the root's child, and the source text becomes
 * that child's text.
 */
package com.ralritor.loc.xml;

import static org.junit.Assert.assertEquals;

import com.ralritor.xml.CombinedErrorVault;
import com.ralritor.xml.XMLUtilities;
import java.io.StringReader;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XliffToXMLConverterBaseTest {
    @Test
    public void theRootComesFromTheGroupAndEveryOwnAttributeButNoEditorsOneIsKept() throws Exception {
        // as read back from a saved file: a vocabulary prefix ("db") sorts before "id"
        Document xliff = XMLUtilities.parse(new StringReader("<xliff version=\"1.0\" xmlns:ts=\""
                + XMLToXliffConstants.kTSNameSpaceURI + "\" xmlns:db=\"urn:db\"><file datatype=\"xml\"><body>"
                + "<group id=\"g1\" resname=\"book\" db:lang=\"en\"><trans-unit id=\"u1\" resname=\"para\" db:role=\"intro\" ts:attrTU=\"u2\">"
                + "<source>Hi</source></trans-unit></group></body></file></xliff>"), new CombinedErrorVault());

        Document xml = new XliffToXMLConverterBase().convert((Element) xliff.getElementsByTagName("file").item(0), false, false);

        Element book = xml.getDocumentElement();
        // The para element must be the root's first child node, so no text node may come before
        // it.
        Element para = (Element) book.getFirstChild();
        // Each element keeps only one attribute: the db-prefixed one, under the plain name lang or
        // role. The id, the resname and the ts:attrTU marker are all dropped.
        assertEquals("book en 1", book.getNodeName() + " " + book.getAttribute("lang") + " " + book.getAttributes().getLength());
        assertEquals("para intro 1 Hi", para.getNodeName() + " " + para.getAttribute("role") + " "
                + para.getAttributes().getLength() + " " + XMLUtilities.getElementValue(para));
    }
}
