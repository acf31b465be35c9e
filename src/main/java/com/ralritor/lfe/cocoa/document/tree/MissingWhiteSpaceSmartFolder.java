/*
 * Smart folder over translated items that uses a ComplexRegExSmartNodeFilter built on a leading
 * and trailing whitespace pattern, the short value 1 and false. It is shown under a localized
 * fixed name.
 */
package com.ralritor.lfe.cocoa.document.tree;

import com.ralritor.loc.LocUtils;
import com.ralritor.loc.xliff.ComplexRegExSmartNodeFilter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MissingWhiteSpaceSmartFolder extends TranslatedOnlySmartFolder
{

    public MissingWhiteSpaceSmartFolder(Document aDocument)
    {
        // Group 1 captures leading whitespace and group 2 captures trailing whitespace: for "  Hi
        // \n", group 1 is the two spaces, the lazy middle matches "Hi", and group 2 is " \n".
        super(aDocument, new ComplexRegExSmartNodeFilter("^(\\s*).*?(\\s*$)", (short) 1, false));     
    }

    
    // the trans-unit with id ".po:1" is never included
    protected boolean  shouldIncludeTransUnit(Element aTransUnit)
    {
        if (aTransUnit.getAttribute("id").equals(".po:1") == true)
            return false;
        else
            return super.shouldIncludeTransUnit(aTransUnit);
    }
    
    public String getName()
    {
        return LocUtils.locString("Missing Whitespace", "Name of a smart Folder which displays items that are missing some spaces, returns, newlines or any character that takes up space but isn't displayed. ");
    }
    
}
