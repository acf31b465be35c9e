/*
 * Checks HTMLToXliff through its two entry points. One converts a list of HTML files read from a
 * folder, and the other converts one built document whose roots each stand for a file. The first
 * test counts the units whose restype is Attribute and checks the format of the file's date
 * attribute. The second checks that each root becomes its own file element, in order.
 */
package com.ralritor.loc.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralritor.lfe.ProgramRun;
import com.ralritor.xml.CombinedErrorVault;
import com.ralritor.xml.XMLUtilities;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HTMLToXliffTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void altTitleAndMetaContentBecomeUnitsButNotRobotsAndTheFileIsDated() throws Exception {
        // The page holds three attribute texts that should become units: the description meta's
        // content, the p element's title and the img alt. It also holds one robots meta whose
        // content should not.
        ProgramRun.write(tmp.getRoot(), "page.html", "<html><head><title>T</title><meta name=\"description\" content=\"About it\">"
                + "<meta name=\"robots\" content=\"noindex\"></head><body>"
                + "<p title=\"Tip\">Look <img src=\"x.png\" alt=\"A picture\"> here</p></body></html>");
        Document xliff = new HTMLToXliff("en", "fr").convert(Arrays.asList("page.html"),
                tmp.getRoot().getPath() + "/", new CombinedErrorVault());

        List<String> attributeUnits = new ArrayList<>();
        NodeList units = xliff.getElementsByTagName("trans-unit");
        for (int i = 0; i < units.getLength(); i++) {
            Element unit = (Element) units.item(i);
            if ("Attribute".equals(unit.getAttribute("restype"))) {
                attributeUnits.add(XMLUtilities.getElementValue((Element) unit.getElementsByTagName("source").item(0)));
            }
        }
        assertTrue(attributeUnits.toString(), attributeUnits.containsAll(Arrays.asList("About it", "Tip", "A picture")));
        assertTrue(attributeUnits.toString(), !attributeUnits.contains("noindex"));
        // and nothing of Tidy's own, such as the generator <meta> it would add
        assertEquals(attributeUnits.toString(), 3, attributeUnits.size());
        // the form the file info window reads back
        String date = ((Element) xliff.getElementsByTagName("file").item(0)).getAttribute("date");
        // The pattern is eight digits, a T, and a colon-separated time of three two-digit fields,
        // with nothing after it.
        assertTrue(date, date.matches("\\d{8}T\\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void filesGatheredUnderOneHolderKeepTheirOwnPaths() throws Exception {
        // the holder ImportHelpFiles builds: each file's root under one root, its path on it
        Document holder = XMLUtilities.read(ProgramRun.write(tmp.getRoot(), "holder.xml", "<blah>"
                + "<html ts-partialFilePath=\"one.html\"><body><p>One</p></body></html>"
                + "<html ts-partialFilePath=\"sub/two.html\"><body><p>Two</p></body></html></blah>").getPath());
        // convert(Document) takes each html root under the holder element as one file and sets
        // original from its ts-partialFilePath, keeping the subfolder part. The order of the file
        // elements follows the holder's children.
        NodeList files = new HTMLToXliff("en", "fr").convert(holder).getElementsByTagName("file");
        assertEquals(2, files.getLength());
        assertEquals("one.html", ((Element) files.item(0)).getAttribute("original"));
        assertEquals("sub/two.html", ((Element) files.item(1)).getAttribute("original"));
    }
}
