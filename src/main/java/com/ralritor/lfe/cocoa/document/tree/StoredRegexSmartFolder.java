/*
 * Smart folder whose filter is a SimpleRegExSmartFilter, built either from a parsed XML definition
 * map or from a name and a regular expression.
 */
package com.ralritor.lfe.cocoa.document.tree;

import java.util.Map;

import org.w3c.dom.Document;

public class StoredRegexSmartFolder extends GenericSmartFolder {

    public StoredRegexSmartFolder(Map regexMap, Document document) {
        super(document, new SimpleRegExSmartFilter(regexMap));
    }

    public StoredRegexSmartFolder(String name, String regex, Document document) {
        super(document, new SimpleRegExSmartFilter(name, regex));
    }

}
