/*
 * Builds a nested menu of every folder and file under a directory and skips names that start with
 * an underscore or a dot. Folders keep their names. Files are titled by their name, with
 * underscores turned into spaces and the extension removed.
 */
package com.ralritor.cocoa.menus.fillers;

import com.apple.cocoa.application.NSMenu;
import com.ralritor.lfe.utils.FileUtilities;

import java.io.File;
import java.io.FileFilter;

public class ScriptMenuFiller extends FileMenuFiller {
	public ScriptMenuFiller(String selectorName) {
		super(selectorName);
	}
	public static void fill(NSMenu menu, File file, String selectorName) {
		ScriptMenuFiller instance = new ScriptMenuFiller(selectorName);
		instance.setRecursion(true);
		instance.start(menu, file, "*" , true);
	}
	protected String getName(DTVNode node) {
		String result = super.getName(node);
		
		if (false == ((FileDTVNode) node).mFile.isDirectory()) {
			result = FileUtilities.removeExtension(result.replaceAll("_" , " "));
		}
		return result;
	}
	protected FileFilter getFilter(String extension, boolean acceptsFolders) {
		return new FilenameFilter("^[^_.].*");
	}
} // End of ScriptMenuFiller Class
