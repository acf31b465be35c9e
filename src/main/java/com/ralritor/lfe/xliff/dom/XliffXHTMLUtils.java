/*
 * Describes inline markup elements for display, copies inline style elements from a trans-unit's
 * source section and pastes them onto its translation, places the add-styles window at the caret,
 * and exports an XLIFF tree to HTML. Copy and paste share static state: copyStyles stores the
 * inline elements and the TSetXElement they came from, and pasteStyles applies them only when the
 * editor's current TSetXElement is that same object. Ranges come from getRawStyleRange, which
 * turns the editor selection into an offset from the start of a named text section, or null when
 * the caret is not in that section; callers beep on null.
 */
package com.ralritor.lfe.xliff.dom;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSTextStorage;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRange;
import com.apple.cocoa.foundation.NSRect;
import com.ralritor.lfe.cocoa.editor.XliffTextView;
import com.ralritor.lfe.cocoa.rendering.TSetTextAttributes;
import com.ralritor.lfe.cocoa.windows.info.AddStylesWindowController;
import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.loc.LocUtils;
import com.ralritor.loc.html.HTMLExporter;
import com.ralritor.xml.utils.InlineHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Util methods for XHTML Xliff Markup.
 */
public class XliffXHTMLUtils {

    /**
     * Attributes with the "ts:" prefix are dropped from descriptions; the "xhtml:" prefix is
     * stripped but the attribute is kept.
     */
    private static final String kRalriTorNameSpacePrefix = "ts:";
    private static final String kXHTMLNameSpacePrefix = "xhtml:";

	static public final String kContentTypeAttribute = "ctype";
	/**
	 * Inline content types are this prefix plus a tag letter, e.g. kBoldContentType is "x-html-b".
	 */
	static public final String kXHTMLPrefix = "x-html-";
	static public final String kItalicsContentType    = kXHTMLPrefix + "i";
    static public final String kBoldContentType = kXHTMLPrefix + "b";
    static public final String kUnderlineContentType = kXHTMLPrefix + "u";

    static public final String kBoldDescription = "Bold";
    static public final String kItalicsDescription = "Italics";
    static public final String kUnderlineDescription = "Underline";
    /**
     * Localised once, when the class loads.
     */
    static public final String kUnknownDescription = LocUtils.locString("No Description", "Used when trying to describe an unrecognised inline element.");

    // Used to copy the styles.
    private static Vector mCopiedStyles = new Vector();
    /**
     * Compared by reference in pasteStyles, so a new wrapper for the same trans-unit does not
     * count as a match.
     */
    private static TSetXElement mCopiedStylesParentTSet = null;

    // Used for exports.
    protected static HTMLExporter mHTMLExporter = new HTMLExporter();

	/**
	 * Builds tag-like text from ctype and the attributes: an element with ctype="x-html-b", id="1"
	 * and xhtml:class="a" gives <b class="a">. Attributes appear in the DOM's NamedNodeMap order.
	 */
	public static String describeInlineElement(Element element) {
		StringBuffer description = new StringBuffer();
		description.append("<");
		String explicitTagName = element.getAttribute(kContentTypeAttribute);
		// getAttribute yields an empty string for a missing ctype, so this fails and the element's
		// own name is used.
		if (explicitTagName.startsWith(kXHTMLPrefix)){
			description.append(explicitTagName.substring(kXHTMLPrefix.length()));
		} else {
			if (explicitTagName.length() > 0) {
				description.append(explicitTagName);
			} else {
				description.append(element.getNodeName());
			}
		}
		// Add attributes
		NamedNodeMap attributes = element.getAttributes();
		int numAttributes = attributes.getLength();
		for (int i = 0; i < numAttributes; i++) {
			Node currentattribute = attributes.item(i);
			String name = currentattribute.getNodeName();
			// Skip XLIFF \ Ralritor specific info
			if ((name.equals(XliffDefinitions.kIDAttribute))
				|| 
					(name.equals(kContentTypeAttribute))
				|| 
					(name.startsWith(kRalriTorNameSpacePrefix))
				) {
				continue;
			}
			
			// Remove namespaces from attribute names where relevant
			// ideally these would be handled generically.
			if (name.toLowerCase().startsWith(kXHTMLNameSpacePrefix)) {
				name = name.substring(kXHTMLNameSpacePrefix.length());
			}
			description.append(" ").append(name).append("=\"").append(currentattribute.getNodeValue()).append("\"");
		}
		description.append(">");
		return description.toString();
		
	}
	
