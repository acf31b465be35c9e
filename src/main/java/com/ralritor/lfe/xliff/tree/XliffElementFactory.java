/*
 * Chooses a wrapper class from a DOM element's tag name: trans-unit, file, group and xliff each
 * map to their own XElement subclass. Any other tag prints a stack trace and returns null, so
 * callers must check for null.
 */
package com.ralritor.lfe.xliff.tree;

import org.w3c.dom.Element;

public class XliffElementFactory
{
    public static XElement createElement(Element domElement)
    {
        XElement xElement = null;

        String domTag = domElement.getTagName();

        if(domTag.equals("trans-unit"))
        {
            xElement = new TSetXElement(domElement);
        }
        else if(domTag.equals("file"))
        {
            xElement = new FileXElement(domElement);
        }
        else if(domTag.equals("group"))
        {
            xElement = new GroupXElement(domElement);
        }
        else if(domTag.equals("xliff"))
        {
        	xElement = new RootXElement(domElement);
        }
        else
        {
            // The exception is only printed, never thrown, so the method still returns null here.
            new Exception("Couldn't handle unknown element type : " + domElement).printStackTrace();
        }

        return xElement;
    }

}
