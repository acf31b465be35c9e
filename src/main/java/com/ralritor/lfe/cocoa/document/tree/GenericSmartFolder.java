package com.ralritor.lfe.cocoa.document.tree;

import com.ralritor.dom.NodeFilterWithName;

import org.w3c.dom.Document;

/**
 * A generic smart folder which relies on the node filter to give it a name
 */
public class GenericSmartFolder extends SmartFolderCocoaTreeElement
{

    /**
     * Constructor
     * @param aDocument A reference to the document from which the items will be extracted
     */
    public GenericSmartFolder(Document aDocument, NodeFilterWithName aNodeFilter)
    {
        super(aDocument, aNodeFilter);     
    }
    public String getName()
    {
        // The constructor only takes a NodeFilterWithName, so this cast holds while getNodeFilter
        // returns that filter.
        return ((NodeFilterWithName)getNodeFilter()).getName();
    }
    
}