    /**
     * Only the three x-html bold, italic and underline types get a fixed word; every other ctype,
     * including none, is passed to handleUnknownContentType.
     */
    public static String buildInlineElementDescription(Element inlineElement){
        // Look at the contenttype - if possible - if none try element name.
        String description = kUnknownDescription;
        String contentType = inlineElement.getAttribute(kContentTypeAttribute);
        if (contentType.equals(XliffXHTMLUtils.kBoldContentType)) {
            description = kBoldDescription;
        } else if (contentType.equals(XliffXHTMLUtils.kItalicsContentType)) {
            description = kItalicsDescription;
        } else if (contentType.equals(XliffXHTMLUtils.kUnderlineContentType)
        	) {
            description = kUnderlineDescription;
        } else {
        	description = handleUnknownContentType(inlineElement, contentType);
        }

        return description;

    }
    
	/**
	 * Unlike describeInlineElement this keeps the id and namespaced attributes, skips only ctype
	 * and adds no closing bracket. With no ctype, an element g with id="3" gives the unknown
	 * description followed by "  <g> id="3"".
	 */
	private static String handleUnknownContentType(Element element, String contentType){
		StringBuffer description = new StringBuffer();
		if (contentType.startsWith(kXHTMLPrefix)){
			description.append(contentType.substring(kXHTMLPrefix.length()));
		} else {
			// Use tag name only if there is no content type
			if (contentType.length() > 0) {
				description.append(contentType);
			} else {
				description.append(kUnknownDescription)
					.append("  <").append(element.getNodeName()).append(">");
			}
		}
		// Add attributes
		NamedNodeMap attributes = element.getAttributes();
		int numAttributes = attributes.getLength();
		for (int i = 0; i < numAttributes; i++) {
			Node currentattribute = attributes.item(i);
			String name = currentattribute.getNodeName();
			// Skip XLIFF specifc info
			if (
				false == name.equals(kContentTypeAttribute)
				) {
				description.append(" ").append(name).append("=\"").append(currentattribute.getNodeValue()).append("\"");
			}
		}
		return description.toString();
	}

	// <add styles functionality>

	public static void copyStyles(XliffTextView currentEditor){
		// The selection must lie in the source text section; the offsets are relative to that
		// section's start.
		NSRange styleRange = getRawStyleRange(currentEditor, "OriginalContent");
		if (null != styleRange) {
			// The earlier copy is overwritten even when this one finds no inline elements, and the
			// beep below then reports an empty copy.
			mCopiedStyles = 
				InlineHelper.sharedInstance().getInlinesForRange(
					currentEditor.getCurrentTSet().getSourceElement(), styleRange.location(), styleRange.maxRange());
			mCopiedStylesParentTSet = currentEditor.getCurrentTSet();
    		if (mCopiedStyles.size() < 1) {
    			NSApplication.beep();
    		}
		} else {
			NSApplication.beep();
		}
	}

    public static NSRange getRawStyleRange(XliffTextView editee, String sectionName){
        return getRawStyleRange(editee.textStorage(), editee.selectedRange(), sectionName);
    }

	/**
	 * The result keeps the selection length and moves its start to be relative to the section: a
	 * section starting at 40 with a selection at 45 of length 3 gives location 5, length 3. The
	 * length is not clipped to the section's end.
	 */
	public static NSRange getRawStyleRange(NSTextStorage docStore, NSRange selectedRange, String sectionName){
		NSRange result = null;
		String currentSection = TSetTextAttributes.getSectionAtLocation(docStore, selectedRange.location());
		if (sectionName.equals(currentSection)){
			NSRange textRange = TSetTextAttributes.getFullSectionRangeAtLocation(docStore, selectedRange.location());
			// Treat same sections in error as If no selections...
			//  e.g. style range for translation spread to content etc
			int startLocation = selectedRange.location() >= textRange.location() ? 
				selectedRange.location() - textRange.location() : textRange.location();
			result = new NSRange(startLocation, selectedRange.length());
		}
		return result;
	}

