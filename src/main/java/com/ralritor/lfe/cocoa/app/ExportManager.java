/*
 * Keeps the Export submenu's two items in step with the focused unit set and sends their
 * selections to a registered exporter. Notifications about focus, document load and document close
 * update mTSet and retitle or untarget the items. A selection looks up the exporter from the
 * document's import processing instruction, asks for a base folder, and writes each file element
 * beneath it in the exporter's encoding, or hands over the whole document when the exporter does
 * not prefer per-file export. mExported decides whether a completion sheet follows.
 */
package com.ralritor.lfe.cocoa.app;

import com.apple.cocoa.application.NSAlert;
import com.apple.cocoa.application.NSDocumentController;
import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSOpenPanel;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.application.NSWindowController;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.cocoa.utils.AlertSheetInterface;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.lfe.application.CommonStrings;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.cocoa.utils.CocoaUtils;
import com.ralritor.lfe.utils.FileUtilities;
import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.loc.LocUtils;
import com.ralritor.loc.xliff.XliffUtils;
import com.ralritor.utils.StringUtilities;
import com.ralritor.xml.XMLUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

public class ExportManager implements AlertSheetInterface
{
	/**
	 * Created on the first sharedInstance call; the constructor looks up the menu item with tag
	 * 2200, so that menu must exist by then.
	 */
	private static ExportManager mSharedInstance = null;
	/**
	 * Keyed by Exporter.getName(); registering a second exporter with the same name replaces the
	 * first. Lookups use either a file data type or the import type string as the key.
	 */
	protected HashMap mExporters = new HashMap();
	/**
	 * Source of the target document for both export actions; null when nothing is focused or after
	 * the focused set's document closes.
	 */
	private TSetXElement mTSet;
	private NSMenuItem mExportOneMenuItem;
	private NSMenuItem mExportAllMenuItem;
	// Set once a file has been written, so a cancel or an unmatched document reports nothing.
	private boolean mExported;
	
	public static ExportManager sharedInstance()
	{
		if(null == mSharedInstance)
			mSharedInstance = new ExportManager();
		return mSharedInstance;
	}
	
	public ExportManager()
	{
		initNotifications();
		addMenuItems();
	}
	
	private void addMenuItems() 
	{
		final NSMenu exportMenu = CocoaUtils.findMenuItemForTag(2200).submenu();
		// A separator is added only when the submenu already holds items, so an empty submenu does
		// not begin with one.
		if(exportMenu.numberOfItems() > 0)
			exportMenu.addItem(new NSMenuItem().separatorItem());
		
		NSSelector selector = new NSSelector(
			"handleExportDocumentMenuSelection", new Class []{Object.class});
        mExportAllMenuItem = (
            new NSMenuItem(
            	LocUtils.locString(
                	"Document\u2026",
                	"Menu item in the Export menu - exports all files in the current document to their original format."
                ), selector, ""
            )
        );
		// updateMenuItems later sets the target to null whenever no set is focused.
		mExportAllMenuItem.setTarget(this);
		exportMenu.addItem(mExportAllMenuItem);
		
		NSSelector selector2 = new NSSelector(
			"handleExportFileMenuSelection", new Class []{Object.class});
        mExportOneMenuItem = (
            new NSMenuItem(
            	LocUtils.locString(
                	"Current file in Document\u2026",
                	"Menu item in the Export menu - exports all files in the current document to their original format."
                ), selector2, ""
            )
        );
		mExportOneMenuItem.setTarget(this);
		exportMenu.addItem(mExportOneMenuItem);
		// Until a unit is focused there is nothing to export.
		updateMenuItems(null, "");
	}

	protected void initNotifications()
	{
    	NSNotificationCenter defaultCenter = NSNotificationCenter.defaultCenter();
		// The three notification names are matched as plain strings, and each handler takes the
		// notification as its single Object argument.
		defaultCenter.addObserver(
			this,
			new NSSelector(
				"handleTSetFocused", 
				new Class [] {Object.class}
			),
			"X.FocusedTSet",
			null
		);
		defaultCenter.addObserver(
			this,
			new NSSelector(
				"handleDocumentLoaded", 
				new Class [] {Object.class}
			),
			"X.DocLoaded",
			null
		);
		defaultCenter.addObserver(
			this,
			new NSSelector(
				"handleDocumentClosed", 
				new Class [] {Object.class}
			),
			"X.DocClosing",
			null
		);
	}
	
	/**
		Register an exporter plugin.
	*/
	public void registerExporter(Exporter anExporter)
	{
		mExporters.put(anExporter.getName(), anExporter);
	}

	public void handleExportDocumentMenuSelection(NSMenuItem aMenuItem) throws IOException
	{
		// The flag outlives the previous selection, so it is cleared here; exportDocument or
		// tellExporterToExportFile sets it again.
		mExported = false;
		exportActiveDocument();
		if(mExported)
			showExportCompletedSheet();
	}
	
