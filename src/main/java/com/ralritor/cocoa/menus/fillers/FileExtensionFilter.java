/*
 * Accepts files that are not hidden and whose name ends with the given extension, or any name when
 * the extension is "*". Folders pass only when acceptsFolders is set, except packages, which are
 * treated like files and checked against the extension.
 */
package com.ralritor.cocoa.menus.fillers;

import com.apple.cocoa.application.NSWorkspace;

import java.io.File;
import java.io.FileFilter;

public class FileExtensionFilter implements FileFilter {
	protected String mExtension;
	protected boolean mAcceptsFolders;
	
	public FileExtensionFilter(String extension, boolean acceptsFolders) {
		mExtension = (extension.equals("*")) ? null : extension;
		mAcceptsFolders = acceptsFolders;
	}	
	public boolean accept(File file) {
		boolean result = false;
		
		// We don't accept hidden files
		if ( (false == file.getName().startsWith(".")) &&
		     (mAcceptsFolders ||  
			  (false == file.isDirectory()) ||
			  (NSWorkspace.sharedWorkspace().isFilePackageAtPath(file.getAbsolutePath()))) ) {
			if (null == mExtension) {
				result = true;
			} else {
				result = file.getName().endsWith(mExtension);
			}
		}
		
		return result;
	}
} // End of FileExtensionFilter class