	public static void pasteStyles(XliffTextView currentEditor){
		boolean errorOccurred = true;
		TSetXElement currentTSet = currentEditor.getCurrentTSet();
		// Paste needs a non-empty copy taken from this exact TSetXElement object, so styles cannot
		// move between trans-units.
		if ((mCopiedStyles.size() > 0) && (mCopiedStylesParentTSet == currentTSet)){
			// Paste into translation
			NSRange styleRange = getRawStyleRange(currentEditor, "TransContent");
			if (null != styleRange) {
				// Any exception from adding the inlines is printed and leaves errorOccurred true,
				// so the user hears a beep.
				try {
					currentTSet.addInlineElements(
						mCopiedStyles, 
						styleRange.location(), 
						styleRange.maxRange()) ;
					errorOccurred = false;
				} catch (Exception ex) {ex.printStackTrace();} // WIP - return answer.
			}
		}
		if (true == errorOccurred) {
			NSApplication.beep();
		}
	}

	// </add styles functionality>

    // should be in a Xliff specific utils class...
    public static void exportHTMLFromXliff( Element root, String destFile, boolean coloured, boolean locked) throws IOException {
		// FileOutputStream creates or truncates destFile, and the exporter chooses the character
		// encoding from the root element; failure to open the file comes out as IOException.
		OutputStreamWriter wtr = new OutputStreamWriter(
			new FileOutputStream(destFile),
			mHTMLExporter.getEncoding(root));
		mHTMLExporter.exportFile(root, wtr, locked, coloured);
	}

	public static void addInlineElements(XliffTextView textView){
	    // Uses the shared controller, so repeated calls reposition and refill the same window.
	    AddStylesWindowController controller = AddStylesWindowController .getSharedInstance();
		autopositionAddStylesWindow(textView, controller);
	}

	private static void autopositionAddStylesWindow(XliffTextView editor, AddStylesWindowController controller){
		// The caret's glyph x within its line fragment is added to the fragment's origin to get a
		// point at the top of the caret's line in view coordinates.
		NSPoint glyphLocation =
			editor.layoutManager().locationForGlyphAtIndex(editor.selectedRange().location());
		NSRect textLineRect =
			 editor.layoutManager().lineFragmentRectForGlyphAtIndex(editor.selectedRange().location(), null);
    	NSPoint cursorTop = new NSPoint(
    		(textLineRect.x() + glyphLocation.x()),
    		 textLineRect.y());
    	// Move into the window.
    	cursorTop = editor.convertPointFromView(cursorTop, null);
    	NSPoint cursorScreenTop = editor.window().convertBaseToScreen(cursorTop);

		// Now place the window below the above positon.
		NSPoint windowPosition = new NSPoint(cursorScreenTop.x(), (cursorScreenTop.y() - controller.window().frame().height()) - 20);
		controller.window().setFrameOrigin(windowPosition);
		
		// Null when the caret is outside the translation section; the controller receives it as it
		// is.
		NSRange styleRange = getRawStyleRange(editor, "TransContent");
		controller.addStylesFor(editor.getCurrentTSet(), styleRange);		
	}

// Get rid of this - use above...
	public static void addInlineElement(
			XliffTextView currentEditor,
			Element inlineElement){
		boolean errorOccurred = true;
		NSRange styleRange = getRawStyleRange(currentEditor, "TransContent");
		if (null != styleRange) {
			// The single element is wrapped in a Vector so it goes through the same
			// addInlineElements path as pasted styles, but without the same-trans-unit check.
			Vector p = new Vector();
			p.add(inlineElement);
			try {
				currentEditor.getCurrentTSet().addInlineElements(p, styleRange.location(), styleRange.maxRange()) ;
				errorOccurred = false;
			} catch (Exception ex) {ex.printStackTrace();} // WIP - return answer.
		}
		if (true == errorOccurred) {
			NSApplication.beep();
		}
	}

}
