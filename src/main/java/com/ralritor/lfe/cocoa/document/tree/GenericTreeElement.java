/*
 * Fallback tree node named by its tag in angle brackets, so a note element shows as "<note>"; its
 * description is that name, and its contents come from XMLUtilities.getElementValue.
 */
package com.ralritor.lfe.cocoa.document.tree;

import com.ralritor.xml.XMLUtilities;

import org.w3c.dom.Element;

public class GenericTreeElement extends CocoaTreeElementImpl
{

    public GenericTreeElement(Element aNode)
    {
        super(aNode);
    }
    
    public String getName()
    {
        return new StringBuffer().append("<").append(getDOMElement().getTagName()).append(">").toString();
    }
    
    protected String getDescription()
    {
        return name();
    }

    public String getContents()
    {
        return XMLUtilities.getElementValue(getDOMElement());    
    }
    
}
