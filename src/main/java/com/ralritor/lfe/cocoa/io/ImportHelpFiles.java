package com.ralritor.lfe.cocoa.io;

import com.apple.cocoa.application.NSDocumentController;
import com.apple.cocoa.foundation.NSArray;
import com.ralritor.cocoa.utils.CocoaFileUtilities;
import com.ralritor.lfe.cocoa.windows.ErrorWindowController;
import com.ralritor.lfe.utils.FileUtilities;
import com.ralritor.loc.LocUtils;
import com.ralritor.loc.html.HTMLToXliff;
import com.ralritor.utils.StringUtilities;
import com.ralritor.xml.CombinedErrorVault;
import com.ralritor.xml.XMLUtilities;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

import org.apache.xerces.dom.DOMImplementationImpl;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Merges the chosen HTML files into one holder DOM, converts it to XLIFF, writes that to the
 * chosen path, and opens the result only when no errors occurred.
 */
public class ImportHelpFiles {
	private static ImportHelpFiles mSharedInstance;

	public static ImportHelpFiles sharedInstance() {
		if (null == mSharedInstance) {
			mSharedInstance = new ImportHelpFiles();
		}
		return mSharedInstance;	
	}

	public void doImport() {
		// Starts empty so that cancelling either dialog, or an IOException, shows no error window.
		Vector errors = new Vector();
		String message = LocUtils.locString(
				"Choose Application to Import Help Files From",
				"Used in File selector for Importing Help Files"
				);
		Vector selectedFiles = CocoaFileUtilities.chooseFiles(
				LocUtils.locString(
						"Choose",
						"Used in File Selector"
				), 
				message, 
				new NSArray("html")
				);
		
		if (null != selectedFiles) {
			message = LocUtils.locString(
				"Save Xliff File As...",
				"Used in Save Dialog asking user what to save the newly created Xliff file as"
			);
			
			String pathToSave = CocoaFileUtilities.showSaveAs(message);
			
			if (null != pathToSave) {
				// We assume that all files will be relative to the first file selected
				String baseDirectory = ((String) selectedFiles.elementAt(0));
				baseDirectory = FileUtilities.getPathFromPathAndFilename(baseDirectory);
				try {
					// The save file is created or truncated here, before any HTML is read, so it
					// exists even when errors stop the import.
					OutputStreamWriter os = new OutputStreamWriter(
						new FileOutputStream(pathToSave), 
						"UTF-8"
					);

					try {
						errors = importHTMLFiles(selectedFiles, baseDirectory, os);
					} finally {
						os.close();
					}
					
					// if there are no errors, go ahead and open that sucker
					if (0 == errors.size()) {
						NSDocumentController.sharedDocumentController().openDocumentWithContentsOfFile(pathToSave, true);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}
		}

		if (errors.size() > 0) {
			displayXMLErrors(errors);
		}
	}
	
	private Vector importHTMLFiles(
			Vector selectedFiles, 
			String baseDirectory,
			OutputStreamWriter os
			) throws IOException {
    	CombinedErrorVault cev = new CombinedErrorVault();
    	
    	Document allFilesDoc = readAllHTMLFiles(selectedFiles, baseDirectory, cev);
    	// If reading failed, nothing is converted or written.
    	if(false == cev.hasErrors()) {
			// The language pair is fixed here, whatever the files contain.
			Document textDoc = (new HTMLToXliff("en", "fr")).convert(allFilesDoc);
			XMLUtilities.write(textDoc, os);
		}
		return cev.getErrors();
	}
	
	private Document readAllHTMLFiles(
			Vector selectedFiles, 
			String baseDirectory,
			CombinedErrorVault cev
			) {
		// our new holder file to hold all the file elements that will hold all the html
		// that was imported
		Document retval = createNewHolderDocument();

		for (String pathToFile : (Vector<String>) selectedFiles) {
			Document tmp = XMLUtilities.read(pathToFile, cev);
			// cev accumulates across reads, so the first failing file stops the loop. Files read
			// earlier stay in retval but are not written.
			if (cev.hasErrors()) {
				// we're going to just stop reading in files and save the file errors for later. 
				break;
			} else {
				// copy the root node into the retval
				copyRootNode(retval, tmp, pathToFile, baseDirectory);
			}
		}
		return retval;
	}
	
	private Document createNewHolderDocument() {
		// a temporary document to hold all the converted html
		DOMImplementation domimpl = new DOMImplementationImpl();
		// The holder's root element is "blah" with an empty namespace. Each file's root element
		// becomes one child of it.
		Document retval = domimpl.createDocument("", "blah", null);
		return retval;
	}

	private void copyRootNode(Document target, Document source, String fullFilePath, String baseDirectory) {
		Element sourceElement = source.getDocumentElement();		

		if (null != sourceElement) {
			// A deep import is needed because nodes owned by another Document cannot be appended
			// directly.
			Element importedElement = (Element) target.importNode(sourceElement, true);

			// add an attribute that will let us now where this is coming from
			importedElement.setAttribute("ts-fullFilePath", fullFilePath); 
			importedElement.setAttribute("ts-partialFilePath", fullFilePath.substring(baseDirectory.length()));

			// append it to the holder's root element
			target.getDocumentElement().appendChild(importedElement);
		}
	}
	
	private void displayXMLErrors(Vector errors) {
		// Choice pattern: 0 gives "No problems…", 1 gives the singular text, and 3 gives "3 errors
		// were encountered".
		String formatString = LocUtils.locString(
				"{0,choice,0#No problems were encountered|1#The Following error was encountered|1<{0,number,integer} errors were encountered}",
				"Displayed in the error window to indicate what happened."
			);
		Object[] params = {new Integer(errors.size())};
		String message = StringUtilities.format(formatString, params);
		new ErrorWindowController(errors, message, this);
	}
}
