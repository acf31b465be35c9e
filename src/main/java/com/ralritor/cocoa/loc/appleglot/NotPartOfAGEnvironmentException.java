package com.ralritor.cocoa.loc.appleglot;

/**
 * When a WG isn't part of an AppleGlot Environment and that WG's AppleGlot
 * environment has been requested by the program.
 */
public class NotPartOfAGEnvironmentException extends Exception {
    /**
     * The message is the WorkGlossary path that failed the check.
     */
    public NotPartOfAGEnvironmentException(String wgPath){
        super(wgPath);
    }
}
