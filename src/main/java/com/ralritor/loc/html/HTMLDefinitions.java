/*
 * Shares HTML constants: the data type name, meta tag attributes and values, and the script tag
 * that HTMLExporter scans for.
 */
package com.ralritor.loc.html;

public interface HTMLDefinitions {

    public final static String kHTMLDataType = "html";

    public final static String kMetaTag = "meta";
    public final static String kMetaContentAttribute = "content";
    public final static String kContentAttributeGenerator = "generator";
    public final static String kContentAttributeRobot = "robots";
    public final static String kScriptTag = "script";
}
