/*
 * Shows a window, loaded from the "InfoWindow" interface, whose web view displays HTML read from a
 * Reader supplied at construction. The constructor only stores the reader and the parent window.
 * The HTML is read and handed to the web view in awakeFromNib, once the interface's outlets are
 * connected. attachWindowToParentWindow can place this window as a child of another window.
 */
package com.ralritor.lfe.cocoa.windows.editor;

import com.apple.cocoa.application.NSView;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.application.NSWindowController;
import com.ralritor.cocoa.webkit.WebViewGlue;
import com.ralritor.lfe.utils.FileUtilities;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;

public class AdWindowController extends NSWindowController {
	
	private static final long serialVersionUID = 7129391896341109918L;

	protected NSWindow parentWindow;
	
	protected Reader htmlReader;

	/**
	 * Outlet connected from the interface file; it stays null until the interface loads, so it is
	 * only used from awakeFromNib onward.
	 */
	public NSView iWebView;
	
	public AdWindowController(NSWindow parent,Reader reader) {
		super("InfoWindow");
		System.out.println("AdWindowController.AdWindowController()");
		htmlReader = reader;
		parentWindow = parent;
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see com.apple.cocoa.application.NSWindowController#awakeFromNib()
	 */
	public void awakeFromNib() throws FileNotFoundException, IOException {
		System.out.println("AdWindowController.awakeFromNib()");
		// The whole reader is read into one string, and a read failure propagates out as an
		// IOException.
		String html = FileUtilities.readerToString(htmlReader);
		System.out.println("html : '" + html +"'");
		WebViewGlue.setHTMLContent(iWebView, html);
		System.out.println("iWebView : '" + iWebView +"'");
		if(null != parentWindow) {
		}
	}
	
	/**
	 * Adds this controller's window as a child window of the given window.
	 * @param parent the window to attach to
	 */
	protected void attachWindowToParentWindow(NSWindow parent) {
		
		// The ordering value -1 is Cocoa's "below" ordering, so the child window sits under the
		// parent.
		parent.addChildWindow(window(),-1);
	}
	
}
