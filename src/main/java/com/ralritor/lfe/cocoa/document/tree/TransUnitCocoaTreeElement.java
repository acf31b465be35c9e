/*
 * Presents one XLIFF <trans-unit> as a tree row, taking its label from the element's attributes
 * and its text from its direct <source> child.
 */
package com.ralritor.lfe.cocoa.document.tree;

import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSMutableAttributedString;
import com.ralritor.xml.XMLUtilities;

import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Tree element for a &lt;trans-unit&gt;.
 */
public class TransUnitCocoaTreeElement extends CocoaTreeElementImpl {

    public TransUnitCocoaTreeElement(Element domElement) {
        super(domElement);
    }

    public String getName() {
        // Falls back to the id only when the label is empty; because the prefix is added first, an
        // Attribute unit with no resname shows "Attribute : " rather than its id.
        String result = getDOMElement().getAttribute("resname");
        if (getDOMElement().getAttribute("restype")
                .equals("Attribute")) {
            result = "Attribute : " + result;
        }
        if (0 == result.length())
            result = getDOMElement().getAttribute("id");
        return result;
    }

    public String getDescription() {
        return name() + " - \t\"" + contents() + "\"";
    }

    public String getContents() {
        Vector sourceNodes = XMLUtilities.getDirectElementsByTagName(
                getDOMElement(), "source");
        // Expects exactly one direct <source>; any other count is logged. With several, the first
        // is used, and with none an empty string is returned.
        if (sourceNodes.size() != 1) {
            System.err
                    .println("More than one Source tag or no source tag attached to a <trans-unit>");
        }
        if (sourceNodes.isEmpty())
            return "";
        Element event = (Element) sourceNodes.elementAt(0);
        return XMLUtilities.getElementValue(event);
    }

    public Object getDescriptionToDisplay() {
        if (null == mDisplayDescription) {
            mDisplayDescription = new NSMutableAttributedString();

            mDisplayDescription
                    .appendAttributedString(new NSAttributedString(name()
                            + "\n", mBoldAttribute));
            String content = contents().trim();

            // Truncate
            int index = content.indexOf('\n');

            // Only the first line of the trimmed source is shown, so "Hello\nWorld" is displayed
            // as "Hello…" in quotes.
            if (-1 != index)
                content = content.substring(0, index) + "\u2026";
            mDisplayDescription.appendAttributedString(new NSAttributedString(
                    "\"" + content + "\"", mPlainAttribute));
        }
        return mDisplayDescription;
    }
}
