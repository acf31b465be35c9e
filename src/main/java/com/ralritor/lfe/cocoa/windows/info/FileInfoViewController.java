/*
 * Fills a file-information tab with details of the XLIFF file element that contains the focused
 * t-set. The base class calls update only when focus moves to a t-set in a different file, and
 * getFileXElement then holds that file. update writes the filename, path and data type, then the
 * source language, reference file, notes and icon in turn. The action methods do nothing, so edits
 * in those fields have no effect on the document.
 */
package com.ralritor.lfe.cocoa.windows.info;

import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSImageView;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSTextView;
import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSSize;
import com.ralritor.cocoa.prefs.MacUtilityPrefs;
import com.ralritor.lfe.cocoa.document.tree.FileCocoaTreeElement;
import com.ralritor.lfe.cocoa.prefs.PrefsConstants;
import com.ralritor.lfe.cocoa.rendering.AttributedStringXliffRenderer;
import com.ralritor.lfe.xliff.dom.DirectNoteIterator;
import com.ralritor.loc.LocUtils;
import com.ralritor.loc.xliff.XliffUtils;

public class FileInfoViewController extends com.ralritor.lfe.cocoa.windows.info.BaseFileInfoViewController {

	public NSTextField iFilename;
	public NSTextField iFilepath;
	public NSTextField iSourceLanguage;
	public NSTextField iDataType;
	public NSTextField iReferenceFile;
	public NSTextField iPhaseCount;
	
	public NSImageView iFileIcon;
	
	public NSTextView iFileNote;
	
	/**
	 * Attribute dictionary whose "NSColor" key, the Cocoa foreground-colour attribute, gives gray
	 * text.
	 */
	protected static final NSDictionary kDefaultNoFileNotesStyle = new NSDictionary(new Object[] {NSColor.grayColor()},new Object[]{"NSColor"});
	/**
	 * Built once when the class loads, from a localized string, and reused whenever a file has no
	 * notes.
	 */
	protected static final NSAttributedString kDefaultNoFileNotesMessage = new NSAttributedString(LocUtils.locString("No General File Specific Notes",
																										  			  "Used in text view when there are no notes available that apply to everything in a given file"),
																								 kDefaultNoFileNotesStyle);

	protected static final String kInternalReferenceFile = LocUtils.locString("Included Internally","Used in a text field in the FileInfo window to indicate that the reference file is included internally within the Xliff File");
	protected static final String kNotSpecified = LocUtils.locString("Not Specified","Used in a text field in the FileInfo window to indicate that value was not set within the xliff file");
	
	public FileInfoViewController() {
		super();				
	}

	public float getPreferredHeight() {
		// A fixed preferred tab height of 400 points, whatever the file's content.
		return 400f;
	}

	/**
	 * We do not allow this value to be users editable
	 */
	public void filenameAction(Object sender) {
	}

	/**
	 * We do not allow this value to be users editable
	 */
	public void phaseAction(Object sender) {
	}

	/**
	 * We do not allow this value to be users editable
	 */
	public void referenceFileAction(Object sender) {
	}
	
	/**
	 * Populates the fields with updated values.
	 */
	protected void update() {
		// Relies on the base class having set the file element before calling update, and on every
		// outlet being connected.
		iFilename.setStringValue(getFileXElement().actualFilename());
		iFilepath.setStringValue(getFileXElement().fullPath());
		iDataType.setStringValue(getFileXElement().dataType());
		updateSourceLanguage();
		updateReferenceFile();
		updateFileNotes();
		updateIcon();
	}

	protected void updateSourceLanguage() {
		StringBuffer b = new StringBuffer();
		String language = getFileXElement().sourceLocale();
		// For locale "fr" the field shows the name returned by getNameOfLocale followed by "
		// [fr]".
		b.append(XliffUtils.getNameOfLocale(language));
		b.append(" [");
		b.append(language);
		b.append("]");
		iSourceLanguage.setStringValue(b.toString());
	}
	
	protected void updateIcon() {
		FileCocoaTreeElement fElement = new FileCocoaTreeElement(getFileXElement().getDOMElement());
		NSImage icon = fElement.getIcon();
		// The icon is resized to 56 by 56 points to fit the image view.
		icon.setSize(new NSSize(56,56));
		iFileIcon.setImage(icon);
	}
	
	public void updateFileNotes() {
		NSAttributedString noteText;
		DirectNoteIterator i = new DirectNoteIterator(getFileXElement().getDOMElement());
		// The note renderer is called only when at least one direct note exists; otherwise an
		// empty string is used.
		if(i.hasNext())
			noteText = AttributedStringXliffRenderer.sharedInstance().renderManyNotes(i);
		else 
			noteText = new NSAttributedString("");
		//rendered notes may be empty, in which case the default message is shown
		if(noteText.length() == 0)
			noteText = kDefaultNoFileNotesMessage;
		iFileNote.textStorage().setAttributedString(noteText);
		// The background follows the editor background-colour preference, falling back to its
		// default constant.
		iFileNote.setBackgroundColor(MacUtilityPrefs.sharedPrefs().getPref("Editor.BackgroundColour",PrefsConstants.kEdBackgroundColourDefaultValue));
	}

	public void updateReferenceFile() {
		// An external reference URL takes precedence, then an internal reference element
		// ("Included Internally"), and otherwise "Not Specified" is shown.
		String refFile = kNotSpecified;
		String xRefURL = getFileXElement().getExternalReferenceURL();
		if(null != xRefURL)
			refFile = xRefURL;
		else  {
			if(null != getFileXElement().getInternalRefernceElement()) {
				refFile = kInternalReferenceFile;
			}
		}
		
		iReferenceFile.setStringValue(refFile);
		
	}
}
