/*
 * Offers static entry points that compare two strings against one regular expression, building a
 * new RegExMatcher for each call, plus helpers that print or pick groups of a Matcher that has
 * already matched.
 */
package com.ralritor.utils.regex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExUtils 
{
    /**
    * Results of comparing two strings against a regular expression.
    *
    * If operationToPerform is invalid, 'kNeitherMatchesRule' is returned.
    */
    public static final short kNeitherMatchesRule       = 0x0001;
    public static final short kOnlyFirstMatchesRule     = 0x0002;
    /**
     * This works out to 0x0003, the OR of the other two results, so a both-match result also
     * carries the kOnlyFirstMatchesRule bit.
     */
    public static final short kBothMatchesRule          = (kOnlyFirstMatchesRule | kNeitherMatchesRule);
    
    /** 
    * Operations for matchesByOperation().
    */
    public static final short kMatchByRule  = 0x0001;
    public static final short kMatchAllInstances = 0x0002;
    
    
    /**
    * This operation is to be sent as argument for the arg operationToPerform to 
    * matchesByOperation()
    */
    public static short matchesByOperation (String text, String compare, Pattern pattern,short operationToPerform)
    {
        short toReturn = RegExUtils.kNeitherMatchesRule;
        
        // These operation codes share values with the result codes but are a separate set, used
        // only to choose which comparison runs.
        switch(operationToPerform)
        {
            case RegExUtils.kMatchByRule:
            {
                toReturn = RegExUtils.matchesByRule(text,compare, pattern);
            }
            break;
            case RegExUtils.kMatchAllInstances:
            {
                toReturn = RegExUtils.matchAllInstances(text,compare, pattern);
            }
            break;
        }

        return toReturn;
    }
    
    public static short matchesByRule(String text, String compare, Pattern pattern)
    {
        return new RegExMatcher().matchesByRule(text, compare, pattern);
    }
    
    public static short matchAllInstances(String text, String compare, Pattern pattern)
    {
        return new RegExMatcher().matchAllInstances(text, compare, pattern);
    }   
    
    /**
     * Prints group 0, the whole match, then each capturing group up to groupCount, showing null
     * for groups that took no part.
     */
    public static void dumpGroups(Matcher matcher)
    {
        for(int i = 0; i < matcher.groupCount() + 1; i++)
        {
            System.out.println("Group[" + i + "] '" + matcher.group(i) + "'");
        }
    }
    
    /**
     * Scans from the highest group number down to group 0 and returns the first one with a value;
     * for pattern (a)|(b) matching "a", group 2 is null, so group 1, "a", is returned.
     */
    public static String highestMatchResult(Matcher matcher)
    {
        String result = null;
        
        for(int i = matcher.groupCount(); i >= 0; i--)
        {
            if (null != matcher.group(i))
            {
                result =  matcher.group(i);
                break;
            }
        }
        
        return result;
    }
}
