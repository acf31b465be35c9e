package com.ralritor.cocoa.loc.appleglot;

/**
 * When the AppleGlot Executable can't be found
 */
public class AppleGlotNotFoundException extends Exception {
    /**
     * The message is the path that was tried.
     */
    public AppleGlotNotFoundException(String errorMessage){
		super(errorMessage);
	}

    public AppleGlotNotFoundException(){
		super();
	}
}
