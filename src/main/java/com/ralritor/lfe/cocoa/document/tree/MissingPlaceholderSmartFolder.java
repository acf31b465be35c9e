/*
 * Smart folder over translated items that uses a ComplexRegExSmartNodeFilter with a placeholder
 * pattern, the short value 2 and false. Its name is a localized fixed string.
 */
package com.ralritor.lfe.cocoa.document.tree;

import com.ralritor.loc.LocUtils;
import com.ralritor.loc.xliff.ComplexRegExSmartNodeFilter;

import org.w3c.dom.Document;

public class MissingPlaceholderSmartFolder extends TranslatedOnlySmartFolder
{

    public MissingPlaceholderSmartFolder(Document aDocument)
    {
        // Matches {0} to {9} and printf-style conversions such as %d, %@ and %%.
        super(aDocument, new ComplexRegExSmartNodeFilter("\\{[0-9]\\}|%[diouXxfeEgGbcs%@]", (short) 2, false));     
    }
    public String getName()
    {
        return LocUtils.locString("Missing PlaceHolders", "Name of a smart folder which groups items that are missing a programmers placeholder - e,g {0} or %d etc...");
    }
    
}
