/*
 * Decides whether an XLIFF document shows PO-specific features and, if it does, opens an
 * information window with bundled HTML. apply asks isAnInterstingDocument, which first looks for a
 * context element typed "x-previous-msgid" and only then scans trans-unit sources for embedded
 * tags. showAlert opens the main bundle's "podemo.html" and gives a reader on it to a new
 * AdWindowController, which is then shown. Each alert replaces the controller held in
 * adWindowController.
 */
package com.ralritor.lfe.cocoa.windows.editor;

import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSBundle;
import com.ralritor.lfe.xliff.dom.XliffDefinitions;
import com.ralritor.xml.SyntaxUtils;
import com.ralritor.xml.XMLUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

public class PoPolicy {
	private static final Logger logger = Logger
			.getLogger(PoPolicy.class.getName());

	protected AdWindowController adWindowController;
	
	public void apply(Document doc, NSWindow windowToAttachWindowTo) {
		System.out.println("PoPolicy.apply()");
		if (isAnInterstingDocument(doc)) {
			showAlert(windowToAttachWindowTo);
		}
	}

	protected void showAlert(NSWindow windowToAttachWindowTo) {
		System.out.println("PoPolicy.showAlert()");
		String path = NSBundle.mainBundle().pathForResource("podemo","html");
		BufferedReader br;
		try {
			// The reader is not consumed here; the controller reads it when its interface loads.
			br = new BufferedReader(new FileReader(new File(path)));
			adWindowController = new AdWindowController(windowToAttachWindowTo,br);
			adWindowController.showWindow(windowToAttachWindowTo);
		} catch (FileNotFoundException e) {
			// If the file cannot be opened, the failure is logged at WARNING and no window is
			// shown.
			logger.log(Level.WARNING,"Couldn't find default ad file",e);
		}
	}

	protected boolean isAnInterstingDocument(Document doc) {
		// Short-circuits, so the tag scan over every source element is skipped once a
		// previous-msgid context is found.
		return checkForPreviousMsgid(doc) || checkForEmbeddedTags(doc);
	}

	protected boolean checkForEmbeddedTags(Document doc) {
		boolean foundEmbeddedTags = false;
		NodeIterator i = XMLUtilities.createNamedElementIterator(doc,
				"source");
		Element e;
		// A single matcher is created with empty input and reset for each source, so no new
		// Matcher is built per element.
		Matcher m = SyntaxUtils.TAG_PATTERN.matcher("");
		while (null != (e = (Element) i.nextNode())) {
			// Only sources whose direct parent counts as a trans-unit are examined; sources
			// elsewhere are skipped.
			if (!XliffDefinitions.isATransUnit(e.getParentNode()))
				continue;
			m.reset(XMLUtilities.getElementValue(e));
			// find() rather than matches(): a tag anywhere in the source text is enough, e.g.
			// plain text with one tag in the middle.
			if (m.find()) {
				foundEmbeddedTags = true;
				break;
			}
		}
		return foundEmbeddedTags;
	}

	protected boolean checkForPreviousMsgid(Document doc) {
		boolean found = false;
		NodeIterator i = XMLUtilities.createNamedElementIterator(doc,
				"context");
		Element e;
		while (null != (e = (Element) i.nextNode())) {
			// The literal goes first, so the test is simply false when the attribute is absent.
			if ("x-previous-msgid".equals(e
					.getAttribute("context-type"))) {
				found = true;
				break;
			}
		}
		return found;
	}
	
}
