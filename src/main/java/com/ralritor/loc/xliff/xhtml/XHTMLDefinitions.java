package com.ralritor.loc.xliff.xhtml;

/** XHTML elements are broken down into 3 categories
  * <li> localisable - element content is localisable
  * <li> wrapper - element content is not localisable but the element is translated as a separate unit.
  * <li> unlocalisable - element content is not localisable and is left as is.
  */

public interface XHTMLDefinitions
{
    /**
     * The namespace prefix and its URI must stay paired. The URI is the standard XHTML namespace.
     */
    public static final String kXHTMLNameSpace			   = "xhtml";
    public static final String kXHTMLNameSpaceURI		   = "http://www.w3.org/1999/xhtml";    
    public static final String kInlineXHTMLPrefix		   = "x-html-";    
    
    public static final String[] kWrapperElementNames = new String[]
    {   
        "blockquote", "body", "colgroup", "dir", "head", "optgroup", "select", "table", "tbody", "tr"
    };

    /**
     * These names are matched as written. "abbr" is also listed as a localisable attribute, so a
     * lookup must know whether a name is an element or an attribute.
     */
    public static final String[] kInlineElementNames = new String[] 
    {
        "a", "abbr", "b", "bdo", "big", "cite", "code", "dfn", "em", "font", "i", "img", "kbd", "q", "samp", "small", "span", "strong", "sub", "sup", "textarea", "tt", "var", "u"
    }; 

    public static final String[] kUnlocalisableElementNames = new String[]
    {
        "base", "basefont",  "bgsound", "br", "col", "dl", "frameset", "frame", "hr", "input", "isindex", "label", "link", "meta", "script"  
    };

    /**
     * Attribute names, not element names. "label" is also an unlocalisable element, so checking
     * this list against an element name gives the wrong category.
     */
    public static final String[] kLocalisableAttributeNames = new String[]
    {
        "abbr", "accesskey", "alt", "content", "label", "prompt", "standby", "summary", "title"  
    };
};
