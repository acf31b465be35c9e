/*
 * Keeps name/value preferences inside an XLIFF DOM document, with one prop element per preference
 * whose prop-type attribute holds name=value. Every lookup goes to the first file element, then
 * its first header, then that header's first prop-group, and creates the prop-group if none is
 * found. It then scans the prop children for one whose prop-type starts with the name followed by
 * =. setPref rewrites that prop or appends a new one. All changes are made in place on the
 * Document given to the constructor.
 */
package com.ralritor.lfe.prefs;

import com.ralritor.xml.XMLUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

// XliffParasitePrefs
// Stores preferences inside an XLIFF document as prop elements in the prop-group of the first file's header

public class XliffParasitePrefs {

  public XliffParasitePrefs(Document parentDocument) {
    mParentDocument = parentDocument;
  }

  /**
   * Appends an empty prop-group to the first header of the first file; with no file element it
   * prints a stack trace and returns null.
   */
  protected Element createParasitePoint(Document doc) {
    Element parasitePoint = null;
    Element firstFile = getFirstFile(doc);
    if (null != firstFile) {
      Element firstHeader =  getFirstHeader(firstFile);
      parasitePoint = XMLUtilities.createAndAddElement("prop-group", null, firstHeader);
    }else{
      new Exception("Document Does not contain any files").printStackTrace();
    }
    return parasitePoint;
  }
  /**
   * Appends a prop with no attributes to the prop-group, or prints a message and returns null when
   * no prop-group is found or made.
   */
  public Element createPrefElement() {
    Element newPref = null;
    Element parasitePoint = getParasitePoint(mParentDocument);
    if (null != parasitePoint) {
      newPref = XMLUtilities.createAndAddElement("prop", null, parasitePoint);
    } else {
      System.out.println("Couldn't Create Pref Element in Doc");
    }
    return newPref;
  }

  /**
   * Returns the first node the named-element iterator yields for file, cast to Element.
   */
  protected Element getFirstFile(Document doc) {
    NodeIterator childGroupElementIterator =
      XMLUtilities.createNamedElementIterator(doc, "file");
    return (Element)childGroupElementIterator.nextNode();
  }

  protected Element getFirstHeader(Element file) {
    NodeIterator childGroupElementIterator =
        XMLUtilities.createNamedElementIterator(file, "header");
      return (Element)childGroupElementIterator.nextNode();
  }

  /**
   * Any exception thrown while finding or creating the prop-group is discarded, leaving null as
   * the result.
   */
  protected Element getParasitePoint(Document doc) {
    Element parasitePoint = null;
    try {


    NodeIterator propGroupElementIterator =
    XMLUtilities.createNamedElementIterator(getFirstHeader(getFirstFile(doc)), "prop-group");
    parasitePoint = (Element)propGroupElementIterator.nextNode();
    // Creates the prop-group on first use so that later lookups find it.
    if (null == parasitePoint) parasitePoint = createParasitePoint(doc);
    } catch (Exception e) {

    }
    return parasitePoint;



  }
  public Element getPrefElement(String prefName) {
    Element targetPropElement = null;
    Element parasitePoint = getParasitePoint(mParentDocument);
    if (null != parasitePoint) {
      NodeIterator childPropElementIterator =
      XMLUtilities.createNamedElementIterator(parasitePoint, "prop");
      // Adding = keeps one name from matching a longer one: for the name a the prefix is a=, which
      // a prop holding ab=1 does not start with.
      String prefNameEquals = prefName + "=";
      Element curPropElement = null;
      // The loop stops at the first match, so if two props share a name the earlier one wins.
      do {
        curPropElement  = (Element)childPropElementIterator.nextNode();
        if (null != curPropElement ) {
          String propName = curPropElement.getAttribute("prop-type");
          boolean itsThisOne = propName.startsWith(prefNameEquals);
          if (itsThisOne) targetPropElement = curPropElement;
        }
      } while ((null != curPropElement) && (null == targetPropElement));
    }
    return targetPropElement;
  }

  public String getPref(String prefName) {
    String value = null;
    Element prefElement = getPrefElement(prefName);
    if (null != prefElement) {
      String props = prefElement.getAttribute("prop-type");
      // The value is everything after name=; for prop-type lastElementID=42 the substring starts
      // at index 14 (13 + 1), giving 42, and any later = signs stay in the value.
      value = props.substring(prefName.length() + 1);

    }
    return value;
  }

  public String getPref(String prefName, String defaultVal) {
    String value = getPref(prefName);
    // The default is used only when no prop matches; a prop holding name= returns an empty string.
    if (null == value) value = defaultVal;
    return value;
  }

  public boolean getPref(String prefName, boolean defaultVal) {
    String defaultValStr = (defaultVal) ? kTrueStringValue : kFalseStringValue;
    String value = getPref(prefName, defaultValStr);
    // Lower-cases before comparing, so TRUE and True both read as true.
    value = value.toLowerCase();
    return value.equals(kTrueStringValue);
  }

  /**
   * Replaces the whole prop-type with name=value; if no prop can be found or created the call
   * changes nothing.
   */
  public void setPref(String prefName, String prefValue) {
   Element prefElement = getPrefElement(prefName);
    if (null == prefElement) {
      prefElement = createPrefElement();
    }
    if (null != prefElement) {
      String prefPair = prefName + "=" + prefValue;
      prefElement.setAttribute("prop-type", prefPair);
    }
  }

  /**
   * Document that every read and write works on directly.
   */
  protected Document mParentDocument;

  public static final String kTrueStringValue = "true";
  public static final String kFalseStringValue = "false";
}
