/*
 * Keeps preferences as child elements inside an existing XML document, under a parent element that
 * each subclass picks in getParasitePoint. A preference is the first node that a name-filtered
 * iterator over that parent returns. Its value is read and written through XMLUtilities, and an
 * optional map mirrors its attributes. When an element is absent, setPref creates it and getPref
 * returns the default.
 */
package com.ralritor.prefs;

import com.ralritor.xml.XMLUtilities;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

public abstract class ParasiteXMLPrefs {

	Element mPrefsParent;

	public ParasiteXMLPrefs (Document ioDocument) {

		// This calls an abstract method from the constructor, so fields declared in the subclass
		// are not yet initialised when getParasitePoint runs.
		mPrefsParent = getParasitePoint (ioDocument);
	}

	protected abstract Element getParasitePoint (Document ioDocument);

	public String getPref (String inName, String inDefault, Map ioAttributes) {

		String theResult = null;
		Element theRelevantElement = getPrefElement (inName);

		if (ioAttributes != null) {

			fillAttributesMap (theRelevantElement,ioAttributes);
		}

		// A missing element yields inDefault, and an attributes map passed in is then left
		// unchanged.
		theResult = null != theRelevantElement ? XMLUtilities.getElementValue (theRelevantElement) : inDefault;
		return theResult;
	}

	protected void fillAttributesMap (Element inElement, Map ioMap) {

		if (null != inElement) {

			XMLUtilities.getAttributes (inElement,ioMap);
		}
	}

	public void setPref (String inName, String inValue) {

		setPref (inName, inValue, null);
	}

	public void setPref (String inName, String inValue, Map inAttributes) {

		Element theRelevantElement = getPrefElement (inName);
		if (null != theRelevantElement) {

			XMLUtilities.setElementValue (theRelevantElement,inValue);
		}
		else {

			// The element is created on first set, so later reads and sets find it instead of
			// adding another.
			theRelevantElement = XMLUtilities.createAndAddElement (inName,inValue,mPrefsParent);
		}

		if (null != inAttributes) {

			XMLUtilities.setAttributes (theRelevantElement,inAttributes );
		}
	}

	public Element getPrefElement (String inName) {

		NodeIterator theNodes = XMLUtilities.createNamedElementIterator (mPrefsParent,inName);
		// nextNode returns null when nothing matches, which getPref and setPref treat as an absent
		// preference.
		return (Element) theNodes.nextNode ();
	}
}
