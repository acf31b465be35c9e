/*
 * Built-in smart folder listing the trans-units that UntranslatedNodeFilter accepts; its single
 * Document constructor is the shape SmartFolderFactory needs to instantiate a registered Class.
 */
package com.ralritor.lfe.cocoa.document.tree;

import com.ralritor.loc.LocUtils;
import com.ralritor.loc.xliff.UntranslatedNodeFilter;

import org.w3c.dom.Document;

/**
 * Specialised smart folder that only displays untranslated entries.
 * 
 */
public class UntranslatedSmartFolder extends SmartFolderCocoaTreeElement {

    public UntranslatedSmartFolder(Document in_aDocument) {
        super(in_aDocument, new UntranslatedNodeFilter());
    }

    public String getName() {
        return LocUtils.locString("Untranslated", "Name of a smart Folder which displays items that haven't been translated yet. ");
    }

}
