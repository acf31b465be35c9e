/*
 * Opens a list of paths. Paths whose extension the shared document controller maps to the type
 * "Generic" are gathered for an HTML import, and every other path is opened as an ordinary
 * document. Folders are walked recursively, and an application bundle is replaced by its
 * English.lproj folder before it is walked. The result is true when at least one document opened
 * or at least one file was queued.
 */
package com.ralritor.lfe.cocoa.app;

import com.apple.cocoa.application.NSDocumentController;
import com.ralritor.cocoa.html.HTMLFileImporter;
import com.ralritor.lfe.utils.FileUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
	This class tries to leverage the document controller as much as possible.
*/
public class GenericFileOpener
{
	protected ArrayList mFilesToImport = new ArrayList();
	
	public static boolean openFiles(Vector aFiles, String aPrototypeExporter)
	{
		// A new opener is created for each call, so every call starts with an empty import list.
		final GenericFileOpener tmp = new GenericFileOpener(); 
		return tmp.performOpenFiles(aFiles);
	}

	protected boolean performOpenFiles(Vector aPaths)
	{
		Iterator files = aPaths.iterator();
		String path = null;
		boolean opened = false;
		while(files.hasNext())
		{
			path = (String)files.next();
			String type = NSDocumentController.sharedDocumentController()
				.typeFromFileExtension(FileUtilities.getExtension(path));
			if("Generic".equals(type))
				addFile(path);
			else
				opened |= null != NSDocumentController.sharedDocumentController().openDocumentWithContentsOfFile(path, true);
		}
		if(mFilesToImport .size() > 0)
		{
			HTMLFileImporter.importHTML(mFilesToImport, null);
		}
		// For example, one failed open plus two queued files still returns true, because the list
		// is not empty.
		return opened || mFilesToImport.size() > 0;
	}

	private void addFile(String filePath)
	{
		File file = new File(filePath);
		file = filter(file);
		if(null != file)
		{
			if(file.isDirectory())
				addFolderContents(file);
			else
				mFilesToImport.add(filePath);
		}
	}

	private void addFolderContents(File folder)
	{
		File [] contents = folder.listFiles();
		// listFiles returns null for a path that is not a readable folder; such a folder adds
		// nothing.
		if(null == contents)
			return;
		for(int i=0; i<contents.length; i++)
		{
			addFile(contents[i].getAbsolutePath());
		}
	}

	private File filter(File file)
	{
		File returnValue = file;
		// if it is an application bundle, return the folder English.lproj
		if(FileUtilities.isApplicationBundle(file.getAbsolutePath()))
		{
			// A bundle without this folder is dropped entirely rather than walked as a whole.
			String path = file.getAbsolutePath() + "/Contents/Resources/English.lproj";
			returnValue = new File(path);
			if(!returnValue.isDirectory())
				returnValue = null;
		}
		return returnValue;
	}
}
