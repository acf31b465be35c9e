/*
 * Accepts a file only when its whole name matches the regular expression given to the constructor.
 */
package com.ralritor.cocoa.menus.fillers;

import java.io.File;
import java.io.FileFilter;

public class FilenameFilter implements FileFilter {
	String mRegEx;

	public FilenameFilter(String regex) {
		mRegEx = regex;
	}
	public boolean accept(File file) {
		return file.getName().matches(mRegEx);
	}
} // End of FilenameFilter class
