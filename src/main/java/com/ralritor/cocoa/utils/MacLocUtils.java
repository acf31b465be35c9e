package com.ralritor.cocoa.utils;

import com.apple.cocoa.foundation.NSBundle;
import com.ralritor.loc.LocUtilsBridgeInterface;

public class MacLocUtils implements LocUtilsBridgeInterface 
{
    public MacLocUtils()
    {
        super();
    }
    
    /** Defers to Apple method to return the localized version of String key in the Localized.strings file.
    */
    public String locString (String key, String comment) 
    {
        // The comment plays no part in the lookup; it only gives translators context.
        return (NSBundle.localizedString(key,comment));
    }

    /** Defers to Apple method to return the localized version of String key from a localized strings file,
    *  var is the alternative to Localized.strings in the previous locString() method.
    */    
    public String locStringFromList (String var, String key, String comment)
    {
        
        // Here var names the strings table searched instead of the default one.
        return NSBundle.localizedString(key, var, comment);
    }    
        
}
