package com.ralritor.lfe.xliff;

import com.apple.cocoa.foundation.NSNotification;
import com.ralritor.cocoa.utils.NotificationMemory;
import com.ralritor.lfe.cocoa.document.tree.TreeElementFactory;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.xliff.tree.MutableTSetXElement;
import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.loc.xliff.TranslatableTransUnitNodeFilter;
import com.ralritor.xml.XMLUtilities;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

/**
* Does operations dependent on XLIFF that are not appropriate to put in the
* container-oriented XliffUtilities class.
*/
public class XliffUtilitiesExtras {

	public XliffUtilitiesExtras() {
		super();
	}

	/**
	* For each translatable trans-unit without a translation, uses its first
	* alternative translation as the translation.
	*/
	public static void promoteBestGuesses(Document aDocument) {
		NodeIterator iter =
			TranslatableTransUnitNodeFilter
				.createNodeIterator(aDocument.getDocumentElement());

		Element transUnit = null;
		MutableTSetXElement tSet = new MutableTSetXElement();
		while (null != (transUnit = (Element) iter.nextNode())) {
			// Only translatable trans-units with an empty translation and at least one alternative
			// are changed. The first alternative, index 0, is used.
			tSet.setDOMElement(transUnit);
			if ((0 == tSet.getTranslationText().length()) &&
				(0 < tSet.getAlternativeTranslationsCount())) {
				tSet.setTranslation(
					tSet.getAlternativeTranslationByIndex(0));
			}
		}
	}

	public static Document copyDocumentAndPromoteBestGuesses(Document oldDoc) {
		Document newDoc = XMLUtilities.duplicateDOM(oldDoc);
		// Promotion runs on the result of duplicateDOM, never on oldDoc.
		promoteBestGuesses(newDoc);
		return newDoc;
	}

	/**
	* Returns a list of the DOM elements of the linked TSets whose
	* translations are different than the one passed in.
	*/
	public static Vector getListOfDifferentItems(TSetXElement anchor) {
		Vector answer = new Vector();
		Vector linkedElements = anchor.getLinkedElements();
		int linkedItemCount = linkedElements.size();
		for (int i = 0; i < linkedItemCount; ++i) {
			TSetXElement transUnit =
				new TSetXElement((Element) linkedElements.elementAt(i));
			// Exact, case-sensitive comparison of translation text.
			if (!anchor.getTranslationText().equals(
				transUnit.getTranslationText())) {
				answer.add(transUnit.getDOMElement());
			}
		}

		return answer;
	}

	/**
	* Return an A → B → C → D string representing the element's path.
	*/
	public static String buildElementPath(Element anElement, boolean andItself) {
		// The walk starts at the parent, so the element's own name is added only through
		// andItself.
		Element currentElement = (Element) anElement.getParentNode();
		boolean firstSegment = false;
		String answer = "";
		if (andItself) {
			answer = TreeElementFactory.createElement(anElement).name();
			firstSegment = true;
		}
		// Stops below the xliff root, so "xliff" never appears in the path.
		while ((null != currentElement) &&
				(!currentElement.getTagName().equals("xliff"))) {
			String name =
				TreeElementFactory.createElement(currentElement).name();

			// If we got something reasonable...
			// (For implicit filenames, we get < filename >.)
			if (!name.startsWith("<")) {
				if (!firstSegment) {
					answer = name;
					firstSegment = true;
				} else {
					// Ancestors are prepended. Example: an element X in group G in file F gives "F
					// → G → X", or "F → G" without andItself.
					answer = name + " \u2192 " + answer;
				}
			}

			currentElement = (Element) currentElement.getParentNode();
		}
		return answer;
	}

	public static String getCurrentFile() {
		NSNotification aNotification =
			NotificationMemory.sharedInstance()
				.lastValueForNotification("X.FocusedTSet");
		
		if (null != aNotification) {
			TSetXElement element =
				XliffNotifications.getTSetFromNotification(aNotification);
			System.out.println("theTSet.getOriginalFilePath() = '" +
				element.getOriginalFilePath() + "'");
		}
		
		return null;
	}
}