	public void handleExportFileMenuSelection(NSMenuItem aMenuItem) throws IOException
	{
		mExported = false;
		exportActiveFile();
		if(mExported)
			showExportCompletedSheet();
	}

	public void exportActiveFile() throws IOException
	{
		// mTSet is dereferenced without a check, so this requires a focused set.
		exportFile(mTSet.getOwnerFileXElement().getDOMElement());
	}
	
	public void exportFile(Element aFileElement) throws IOException
	{
		// The exporter is found first, so a document with no matching exporter never shows the
		// folder panel.
		Exporter exporter = getExporterForDocument(aFileElement.getOwnerDocument());
		if(null != exporter)
		{
			String filePath = choosePathForFile(aFileElement);
			if(null != filePath)
				tellExporterToExportFile(exporter, aFileElement, filePath);
		}
	}

	private String choosePathForFile(Element aFileElement)
	{
		String filePath = null;
		// Even a single file asks for a base folder; cancelling the panel yields null and nothing
		// is written.
		final String baseFolder = chooseExportFolder(aFileElement.getOwnerDocument());
		if(null != baseFolder)
			filePath = generatePathForFile(aFileElement, baseFolder);
		return filePath;
	}

	private String generatePathForFile(Element aFileElement, String baseFolder)
	{
		// Relative file paths are placed under the chosen folder and absolute ones keep their
		// place: base /tmp/out with en/a.html gives /tmp/out/en/a.html, while /x/a.html stays
		// /x/a.html.
		String filePath = XliffMiscellany.getFilePathForFileElement(aFileElement);
		if(false == filePath.startsWith("/"))
			filePath = baseFolder + "/" + filePath;
		return filePath;
	}

	private String chooseExportFolder(Document aDocument)
	{
		String filePath = null;
		NSOpenPanel saveAll = NSOpenPanel.openPanel();
		// Held in the shared holder for the modal run and released once a choice is made.
		WeakReferenceHolder.sharedInstance().add(saveAll);
		saveAll.setMessage(
			LocUtils.locString(
				"Choose where to store exported files...", 
				"Used as the prompt the save panel of the Export Manager"
			)
		);
		saveAll.setPrompt(
			LocUtils.locString(
				"Use Folder", 
				"Used as the prompt in the save panel of the Export Manager.  " +
				"Use folder - implies use the selected folder as the base folder to export the files to"
			)
		);
		saveAll.setCanChooseDirectories(true);
		saveAll.setCanChooseFiles(false);
		saveAll.setCanCreateDirectories(true);

		// runModal blocks until the user picks or cancels; only the OK button returns a folder.
		final int choice = saveAll.runModal();
		if(NSPanel.OKButton == choice)
			filePath = saveAll.filename();
		WeakReferenceHolder.sharedInstance().remove(saveAll);
		return filePath;
	}

	public void exportActiveDocument() throws IOException
	{
		exportDocument(mTSet.getOwnerDocument());
	}
	
	public void exportDocument(Document aDocument) throws IOException
	{
		Exporter exporter = getExporterForDocument(aDocument);
		if(null != exporter)
		{
			// True means each file element is written separately under one chosen folder; false
			// hands the whole document to the exporter, which picks its own output.
			if(exporter.prefersExportFile())
				exportAllFilesInDocument(exporter, aDocument);
			else
			{
				exporter.exportDocument(aDocument);
				// exportDocument reports nothing back, so a return without an exception counts as
				// exported.
				mExported = true;
			}
		}
	}
	
	private void exportAllFilesInDocument(Exporter exporter, Document aDocument) throws IOException
	{
		NodeIterator iterator = 
			XMLUtilities.createNamedElementIterator(aDocument.getDocumentElement(), "file");

		// One folder is chosen for all files; cancelling exports none of them.
		final String baseFolder = chooseExportFolder(aDocument);
		if(null != baseFolder)
		{
			Element fileElement;
			// Walks every element named "file" in document order, writing each with the same
			// exporter.
			while(null != (fileElement = (Element)iterator.nextNode()))
			{
				String filePath = generatePathForFile(fileElement, baseFolder);
				tellExporterToExportFile(exporter, fileElement, filePath);
			}
		}
	}

	private void tellExporterToExportFile(Exporter exporter, Element fileElement, String filePath) 
		throws IOException, UnsupportedEncodingException, FileNotFoundException
	{
		// Creates any missing folders on the path, so relative paths with subfolders such as
		// en/a.html can be written.
		new File(filePath).getParentFile().mkdirs();
		// The exporter chooses the charset for each file; a name the runtime does not know raises
		// UnsupportedEncodingException before anything is written.
		OutputStreamWriter writer = 
			new OutputStreamWriter (
				new FileOutputStream(filePath),
				exporter.getEncoding(fileElement)
			);
		exporter.exportFile(fileElement, writer);
		// Set only after the exporter returns, so an exception from exportFile leaves the flag as
		// it was.
		mExported = true;
	}

