package com.ralritor.cocoa.utils;

import com.apple.cocoa.application.NSOpenPanel;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSSavePanel;
import com.apple.cocoa.foundation.NSArray;
import com.ralritor.lfe.cocoa.utils.CocoaUtils;
import com.ralritor.loc.LocUtils;

import java.util.Vector;

public class CocoaFileUtilities {

	public static String chooseFile(String buttonTitle, String message, NSArray types) {
		String result = null;
		final NSOpenPanel sp = NSOpenPanel.openPanel();
		// The panel is registered for the length of the modal run and removed afterwards.
		WeakReferenceHolder.sharedInstance().add(sp);
		sp.setPrompt(buttonTitle);
		sp.setMessage(message);
		// runModalForTypes returns NSPanel.OKButton on confirmation, and any other code yields null.
		// Null types allow any file.
		if (NSPanel.OKButton == sp.runModalForTypes(types)) {
			result = sp.filename();
		}
		WeakReferenceHolder.sharedInstance().remove(sp);
		return result;
	}

	public static Vector chooseFiles(String buttonTitle, String message, NSArray types) {
		Vector result = null;
		final NSOpenPanel sp = NSOpenPanel.openPanel();
		WeakReferenceHolder.sharedInstance().add(sp);
		sp.setPrompt(buttonTitle);
		sp.setMessage(message);
		sp.setAllowsMultipleSelection(true);
		if (NSPanel.OKButton == sp.runModalForTypes(types)) {
			// A cancelled panel returns null, not an empty Vector.
			result = CocoaUtils.vectorFromArray(sp.filenames());
		}
		WeakReferenceHolder.sharedInstance().remove(sp);
		return result;
	}

	// TODO Create a Java equivalent of this method (in
	// com.ralritor.saveutils.java)
	// TODO Refactor this to use NSSavePanel.beginSheetForDirectory(..,
	// conextInfo)
	// so a sheet is displayed instead of a modal window
	public static String showSaveAs(String msg) {
		String filename = null;
		NSSavePanel panel;
		panel = NSSavePanel.savePanel();

		// Give the panel a message
		panel.setMessage(msg);

		// put something in the okay button
		panel.setPrompt(LocUtils.locString("Save As", "Used as the prompt in the Save Panel"));

		// run the panel
		if (NSPanel.OKButton == panel.runModal()) {
			// Only the OK button yields a filename; Cancel returns null.
			filename = panel.filename();
		}
		return filename;
	}
}
