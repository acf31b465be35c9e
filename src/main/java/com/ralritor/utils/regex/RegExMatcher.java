package com.ralritor.utils.regex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Compares two strings against one pattern and returns one of the RegExUtils result codes.
 */
public class RegExMatcher 
{
    
    /**
    * Match two strings by comparing the return value of each "("..")"grouping.
    *
    * If the first string doesn't match the pattern, return 'kNeitherMatchesRule'.
    * If only the first string matches, or the group counts differ, or any group differs
    * (including one null and the other not), return 'kOnlyFirstMatchesRule'.
    * If both match and all groups are equal, return 'kBothMatchesRule'.
    */
    public short matchesByRule(String text,String compare, Pattern pattern)
    {
        short result = RegExUtils.kNeitherMatchesRule;
        
        result = matchAllGroupValues(text,compare,pattern);   
        
        
        return result;
    }
    
    private short matchAllGroupValues(String aString, String bString, Pattern regexPattern)
    {
        short result = RegExUtils.kNeitherMatchesRule;
        
        Matcher originalMatcher = regexPattern.matcher(aString);
        
        // matches() requires the whole string to match, not just part of it.
        if (true == originalMatcher.matches())
        {   
            //If the first one matches but not the second, return 'kOnlyFirstMatchesRule'
            result = RegExUtils.kOnlyFirstMatchesRule;
            
            Matcher compareMatcher = regexPattern.matcher(bString);
            
            // Both matchers come from the same pattern, so their group counts are always equal.
            if (true == compareMatcher.matches() && (originalMatcher.groupCount() == compareMatcher.groupCount()) )
            {
                //Both matched, now compare the groups to see if they are the same                    
                result = RegExUtils.kBothMatchesRule;
                
                int numberOfGroups = originalMatcher.groupCount();
                // Group 0, the whole match, is skipped. With a pattern that has no groups the loop
                // never runs, so any two full matches give kBothMatchesRule.
                for(int i = 1;i < numberOfGroups + 1;i++)
                {
                    String originalGroup1 = originalMatcher.group(i);
                    String compareGroup1 = compareMatcher.group(i);
                    
                    // Two groups that both took no part (null) count as equal. One null and one
                    // set, or different text, counts as different.
                    if ( (null != originalGroup1 || null != compareGroup1) && 
                         (null == originalGroup1 || null == compareGroup1 || false == originalGroup1.equals(compareGroup1)))             
                    {
                        //Both groups don't match, they aren't the same just 'kOnlyFirstMatchesRule'
                        result = RegExUtils.kOnlyFirstMatchesRule;
                        break;
                    }
                }
            }
        }
    
        return result;
    }
    
    /**
    * Match two strings by collecting the non-null group values of every instance of the
    * pattern found in each string.
    *
    * If nothing is found in the first string, return 'kNeitherMatchesRule'.
    * If the collected values of both strings are the same, return 'kBothMatchesRule',
    * otherwise return 'kOnlyFirstMatchesRule'.
    */
    public short matchAllInstances(String text,String compare, Pattern pattern)
    {
        short result = RegExUtils.kNeitherMatchesRule;
        
        result = doMatchAllInstances(text,compare,pattern);   
        
        
        return result;
    }
    
    
    /**
     * Compares the collected values as multisets: order is ignored, but each value removes only
     * one equal entry from the second list. ["x","x","y"] against ["y","x","x"] gives both;
     * ["x","x"] against ["x","y"] leaves "y", so only first.
     */
    private short doMatchAllInstances(String aString, String bString, Pattern regexPattern)
    {
        short result = RegExUtils.kNeitherMatchesRule;
        
        ArrayList aGroups = new ArrayList();
        ArrayList bGroups = new ArrayList();
        
        Matcher originalMatcher = regexPattern.matcher(aString);
        while (originalMatcher.find())
        {
            remeberAllGroupValues(originalMatcher, aGroups);
        }
        
        // A successful find always yields group 0, so an empty list means the pattern was never
        // found.
        if (0 != aGroups.size())
        {   
            //If the first one matches but not the second, return 'kOnlyFirstMatchesRule'
            result = RegExUtils.kOnlyFirstMatchesRule;
            
            Matcher compareMatcher = regexPattern.matcher(bString);
            while (compareMatcher.find())
            {
                remeberAllGroupValues(compareMatcher, bGroups);
            }
            
            // Different counts settle the result as kOnlyFirstMatchesRule without comparing any
            // values.
            if (bGroups.size() == aGroups.size())
            {
                for(Iterator iter = aGroups.iterator();iter.hasNext();)
                {
                    String group = (String)iter.next();
                    
                    bGroups.remove(group);
                }
                
                if (0 == bGroups.size())
                {
                    result = RegExUtils.kBothMatchesRule;
                }
            }
        }
        
        return result;
    }
    
    /**
     * Adds group 0 followed by every group that took part. Optional groups that did not match are
     * left out.
     */
    private void remeberAllGroupValues(Matcher matcher, List groups)
    {
        int end = matcher.groupCount() + 1;
        
        for (int i = 0; i < end; i++)
        {
            String group = matcher.group(i);
            if (null != group)
            {
                groups.add(group);
            }
        }
    }   
}
