/*
 * Wraps one DOM element as a node for a Cocoa outline view. Name, contents, description, path,
 * child list, item count and the attributed display string are each computed on first use and then
 * cached. Subclasses supply getName, getContents and getDescription, and may override
 * getChildListParentNode to take children from another element. Children are found by walking the
 * element children of that parent node through a NoEmptyContainersTreeWalker filter, and each one
 * is wrapped by TreeElementFactory. Nothing in this class resets the caches, so a node keeps
 * showing the values it first computed.
 */
package com.ralritor.lfe.cocoa.document.tree;

import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSFont;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableAttributedString;
import com.ralritor.lfe.cocoa.utils.CocoaUtils;
import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.lfe.xliff.XliffUtilitiesExtras;
import com.ralritor.loc.LocUtils;
import com.ralritor.loc.xliff.NoEmptyContainersTreeWalker;
import com.ralritor.utils.StringUtilities;

import java.util.List;
import java.util.Vector;

import org.apache.xerces.dom.TreeWalkerImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

/**
 * Base class for all CocoaTreeElements
 */
abstract class CocoaTreeElementImpl implements TreeElement
{
    protected Element mDOMElement;
    /**
     * -1 means the count has not been computed yet; numberOfLocalisableItems fills it on its first
     * call.
     */
    protected int mNumItems = -1;
    /**
     * Stays null until getChildrenList first builds the list.
     */
    protected Vector mChildren = null;
    protected String mDescription;
    protected String mName;
    protected String mContents;
    protected String mPath;
    
    /*
     *  mDisplayDescription is an optimisation - because the description only ever gets shown
     * if this object is displayed in the tree-re-draws are much more frequent than changes to the
     * values
     */
    protected NSMutableAttributedString mDisplayDescription;
    /**
     * The name line of the display string uses the 12 point system font.
     */
    static NSDictionary mBoldAttribute = new NSDictionary(NSFont.systemFontOfSize(12), "NSFont");
    /**
     * The item-count line uses the 9 point system font in gray.
     */
    static NSDictionary mPlainAttribute = new NSDictionary(new Object[] {NSFont.systemFontOfSize(9), NSColor.grayColor()}, new Object[] {"NSFont", "NSColor"});

    
    public CocoaTreeElementImpl(Element n)
    {
        mDOMElement = n;    
    }

    public Element getDOMElement()
    {
        return mDOMElement;
    }

    public String name()
    {
        // A null result from getName is never cached, so getName runs again on every call; name,
        // contents and description all follow this pattern.
        if (null == mName)
            mName = getName();

        return mName;
    }

    public abstract String getName();

    public String contents()
    {
        if (null == mContents)
            mContents = getContents();

        return mContents;
    }

    public abstract String getContents();

    public String description()
    {
        if (null == mDescription)
            mDescription = getDescription();

        return mDescription;
    }

    protected abstract String getDescription();

    public String path()
    {
        if (null == mPath)
            mPath = XliffUtilitiesExtras.buildElementPath(getDOMElement(), false);

        return mPath;
    }

    public NSImage icon()
    {
        return null;
    }

    public boolean hasChildren()
    {
        // hasChildren, childForIndex and numberOfChildren all force the child list to be built.
        return 0 != getChildrenList().size();
    }

    public TreeElement childForIndex(int theIndex)
    {
        return (TreeElement)getChildrenList().get(theIndex);
    }

    public int numberOfChildren()
    {
        return getChildrenList().size();
    }

    protected List getChildrenList()
    {
        if (null == mChildren)
        {
            mChildren = createChildList();
        }
        
        return mChildren;
    }

    public Vector createChildList()
    {
        Vector children = new Vector();
        // SHOW_ELEMENT restricts the walk to element nodes, and the NoEmptyContainersTreeWalker
        // instance is the node filter; false means entity references are not expanded.
        TreeWalker aTreeWalker = new TreeWalkerImpl(getChildListParentNode(), NodeFilter.SHOW_ELEMENT, new NoEmptyContainersTreeWalker(), false);
        // Reads the walker's first child and then its siblings, wrapping each element in the order
        // the walker returns them.
        Node aNode = aTreeWalker.firstChild();
        while (aNode != null)
        {
            children.add(TreeElementFactory.createElement((Element)aNode));
            aNode = aTreeWalker.nextSibling();
        }

        return children;        
    }
    
    protected Element getChildListParentNode()
    {
        return mDOMElement;
    }
    
    public int numberOfLocalisableItems()
    {
        if (-1 == mNumItems)
            mNumItems = XliffMiscellany.countItems(mDOMElement);

        return mNumItems;
    }

    public int numberOfTranslations()
    {
        // Unlike numberOfLocalisableItems, this count is not cached and is recomputed on every
        // call.
        return XliffMiscellany.countTranslations(mDOMElement);    
    }
    
    
    
    public Object getDescriptionToDisplay()
    {
        // Built once: an optional icon and a space, then the name in bold with a newline, then the
        // item count in gray.
        if (mDisplayDescription == null)
        {
                    mDisplayDescription = new NSMutableAttributedString();
                    
                    NSImage anImage = icon();
                    if (null != anImage)
                    {
                        mDisplayDescription.appendAttributedString(CocoaUtils.createStringWithImageAttachment(anImage));                        
                        mDisplayDescription.appendAttributedString(new NSAttributedString(" "));
                    }
                    mDisplayDescription.appendAttributedString(new NSAttributedString(name() + "\n", mBoldAttribute));
                    
                    // The choice format picks the wording from the count: 0 gives "No Localizable
                    // Items", 1 gives "1 Localizable Item", and 5 gives "5 Localizable Items".
                    String someThingsHaveMsg =                 StringUtilities.format(LocUtils.locString("{0,choice,0#No Localizable Items|1#1 Localizable Item|1<{0,number,integer} Localizable Items}", "{0} will be replaced by the number of localisable items in this group"), new Integer(numberOfLocalisableItems()));
                    mDisplayDescription.appendAttributedString(new NSAttributedString(someThingsHaveMsg, mPlainAttribute));                
    
        }
    
        return mDisplayDescription;
    }   
    
  
    
}
