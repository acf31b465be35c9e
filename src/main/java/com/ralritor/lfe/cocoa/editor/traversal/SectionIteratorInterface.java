package com.ralritor.lfe.cocoa.editor.traversal;

/**
 * Provides a single "next" method for classes that return TextSectionInfo.
 **/
public interface SectionIteratorInterface {
    /**
     * The shown implementations return null once no further section is found.
     */
    public TextSectionInfo next();
}
