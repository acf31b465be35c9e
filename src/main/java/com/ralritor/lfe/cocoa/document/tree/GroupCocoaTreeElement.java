/*
 * Tree node for a group element, named and described by its resname attribute, which DOM returns
 * as an empty string when absent; its contents are empty.
 */
package com.ralritor.lfe.cocoa.document.tree;

import org.w3c.dom.Element;

public class GroupCocoaTreeElement extends CocoaTreeElementImpl
{

    public GroupCocoaTreeElement(Element aNode)
    {
        super(aNode);
    }
    
    public String getName()
    {
        return this.getDOMElement().getAttribute("resname");
    }
    
    public String getDescription()
    {
        return name();
    }
    
    public String getContents()
    {
        return "";
    }

   
    
}
