/*
 * Reads an XML smart folder file into a plain map, which SmartFolderFactory registers and
 * StoredRegexSmartFolder later consumes. The root element's name and type attributes, its doctypes
 * list and its direct option children become entries under NAME, TYPE, DOCTYPES and OPTIONS. Each
 * option becomes a map of its type attribute and value. Parsing goes through one lazily created
 * shared instance.
 */
package com.ralritor.lfe.cocoa.document.tree;

import com.ralritor.xml.XMLUtilities;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLSmartFolderParser implements XMLSmartFolderDefinitions {

    /**
     * Keys of the returned map; NAME, TYPE and DOCTYPES hold the same strings as the attribute
     * constants, but they name map entries, not XML attributes.
     */
    final public static String OPTIONS = "options";
    final public static String NAME = "name";
    final public static String TYPE = "type";
    final public static String OPTION_VALUE = "option-value";
    public static final String DOCTYPES = "doctypes";
    private static XMLSmartFolderParser mSharedInstance = null;

    public static XMLSmartFolderParser sharedInstance() {
        if (null == mSharedInstance) {
            mSharedInstance = new XMLSmartFolderParser();
        }
        return mSharedInstance;
    }

    /**
     * @param in_aPath
     * @throws FileNotFoundException
     * @return {@link Map}
     */
    public static Map parse(String in_aPath) throws FileNotFoundException {
        // Opens a FileReader on the path, so a missing file throws FileNotFoundException before
        // any parsing.
        return parse(new FileReader(in_aPath));
    }

    /**
     * @param in_aReader
     * @return {@link Map}
     */
    public static Map parse(Reader in_aReader) {
        return sharedInstance().doParse(in_aReader);
    }

    /**
     * @param in_aReader
     * @return {@link Map}
     */
    protected Map doParse(Reader in_aReader) {
        Document document = XMLUtilities.parse(in_aReader, null);
        return getSmartFolderInfo(document.getDocumentElement());
    }

    private Map getSmartFolderInfo(Element in_aDocumentElement) {
        Map smartFolderDict = new HashMap();
        // create attributes
        smartFolderDict.put(NAME, in_aDocumentElement.getAttribute(NAME_ATTRIBUTE));
        smartFolderDict.put(TYPE, in_aDocumentElement.getAttribute(TYPE_ATTRIBUTE));
        smartFolderDict.put(DOCTYPES, parseDocTypes(in_aDocumentElement));
        // create options
        smartFolderDict.put(OPTIONS, parseOptionElements(in_aDocumentElement));
        return smartFolderDict;
    }

    protected List parseOptionElements(Element in_aDocumentElement) {
        List optionMaps = new ArrayList();
        // Only direct option children count, kept in document order; nested ones are ignored.
        Vector options = XMLUtilities.getDirectElementsByTagName(in_aDocumentElement, OPTION_ELEMENT);
        for (Iterator iter = options.iterator(); iter.hasNext();) {
            Element element = (Element) iter.next();
            optionMaps.add(parseOneOptionElement(element));
        }
        return optionMaps;
    }

    /**
     * Each option becomes a two-entry map: its type attribute under TYPE and the value
     * XMLUtilities.getElementValue returns under OPTION_VALUE.
     */
    protected Map parseOneOptionElement(Element element) {
        Map optionMap = new HashMap();
        optionMap.put(TYPE, element.getAttribute(TYPE_ATTRIBUTE));
        optionMap.put(OPTION_VALUE, XMLUtilities.getElementValue(element));
        return optionMap;
    }

    /**
     * Splits on runs of whitespace, e.g. "po  strings" gives ["po", "strings"]. A missing or empty
     * attribute gives an empty list, which makes the definition general.
     */
    private List parseDocTypes(Element in_aDocumentElement) {
        String rawDocTypes = in_aDocumentElement.getAttribute(DOCTYPES_ATTRIBUTE);
        String[] splitDocTypes = rawDocTypes.split("\\s+");
        List result = new ArrayList();
        for (int i = 0; i < splitDocTypes.length; i++) {
            // split keeps a leading empty string when the attribute starts with whitespace, e.g. "
            // po" gives ["", "po"], and an empty attribute gives [""]; this check drops those
            // empty entries.
            if (splitDocTypes[i].length() > 0)
                result.add(splitDocTypes[i]);
        }
        return result;

    }

}
