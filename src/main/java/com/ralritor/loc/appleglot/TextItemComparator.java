package com.ralritor.loc.appleglot;

import com.ralritor.xml.XMLUtilities;

import java.util.Comparator;

import org.w3c.dom.Element;

/**
 * TextItemComparator
 */
public class TextItemComparator implements Comparator {

    /**
     * Compares the positions numerically, falling through to a string
     * comparison by using a try/catch when a position is not a number.
     *
     * isGreaterThan should return < 0 if a is less than b, 0 if they are equal and
     * > 0 if a is greater
     */
    public int compare(Object a, Object b) {
        Element textItemA = (Element) a;
        Element textItemB = (Element) b;

        String displayPositionA = XMLUtilities.getElementValue((Element) XMLUtilities.getFirstDirectNode(textItemA, WGDefinitions.kPositionTag, false));
        String displayPositionB = XMLUtilities.getElementValue((Element) XMLUtilities.getFirstDirectNode(textItemB, WGDefinitions.kPositionTag, false));

        // Positions compare as floats when both parse, so "2" comes before "10" and "1.0" equals
        // "1".
        int isGreaterThan = 0;
        try {
            float positionA = Float.parseFloat(displayPositionA);
            float positionB = Float.parseFloat(displayPositionB);
            if (positionA < positionB) {
                isGreaterThan = -1;
            } else if (positionA > positionB) {
                isGreaterThan = 1;
            }
        } catch (NumberFormatException e) {
            // If either position fails to parse, both are compared as text ignoring case, so a
            // pair like "10" and "9a" is ordered by text and "10" comes first.
            isGreaterThan = displayPositionA.compareToIgnoreCase(displayPositionB);
        }

        return isGreaterThan;
    }
}
