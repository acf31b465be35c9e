/*
 * Previews one XLIFF file element as two HTML files, one exported with translations and one
 * without. Both files are written next to the document and shown through file URLs placed in text
 * fields. reload does the export and also re-registers for the X.DomChanged notification from the
 * element's owner document; when that notification arrives, the window closes. Each time the
 * window becomes key, the last element is exported again, and the highlight checkbox triggers the
 * same reload. The progress indicators spin from awakeFromNib until the first reload finishes.
 */
package com.ralritor.lfe.cocoa.html;

import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSDocument;
import com.apple.cocoa.application.NSProgressIndicator;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.application.NSWindowController;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.html.URLUTF8Encoder;
import com.ralritor.lfe.utils.FileUtilities;
import com.ralritor.lfe.xliff.dom.XliffXHTMLUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HTMLPreviewWindowController extends NSWindowController {
	
	public NSTextField iOriginalURLHolder;
	public NSTextField iTranslatedURLHolder;
	public NSView iTranslatedWebView;  
	public NSView iOriginalWebView;
	public NSTextField iDummyField;
	public NSProgressIndicator iOriginalProgress;
	public NSProgressIndicator iTranslatedProgress;
	protected NSDocument mDocument;
	private Element mFileElementToPreview;
	public NSButton iHighlightUntranslatedSections;
	
	public HTMLPreviewWindowController(NSDocument document) {
		super("HTMLPreview");
		setWindowFrameAutosaveName("HTMLPreviewWindow");
		WeakReferenceHolder.sharedInstance().add(this);
		mDocument = document;
	}
	
	public void awakeFromNib() {
		iOriginalProgress.setUsesThreadedAnimation(true);
		iOriginalProgress.startAnimation(this);
		iTranslatedProgress.setUsesThreadedAnimation(true);
		iTranslatedProgress.startAnimation(this);
	}
	
	private void initDOMBasedNotifications(Element fileElementToPreview) {
		Document tmp = fileElementToPreview.getOwnerDocument();

		NSSelector sel = new NSSelector("handleDOMChanged",  new Class[] {Object.class});
		// Removing first keeps only one registration for this name. reload runs every time the
		// window becomes key, so adding without removing would deliver the notification more than
		// once.
		NSNotificationCenter.defaultCenter().removeObserver(this, "X.DomChanged", null);
					
		NSNotificationCenter.defaultCenter().addObserver(
				this, 
				sel, 
				"X.DomChanged", 
				tmp
		);
	}

	public void handleDOMChanged(NSNotification aNotification) {
		// get rid of observers
		NSNotificationCenter.defaultCenter().removeObserver(this, null, null);
		// and then close the window.
		this.close();
	}
	
	public void highlightUntranslatedSections(NSButton sender) {
		try {
			reload(mFileElementToPreview);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void reload(Element fileElementToPreview) throws IOException {
		// Every reload replaces the registration, including each time the window becomes key.
		// handleDOMChanged and windowWillClose remove it.
		initDOMBasedNotifications(fileElementToPreview);
		mFileElementToPreview = fileElementToPreview;
		// Both output names extend the prefix this returns. For a prefix P, the files are
		// P.lfe-preview-loc.html and P.lfe-preview-orig.html.
		String pathToFile = FileUtilities.getPathFromPathAndFilename(mDocument.fileName());
		String newFileName = pathToFile + ".lfe-preview-loc.html";
		// The translated export passes the checkbox state as the third argument (a nonzero
		// intValue means checked) and true as the fourth. The original export below passes false
		// for both.
		XliffXHTMLUtils.exportHTMLFromXliff(fileElementToPreview, newFileName, 0 != iHighlightUntranslatedSections.intValue(), true);
		
		newFileName = pathToFile + ".lfe-preview-orig.html";
		XliffXHTMLUtils.exportHTMLFromXliff(fileElementToPreview, newFileName, false, false);
		
		String newFileHolder = "file://" + URLUTF8Encoder.partialEncode(pathToFile + ".lfe-preview-loc.html");
		iTranslatedURLHolder.setStringValue(newFileHolder);

        newFileHolder = "file://" + URLUTF8Encoder.partialEncode(pathToFile + ".lfe-preview-orig.html");
		iOriginalURLHolder.setStringValue(newFileHolder);

        // First responder moves through both URL fields and ends on the dummy field, so neither
        // URL field keeps focus.
        iDummyField.becomeFirstResponder();
		iTranslatedURLHolder.becomeFirstResponder();
		iOriginalURLHolder.becomeFirstResponder();
		iDummyField.becomeFirstResponder();

		// make sure the animations stop
		iOriginalProgress.stopAnimation(this);
		iTranslatedProgress.stopAnimation(this);
	}

	public void windowWillClose(NSNotification aNotification) {
		// Removes only the DOM-change registration, unlike handleDOMChanged.
		NSNotificationCenter.defaultCenter().removeObserver(this, "X.DomChanged", null);
	}

	public void windowDidBecomeKey(NSNotification aNotification) {
		// Does nothing until reload has run at least once, because mFileElementToPreview is set
		// only there.
		if (null != mFileElementToPreview) {
			try {
				reload(mFileElementToPreview);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
