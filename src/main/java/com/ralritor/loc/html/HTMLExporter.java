package com.ralritor.loc.html;

import com.ralritor.cocoa.loc.xliff.HTMLImporter;
import com.ralritor.loc.xml.BrandedXMLExporter;
import com.ralritor.xml.XMLUtilities;

import java.io.IOException;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.xml.serialize.HTMLSerializer;
import org.apache.xml.serialize.OutputFormat;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

/**
 * HTMLExporter
 */
public class HTMLExporter extends BrandedXMLExporter
{

    /** Contains patterns for getting cleaned, quoted-out content from within script content  */
    static public final Pattern kScriptQuotedContentsPattern = Pattern.compile("\\s*<!--(.*)-->\\s*");
    /**
     * The pattern must match the whole trimmed body "<!--...-->". Group 1 is the text between the
     * markers: "<!-- f(0<x<1) -->" gives " f(0<x<1) ". Without DOTALL, the dot does not cross line
     * breaks, so only single-line bodies match.
     */
    static public final int kScriptQuotedContentsGroupIndex = 1;

    public String getName()
    {
        return "HTML";
    }

    protected void outputConvertedDocument(Document inDocument, Writer inOut) throws IOException {
        // Script bodies are turned into DOM comments first, so the serializer writes their text as
        // a comment instead of escaping it.
        sweepForScriptTags(inDocument);

        OutputFormat format = new OutputFormat();
        format.setIndenting(true);

        HTMLSerializer serializer = new HTMLSerializer(inOut, format);
        serializer.serialize(inDocument);
    }

    protected String getPrefix(Document inDocument) {
        // The prefix is computed once and cached in mPrefix. If the importer cannot supply it, the
        // literal "x-html-" is used instead.
        if(mPrefix==null) {
            try {
                mPrefix = new HTMLImporter().getCTypePrefix();
            } catch( Exception exc ) { 
                System.out.println("HTML Vocabulary not found");
                mPrefix = "x-html-";
            }
        }
        return mPrefix;
    }

    private void sweepForScriptTags(Document inDocument) {
        NodeIterator iter = XMLUtilities.createNamedElementIterator(inDocument.getDocumentElement(), HTMLDefinitions.kScriptTag);
        Element node;
        while (null != (node = (Element)iter.nextNode())) {
            preprocessScriptElement(node);
        }
    }

    /**
     * For script blocks, what we really want inside of them is a quoted
     * block of text, to avoid ramming things like "f(0<x<1)" down the
     * pipeline, which could be interpreted as a tag in the original file of
     * "0<x<1" rather than as a comparison.
     */
    private void preprocessScriptElement(Element inScript) {
        System.out.println("HTMLExporter.preprocessScriptElement()");

        String javascript = XMLUtilities.getElementValue(inScript).trim();

        Matcher matcher = kScriptQuotedContentsPattern.matcher(javascript);
        if (matcher.matches()) {
            // The body text is blanked before the comment holding the inner text is appended, so
            // the script is not kept twice.
            XMLUtilities.setElementValue(inScript, "");
            String innards = matcher.group(kScriptQuotedContentsGroupIndex);
            inScript.appendChild(inScript.getOwnerDocument().createComment(innards));
        }
    }
}