	private Exporter getExporterForDocument(Document aDocument)
	{
		// For type "xml" the document's first data type is tried as the key first, and the import
		// type itself is the fallback key; for example, type xml with data type po looks up po,
		// then xml.
		final String type = XMLUtilities.getProcessingInstructionAttribute(aDocument, "LFE-Import", "type");
		Exporter exporter = null;
		if(type.equals("xml"))
			exporter = (Exporter)mExporters.get(XliffUtils.getFirstDataType(aDocument));
		if(null == exporter)	
			exporter = (Exporter)mExporters.get(type);
		return exporter;
	}

	protected void handleTSetFocused(NSNotification aNotification)
	{
		// Retitles both items using the name of the current document.
		mTSet = XliffNotifications.getTSetFromNotification(aNotification);
		updateMenuItems(mTSet);
	}
	
	protected void handleDocumentLoaded(NSNotification aNotification)
	{
		try
		{
			// The notification object is taken to be a window controller; any failure, including a
			// failed cast, leaves the items unchanged.
			NSWindowController wc = (NSWindowController)aNotification.object();
			// mTSet may still be null here, in which case both items show the nothing-to-export
			// title.
			updateMenuItems(mTSet, CocoaUtils.getDocumentName(wc.document()));
		}
		catch(Exception ignore){}
	}
	
	protected void handleDocumentClosed(NSNotification aNotification)
	{
		// The closing document is compared by identity with the focused set's owner, so closing
		// any other document leaves the focus and titles alone.
		if(mTSet != null && ((Document)aNotification.object() == mTSet.getOwnerDocument()))
		{
			mTSet = null;
			updateMenuItems(mTSet);
		}
	}
	
	private void updateMenuItems(TSetXElement element)
	{
		updateMenuItems(element, CocoaUtils.getCurrentDocumentName());
	}
	
	private void updateMenuItems(TSetXElement element, String documentName)
	{
		updateExportAllMenuItem(element, documentName);
		updateExportOneMenuItem(element);
	}

	private void updateExportAllMenuItem(TSetXElement element, String documentName) 
	{
		String title = null;
		if (element != null)
		{
			Document document = element.getOwnerDocument();
			int count = XliffMiscellany.countFiles(document);
			// With an empty document name a generic title is used; otherwise the choice pattern
			// picks by count, so 1 file in Demo gives The file "Demo" and 3 files give All 3 files
			// in "Demo".
			if (0 != documentName.length())
			{
				title = StringUtilities.format(
					LocUtils.locString(
						"{0,choice,1#The file \"{1}\"|1<All {0} files in \"{1}\"}",
				 		"{0} is replaced by the number of files to be exported.  " +
				 		"{1} is replaced by the document name.  " +
				 		"This is a menu item under the Export menu"
					),
					new Object[]{
						new Integer(count),
						documentName
					}
				);
			}
			else
				title = LocUtils.locString(
					"Using Original File Format",
					"Menu item in the 'Export' menu."
				);
		}
		else
		{
			title = LocUtils.locString(
				"No Files To Export",
				"Menu Item in main menu bar. " +
				"Set to this value when there's nothing selected to export"
			);
		}
		mExportAllMenuItem.setTitle(title);
		// A null target goes with the nothing-to-export title.
		mExportAllMenuItem.setTarget(element == null ? null : this);
	}

	private void updateExportOneMenuItem(TSetXElement element)
	{
		String title = null;
		if (element != null)
		{
			// The title combines the bare file name with the data type of the file element that
			// owns the set.
			String fileName = FileUtilities.getFilenameFromPath(element.getOriginalFilePath());
			String type = XliffMiscellany.getDataType(element.getOwnerFileXElement().getDOMElement());
			title = StringUtilities.format(
				LocUtils.locString(
					"\"{0}\" in {1} format",
					"{0} is replaced by the name of the file to be exported.  " +
					"{1} is replaced by name of the format of the file " +
					"(e.g. \"html\", or \"po\") .  " +
					"This is a menu item under the Export menu"
				),
				new Object[]{fileName, type}
			);
		}
		else
		{
			title = LocUtils.locString(
				"No Files To Export",
				"Menu Item in main menu bar. " +
				"Set to this value when there's nothing selected to export"
			);
		}
		mExportOneMenuItem.setTitle(title);
		mExportOneMenuItem.setTarget(element == null ? null : this);
	}

	private void showExportCompletedSheet()
	{
		// The completion sheet is attached to the current document's window, so a current document
		// must exist.
		final NSWindow parent = 
			NSDocumentController.sharedDocumentController().currentDocument().windowForSheet();
		CocoaUtils.showWarningSheet(
			this, 
			LocUtils.locString(
				"Export Complete", 
				"Title of a message sheet shown when the export completed successfully"
			),
			LocUtils.locString(
				"The export operation completed successfully with no errors.",
				"Body of a message sheet shown when the export completed successfully"
			),
			CommonStrings.kOK,
			null,
			null,
			parent,
			this
		);
	}

	/**
		called when the message sheet is dismissed.
	*/
	public void alertDidEnd(NSAlert alert, int returnCode, Object contextInfo)
	{
		//nothing to do.
	}
}
