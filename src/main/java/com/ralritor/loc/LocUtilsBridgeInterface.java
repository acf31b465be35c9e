/*
 * Declares key-based localized string lookups, one of them drawing from a named list.
 */
package com.ralritor.loc;

/**
 * LocUtils
 */
public interface LocUtilsBridgeInterface {

    public String locString(String inKey, String inComment);

    public String locStringFromList(String inKey, String inList, String inComment);

}
