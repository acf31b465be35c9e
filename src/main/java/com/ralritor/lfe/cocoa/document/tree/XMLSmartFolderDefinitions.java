/*
 * Attribute and element names read from XML smart folder files; interface fields are implicitly
 * public, static and final.
 */
package com.ralritor.lfe.cocoa.document.tree;

public interface XMLSmartFolderDefinitions {
    final String NAME_ATTRIBUTE = "name";
    final public static String OPTION_ELEMENT = "option";
    final public static String TYPE_ATTRIBUTE = "type";
    public static final String DOCTYPES_ATTRIBUTE = "doctypes";
}
