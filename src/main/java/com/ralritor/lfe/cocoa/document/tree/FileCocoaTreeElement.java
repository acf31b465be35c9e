/*
 * Tree node for an XLIFF file element. Its children come from its single direct body child, its
 * name is the simplified full path, and its contents are empty. getIcon chooses an icon from the
 * file name, but icon() returns null, so the inherited display string shows no image.
 */
package com.ralritor.lfe.cocoa.document.tree;

import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSWorkspace;
import com.apple.cocoa.foundation.NSBundle;
import com.ralritor.lfe.utils.FileUtilities;
import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.lfe.xliff.tree.FileXElement;
import com.ralritor.xml.XMLUtilities;

import java.util.Vector;

import org.w3c.dom.Element;

/**
 * This is a tree element which represents file (<file...> ) elements.
 *
 */
public class FileCocoaTreeElement extends CocoaTreeElementImpl
{

    public FileCocoaTreeElement(Element aFileNode)
    {
        super(aFileNode);
    }

    protected Element getChildListParentNode()
    {
        Element bodyElem = null;
        
        // Only direct body children count: finding none or more than one writes a message to
        // standard error and returns null instead of an element.
        Vector bodyes = XMLUtilities.getDirectElementsByTagName(mDOMElement, "body");
        if (bodyes.size() == 0)
        {
            System.err.println("Badly formed Xliff 1.0 - No body tag found.");
        }
        else if (bodyes.size() > 1)
            System.err.println("More than one body tag found!");
        else
            bodyElem = (Element)bodyes.elementAt(0);    
        
        return bodyElem;
    }
    

    public String getName()
    {
        String n = XliffMiscellany.simplifyPathname(FileXElement.fullPath(getDOMElement()));
        
        // nib strings files are shown without the trailing ".strings"
        if (n.endsWith(".nib.strings"))
            n = n.substring(0, n.lastIndexOf(".strings"));
        
        return n;
    }

    public String getDescription()
    {
        return name();    
    }
    
    public String getContents()
    {
        return "";
    }
    
    public NSImage getIcon()
    {
        NSImage icon = null;
        // The choice is made on the lowercased actual file name.
        String dataType = FileXElement.actualFilename(getDOMElement()).toLowerCase();
        
        if (dataType.endsWith("nib.strings"))
        {
        	// Nib strings files take the workspace icon for the "nib" file type; .strings, .rsrc
        	// and content.xml use bundled tif images set to scale when resized.
        	dataType = "nib";
        }
        else if (dataType.endsWith(".strings"))
        {
        	icon = new NSImage(NSBundle.mainBundle().pathForResource("strings", "tif"), true);
        	icon.setScalesWhenResized(true);
        }
        else if (dataType.endsWith(".rsrc"))
        {
        	icon = new NSImage(NSBundle.mainBundle().pathForResource("RSRCIcon", "tif"), true);
        	icon.setScalesWhenResized(true);
        }
        else if (dataType.equals("content.xml"))
        {
        	icon = new NSImage(NSBundle.mainBundle().pathForResource("skw", "tif"), true);
        	icon.setScalesWhenResized(true);
        }
        else
        {
        	// Any other name falls back to the workspace icon for its extension.
        	dataType = FileUtilities.getExtension(dataType);
        }

        if (icon == null)
        	icon = NSWorkspace.sharedWorkspace().iconForFileType(dataType);

        return icon;
    }      

    /**
     * Overrides the inherited icon() and returns null, so getIcon is not used for the display
     * string.
     */
    public NSImage icon()
    {
        return null;
    }

}
