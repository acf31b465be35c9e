/*
 * Exposes a directory tree as DTVNodes, one per File. Children are the filtered listing of a
 * directory, and a sibling is the next entry in the filtered listing of the parent. Nothing is
 * cached, so each call lists the directory again.
 */
package com.ralritor.cocoa.menus.fillers;

import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.foundation.NSSize;
import com.ralritor.lfe.cocoa.utils.CocoaUtils;

import java.io.File;
import java.io.FileFilter;

public class FileDTVNode implements DTVNode {
	protected FileFilter mFilter;
	protected File mFile;
	protected File mChildList[];
	
	public FileDTVNode(File file, FileFilter filter) {
		mFile = file;
		mFilter = filter;
	}
	public DTVNode getFirstChild() {
		DTVNode result = null;
		File list[] = getFileList(mFile);
		if (null != list && list.length != 0) {
			result = new FileDTVNode((getFileList(mFile))[0], mFilter);
		}
		
		return result;
	}
	public DTVNode sibling() {
		DTVNode result = null;
		
		File list[] = getFileList(mFile.getParentFile());
		int i = 0;
		int length = list.length;
		while ((i < length) && !list[i].equals(mFile)) {
			i++;
		}
		// The match must not be the last entry: in a listing of four, index 2 gives index 3 and
		// index 3 gives null. A file absent from the listing leaves i equal to the length and also
		// gives null.
		if (i <= (list.length - 1 - 1)) {
			result = new FileDTVNode(list[i+1], mFilter);
		}
		
		return result;
	}
	public Object representedObject() {
		return mFile;
	}
	public String name() {
		return mFile.getName();
	}
	public NSImage icon() {
		return CocoaUtils.getIconForFile(mFile.getAbsolutePath(), new NSSize(16f, 16f));
	}
	protected File[] getFileList(File file) {
		return (null == mFilter) ? file.listFiles() : file.listFiles(mFilter);
	}
   protected void findNextFile(File file, File fileList[])
   {
   }
} // End of FileDTVNode Class
