/*
 * Trans-unit filter that accepts a unit when its target text contains a match for a regular
 * expression, and carries a name for display. The pattern and name come either from a map or from
 * the constructor arguments.
 */
package com.ralritor.lfe.cocoa.document.tree;

import com.ralritor.dom.NodeFilterWithName;
import com.ralritor.loc.xliff.TransUnitSmartFilter;
import com.ralritor.loc.xliff.XliffUtils;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

public class SimpleRegExSmartFilter extends TransUnitSmartFilter implements NodeFilterWithName
{
    /**
     * One matcher is compiled once and reset for each unit, so calls on the same instance share
     * its state.
     */
    private Matcher matcher;
    private String name;
    
    public SimpleRegExSmartFilter(Map aFilterData)
    {
        super();
        
        // The map must have an "options" list whose first entry is a map holding the pattern under
        // "option-value"; if one of these is missing, the constructor throws.
        matcher = Pattern.compile((String)((Map)((List)aFilterData.get("options")).get(0)).get("option-value")).matcher("");
        name = (String)aFilterData.get("name");
    }

    public SimpleRegExSmartFilter(String aFilterName, String aRegEx)
    {
        super();
        
        matcher = Pattern.compile(aRegEx).matcher("");
        this.name = aFilterName;
    }
    
    // should accept a trans unit
    public boolean shouldAcceptTransUnit(Element anElement)
    {
        boolean wasFound;

        matcher.reset(XliffUtils.getTargetText(anElement));

        // find looks for a match anywhere, not across the whole text: the pattern "%d" accepts
        // "Got %d files".
        wasFound = matcher.find();
        
        return wasFound;
    }

    public String getName()
    {
        return this.name;
    }

    
}
