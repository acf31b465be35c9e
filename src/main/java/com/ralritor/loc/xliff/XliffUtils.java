/*
 * Static helpers for reading and shaping XLIFF DOM content: locales, data type, source and target
 * text, a PO contact header, notes, locale display names and rendering through a shared renderer.
 * The fold methods split text on line breaks and hard-wrap each line to a width, optionally only
 * at word boundaries. Word-boundary wrapping uses one static Matcher that foldSingleLine resets on
 * each use.
 */
package com.ralritor.loc.xliff;

import com.ralritor.lfe.cocoa.prefs.AvailableLocalesDataSource;
import com.ralritor.lfe.cocoa.rendering.AttributedStringXliffRenderer;
import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.loc.po.POUtilities;
import com.ralritor.xml.XMLUtilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

public class XliffUtils {
	
	/**
	 * Zero-width match between a non-word, non-backslash character and the last run of word or
	 * backslash characters, followed only by non-word characters up to the end: in "hello wor" it
	 * matches at index 6, before "wor". It needs a preceding character, so it never matches at
	 * index 0.
	 */
	private static Matcher lastWordbreakMatcher = Pattern.compile("(?<=[^\\w\\\\])(?=[\\w\\\\]+\\W*$)").matcher("");

	public static String getContact(Document db) {
		String contact = null;

		// getFirstDataType gives an empty string when there is no file, so the PO branch is
		// skipped.
		if (getFirstDataType(db).toLowerCase().equals("po")) {
			contact = POUtilities.getHeaderAttribute(db, "Report-Msgid-Bugs-To");
		}

		// Never returns null: a missing header or a non-PO document gives an empty string.
		if (contact == null)
			contact = "";

		return contact;
	}

	public static String render(Element e) {
		// The shared renderer keeps its output, so render must run before getRenderedString reads
		// it.
		AttributedStringXliffRenderer.sharedInstance().render(e, null);
		return AttributedStringXliffRenderer.sharedInstance().getRenderedString().stringReference().string();
	}

	public static String getTargetLocale(Document db) {
		return getTargetLocale(db.getDocumentElement());
	}

	public static void getTargetLocaleName(Element context) {
	}

	public static String getTargetLocale(Element context) {
		Element e = XMLUtilities.getFirstNamedElement(context, "trans-unit");

		// Taken from the first trans-unit under context; with none, an empty string.
		return null == e ? "" : new TSetXElement(e).getTargetLocale();
	}

	public static String getSourceLocale(Element context) {
		// getAttribute returns an empty string when the attribute is absent.
		return context.getAttribute("source-language");
	}

	public static String getFirstDataType(Document context) {
		String retval = "";

		NodeIterator itr = XMLUtilities.createNamedElementIterator(context, "file");
		Element file = (Element) itr.nextNode();

		// The result stays an empty string when the document has no file element.
		if (null != file) {
			retval = XliffMiscellany.getDataType(file);
		}

		return retval;
	}

	public static String getSourceText(Element context) {
		Element source = XMLUtilities.getFirstDirectElement(context, "source", true);

		// A missing source gives an empty string, and so does a missing target below.
		return null != source ? XMLUtilities.getElementValue(source) : "";
	}

	public static String getTargetText(Element context) {
		Element target = XMLUtilities.getFirstDirectElement(context, "target", true);

		return null != target ? XMLUtilities.getElementValue(target) : "";
	}

	public static String fold(String s, int width) {
		return fold(s, width, false);
	}

	public static String foldAtWordBoundary(String s, int width) {
		return fold(s, width, true);
	}

	public static String fold(String s, int width, boolean wordboundary) {
		StringBuffer sb = new StringBuffer();
		BufferedReader bi = new BufferedReader(new StringReader(s));

		String line;

		try {
			// readLine splits on \n, \r or \r\n, and the lines are rejoined with \n only; a
			// trailing line break yields no extra empty line, so "a\n" comes back as "a".
			while (null != (line = bi.readLine())) {
				if (sb.length() > 0)
					sb.append("\n");

				// Lines shorter than width stay as they are; word-boundary mode becomes a ban on
				// breaking inside a word.
				sb.append(line.length() < width ? line : foldSingleLine(line, width, !wordboundary));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	public static String foldSingleLine(String s, int width, boolean allowBreakInMiddleOfWord) {
		String retval = s;

		// Each pass cuts off a chunk of at most width characters and recurses on the rest; width
		// must be at least 1 for each chunk to be non-empty.
		if (s.length() > width) {
			String subString = s.substring(0, width);

			// A chunk that already ends in a non-word character, such as a space, is cut there;
			// otherwise it is shortened to just before its last word. With width 10, "hello world
			// again" gives "hello ", then "world ", then "again", so the result is "hello \nworld
			// \nagain". A single word longer than width finds no match and is cut at width.
			if (false == allowBreakInMiddleOfWord && false == subString.matches(".*[^\\w\\\\]$")) {
				lastWordbreakMatcher.reset(subString);
				if (lastWordbreakMatcher.find()) {
					subString = subString.substring(0, lastWordbreakMatcher.start());
				}
			}

			retval = subString + "\n" + foldSingleLine(s.substring(subString.length()), width, allowBreakInMiddleOfWord);
		}

		return retval;
	}

	public static Element addNote(Element context, String from, String noteValue, int priority) {
		Document doc = context.getOwnerDocument();
		Element note = doc.createElement("note");

		note.setAttribute("from", from);
		// The priority is written as its decimal string, and the note is appended as context's
		// last child and returned.
		note.setAttribute("priority", Integer.toString(priority));

		XMLUtilities.setElementValue(note, noteValue);

		context.appendChild(note);

		return note;
	}
	
	public static String getNameOfLocale(String loc) {
		String retval = loc;

		try {
			// On any exception from the lookup, the locale code itself is returned.
			retval = AvailableLocalesDataSource.getNaturalLanguageForm(loc);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return retval;
	}
}
