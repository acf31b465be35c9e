/*
 * Converts an XLIFF DOM tree into a PODocument by visiting each trans-unit element and turning it
 * into a POEntry. A trans-unit whose parent is a group with restype x-gettext-plurals is not
 * converted alone: the whole group becomes one POEntry when its first member is reached.
 * createEntry fills an entry in a fixed order: source and translation text, the attribute handled
 * by handleYeuckyTransUnit, note comments, a fuzzy flag, context-group comments and msgctxt
 * fields, then x-po-unknown props. Because comments are appended in that order, reordering its
 * calls changes the order of the entry's comment lines.
 */
package com.ralritor.loc.po;

import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.xml.XMLUtilities;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

public class XliffToPOConverter
{

  /**
   * Used for warnings about context groups whose content cannot be turned into PO data.
   */
  static final private Logger logger = Logger.getLogger(XliffToPOConverter.class.getName());

  /**
   *  Iterate over the document, and create an equivalent PODocument
   */
  public PODocument convert(Document document)
  {
    return convert(document.getDocumentElement());
  }

  /**
   *  Iterate over the document, and create an equivalent PODocument
   */
  public PODocument convert(Element root)
  {
    // If the iterator yields no trans-unit elements, this empty document is returned.
    PODocument result = new PODocument();

    // The iterator also yields plural group members one by one; handlePluralEntries acts only for
    // the first member of each group, so the others add nothing here.
    NodeIterator iterator = XMLUtilities.createNamedElementIterator(root, "trans-unit");
    Element current;

    // The loop ends when nextNode returns null; each node is cast to Element.
    while (null != (current = (Element) iterator.nextNode()))
    {
      // see if the element is nested in a group for plural forms
      if (isPluralEntry(current))
        handlePluralEntries(result, current);
      else
        handleNonPluralEntries(result, current);
    }
    return result;
  }

  /**
   *  Return true if this entry was under a "x-gettext-plurals" <group>
   */
  private boolean isPluralEntry(Element entry)
  {
    Element parent = (Element) entry.getParentNode();
    // Both checks are exact and case-sensitive, so members of a group with any other restype
    // become separate ordinary entries.
    return parent.getNodeName().equals("group") && parent.getAttribute("restype").equals("x-gettext-plurals");
  }

  /**
   Handle all the (possibly multiple) entries under a <group>
   */
  private void handlePluralEntries(PODocument poDocument, Element entry)
  {
    // This runs for every member of a plural group, so it continues only for the group's first
    // trans-unit. For members A, B and C it builds one entry when called for A; for B and C the
    // first node is A, not the entry, so nothing is added.
    NodeIterator iterator = XMLUtilities.createNamedElementIterator((Element) entry.getParentNode(), "trans-unit");
    if (iterator.nextNode() == entry)
    {
      // Stepping back makes the first nextNode in the loop return the first member again, so its
      // source becomes the first plural original.
      iterator.previousNode(); // rewind so we can handle the first one as well
      Element current;
      // The singular msgid, msgstr, notes, flags and context come from the first member only; the
      // loop then appends plural forms from every member.
      POEntry poEntry = createEntry(entry);

      while (null != (current = (Element) iterator.nextNode()))
      {
        TSetXElement xliff = new TSetXElement(current);
        // An untranslatable member still adds its source as a plural original but adds no
        // translation or notes, so the two plural lists can differ in length.
        if (true == xliff.isTranslatable())
        {
          poEntry.addOriginalTextPlural(xliff.getSourceText());
          poEntry.addTranslatedTextPlural(getTranslationText(xliff));
          // With isPlural true, addNote keeps only notes from other authors that the entry lacks.
          // Auto, reference and flag notes on members are dropped.
          addNotesFromElement(current, poEntry, true);
        }
        else
          poEntry.addOriginalTextPlural(xliff.getSourceText());
      }
      // The merged entry is added once, after all members have been read.
      poDocument.addEntry(poEntry);
    }
  }

  private void handleNonPluralEntries(PODocument poDocument, Element entry)
  {
    poDocument.addEntry(createEntry(entry));
  }

  private POEntry createEntry(Element entry)
  {
    POEntry poEntry = new POEntry();
    TSetXElement xliffEntry = new TSetXElement(entry);
    // getSourceText may prefix a newline, depending on a property of the trans-unit.
    poEntry.setOriginalText(getSourceText(xliffEntry));
    poEntry.setTranslatedText(getTranslationText(xliffEntry));

    // Runs before any comments are added, so it does not depend on comment order.
    handleYeuckyTransUnit(entry, poEntry);

    addNotesFromElement(entry, poEntry, false);
    regenerateFlagAndReferenceComments(entry, poEntry);
    addAnyUnknownKeywords(entry, poEntry);
    addAnyUnknownComments(entry, poEntry);

    return poEntry;
  }

  /**
   * Retrieves any &lt;prop&gt; elements with "prop-type" == "x-po-unknown-comment" 
   * and creates comments for each
   */
  protected void addAnyUnknownComments(Element entry, POEntry poEntry)
  {
    // prop-type is compared ignoring case; each matching prop's text is added as the comment
    // exactly as written, with no marker added here.
    NodeIterator iterator = XMLUtilities.createNamedElementIterator(entry, "prop");
    Element aProp;

    while (null != (aProp = (Element) iterator.nextNode()))
    {
      if ("x-po-unknown-comment".equalsIgnoreCase(aProp.getAttribute("prop-type")))
      {
        poEntry.addComment(XMLUtilities.getElementValue(aProp));
      }
    }
  }

  /**
   * Retrieves any &lt;prop&gt; elements with "prop-type" == "x-po-unknown-keyword" 
   * and creates POKeywordRawItems for each
   */
  protected void addAnyUnknownKeywords(Element entry, POEntry poEntry)
  {
    NodeIterator iterator = XMLUtilities.createNamedElementIterator(entry, "prop");
    Element aProp;

    while (null != (aProp = (Element) iterator.nextNode()))
    {
      if ("x-po-unknown-keyword".equalsIgnoreCase(aProp.getAttribute("prop-type")))
      {
        poEntry.addUnknownKeywordRawItem(XMLUtilities.getElementValue(aProp));
      }
    }

  }

  private void regenerateFlagAndReferenceComments(Element entry, POEntry poEntry)
  {
    // The fuzzy flag comment is added before any reference or flag comments from context groups.
    tryRegenerateFuzzyFlag(entry, poEntry);

    NodeIterator iterator = XMLUtilities.createNamedElementIterator(entry, "context-group");
    Element current;

    while (null != (current = (Element) iterator.nextNode()))
      regenerateCommentFromContextGroup(current, poEntry);
  }

  private void regenerateCommentFromContextGroup(Element contextGroup, POEntry poEntry)
  {
    String name = contextGroup.getAttribute("name");
    if (name.equals("po-reference"))
    {
      // A purpose of "unknown" means the group holds the native reference text; when that method
      // returns null, no comment is added.
      if ("unknown".equals(contextGroup.getAttribute("purpose")))
      {
        String comment = regenerateUnknownReferenceComment(contextGroup);
        if (null != comment)
          poEntry.addComment(comment);
      }
      else
      {
        // If the group lacks a sourcefile context, this adds an empty comment string.
        poEntry.addComment(regenerateReferenceComment(contextGroup));
      }
    }
    else if (name.equals("po-flag"))
      poEntry.addComment(regenerateFlagComment(contextGroup));
    else if (0 == name.compareToIgnoreCase("po-context"))
      handleContextInformation(contextGroup, poEntry);
    else
    {
      // Any other name prints a stack trace and is skipped; this includes names that differ from
      // po-reference or po-flag only in case, since only po-context is matched ignoring case.
      new Exception("Unexpected Context Group encountered and ignored").printStackTrace();
    }
  }

  /**
   * Entries with unknown reference comments
   * (<context-group name="po-reference" purpose="unknown">) hold the original, native text
   * for the reference comment in a <context> element
   * @param contextGroup the context group holding the reference
   * @return the raw reference text, or null if there is no context element
   */
  protected String regenerateUnknownReferenceComment(Element contextGroup)
  {
    String rawRef = null;
    Element referenceElt = XMLUtilities.getFirstDirectElement(contextGroup, "context", true);

    if (null == referenceElt)
    {
      // The warning includes the group's XML so the offending input can be found.
      logger.warning("context-group didn't contain any context elements\n" + XMLUtilities.toString(contextGroup));
    }
    else
    {
      rawRef = XMLUtilities.getElementValue(referenceElt);
    }

    return rawRef;
  }

  private void handleContextInformation(Element contextGroup, POEntry poEntry)
  {
    NodeIterator iterator = XMLUtilities.createNamedElementIterator(contextGroup, "context");
    Element current;

    while (null != (current = (Element) iterator.nextNode()))
    {
      // The context-type, compared ignoring case, chooses which POEntry field the context's text
      // goes to.
      String contextType = current.getAttribute("context-type");

      if ("x-previous-msgctxt".equalsIgnoreCase(contextType))
        addPreviousMsgctxt(poEntry, current);
      else if ("x-msgctxt".equalsIgnoreCase(contextType))
        addMsgctxt(poEntry, current);
      else if ("x-previous-msgid".equalsIgnoreCase(contextType))
        addPreviousMsgid(poEntry, current);
      else if ("x-previous-msgid-plural".equalsIgnoreCase(contextType))
        addPreviousMsgidPlural(poEntry, current);
      else
        logger.log(Level.WARNING, "unexpected context group encountered and ignored:\n {0}", XMLUtilities.toString(contextGroup));
    }

  }

  protected void addPreviousMsgidPlural(POEntry poEntry, Element current)
  {
    poEntry.setPreviousMsgidPlural(XMLUtilities.getElementValue(current));
  }

  protected void addPreviousMsgid(POEntry poEntry, Element current)
  {
    poEntry.setPreviousMsgid(XMLUtilities.getElementValue(current));
  }

  private void addMsgctxt(POEntry poEntry, Element current)
  {
    poEntry.setMsgctxt(XMLUtilities.getElementValue(current));
  }

  private void addPreviousMsgctxt(POEntry poEntry, Element current)
  {
    poEntry.setPreviousMsgctxt(XMLUtilities.getElementValue(current));
  }

  private String regenerateFlagComment(Element contextGroup)
  {
    // The text of the flag context, such as "c-format", becomes the comment "#, c-format".
    Element flagElt = XMLUtilities.getElementByAttributeValue(contextGroup, "context-type", "flag");

    String flagString = XMLUtilities.getElementValue(flagElt);
    return buildComment(',', flagString);
  }

  protected String regenerateReferenceComment(Element contextGroup)
  {
    String comment = "";

    Element sourceFileElt = XMLUtilities.getElementByAttributeValue(contextGroup, "context-type", "sourcefile");
    if (null == sourceFileElt)
    {
      new Exception("PO Reference context group missing source file specification").printStackTrace();
    }
    else
    {
      String fileRef = XMLUtilities.getElementValue(sourceFileElt);

      Element lineNumberElt = XMLUtilities.getElementByAttributeValue(contextGroup, "context-type", "linenumber");
      if (null == lineNumberElt)
        new Exception("PO Reference context group missing line number specification").printStackTrace();
      // With sourcefile "src/main.c" and linenumber "42" this gives "src/main.c:42" and then the
      // comment "#: src/main.c:42"; without a linenumber the comment is "#: src/main.c".
      String rawRef = (null == lineNumberElt) ? fileRef : buildReferenceComment(fileRef, XMLUtilities.getElementValue(lineNumberElt));
      comment = buildComment(':', rawRef);
    }

    return comment;
  }

  private String buildReferenceComment(String file, String line)
  {
    StringBuffer buf = new StringBuffer();

    buf.append(file).append(":").append(line);

    return buf.toString();
  }

  private void tryRegenerateFuzzyFlag(Element thisEntry, POEntry poEntry)
  {

    // An entry without an approved attribute gets an empty string here, so only an explicit "no"
    // or a needs-review marker adds "#, fuzzy".
    if (("no".equals(thisEntry.getAttribute("approved"))) || XliffMiscellany.transUnitMarkedAsNeedingReview(thisEntry))
    {
      poEntry.addComment(buildComment(',', "fuzzy"));
    }
  }

  private String buildComment(char kind, String comment)
  {
    StringBuffer buf = new StringBuffer();
    // Builds "#", the kind character, a space and the text; for example ',' and "fuzzy" give "#,
    // fuzzy".
    buf.append("#").append(kind).append(" ").append(comment);
    return buf.toString();
  }

  private String getSourceText(TSetXElement xliffEntry)
  {
    String result;

    result = xliffEntry.getSourceText();

    // Only the exact value "true" restores the leading newline, so "Hello" becomes "\nHello".
    String originalStartsOnNewLine = XliffMiscellany.getProperty(xliffEntry.getDOMElement(), "OriginalStartsOnNewLine");

    if ("true".equals(originalStartsOnNewLine))
    {
      StringBuffer buf = new StringBuffer();
      buf.append("\n");
      buf.append(result);
      result = buf.toString();
    }

    return result;
  }

  private String getTranslationText(TSetXElement xliffEntry)
  {
    // The same newline rule as getSourceText is applied, followed by a carriage-return step that
    // source text does not get.
    String result = xliffEntry.getTranslationText();

    String translationStartsOnNewLine = XliffMiscellany.getProperty(xliffEntry.getDOMElement(), "TranslationStartsOnNewLine");

    if ("true".equals(translationStartsOnNewLine))
    {
      StringBuffer buf = new StringBuffer();
      buf.append("\n");
      buf.append(result);
      result = buf.toString();
    }

    // if there are embedded \r, convert them back to \n
    if (-1 != result.indexOf("\r"))
    {
      // Each carriage return becomes a line feed, so "a\rb" becomes "a\nb"; this runs after any
      // newline prefix has been added.
      result = result.replaceAll("\r", "\n"); // convert \r to \n
    }

    return result;
  }

  private void addNotesFromElement(Element thisEntry, POEntry poEntry, boolean isPlural)
  {
    // Each note under the trans-unit is passed to addNote, which chooses whether it becomes a
    // comment.
    NodeIterator iterator = XMLUtilities.createNamedElementIterator(thisEntry, "note");
    Element current;

    while (null != (current = (Element) iterator.nextNode()))
      addNote(poEntry, current, isPlural);
  }

  private void handleYeuckyTransUnit(Element thisEntry, POEntry poEntry)
  {
    // The attribute name is shared with POToXliffConverter; its value is passed on unchanged to
    // markAsYeucky.
    if (thisEntry.hasAttribute(POToXliffConverter.kYeuckyAttribute))
    {
      poEntry.markAsYeucky(thisEntry.getAttribute(POToXliffConverter.kYeuckyAttribute));
    }
  }

  private void addNote(POEntry poEntry, Element noteEntry, boolean isPlural)
  {
    // The comment starts with "#" followed by a marker picked from the note's from attribute: '.',
    // ':' or ',' for the three known authors, and a space for any other author. For example, a
    // note "check this" from another author becomes "# check this".
    StringBuffer buf = new StringBuffer("#");
    String from = noteEntry.getAttribute("from");

    boolean isOtherAuthorComment = false;
    if (from.equals(PODefinitions.kAutoCommentAuthor))
      buf.append('.');
    else if (from.equals(PODefinitions.kReferenceCommentAuthor))
      buf.append(':');
    else if (from.equals(PODefinitions.kFlagCommentAuthor))
      buf.append(',');
    else if (POEntry.kIgnorableAuthorPattern.matcher(from).matches()) // notes from ignorable authors aren't copied into the po
      return;
    else
    {
      isOtherAuthorComment = true;
      buf.append(' ');
    }

    // for plural entries, only add 'other author' comments, and only once: every member carries
    // the entry's comments, and the first member is seen twice
    buf.append(XMLUtilities.getElementValue(noteEntry));
    // Non-plural calls add every note that was not ignored. Suppose each member of a plural group
    // carries the note "check". createEntry adds "# check" from the first member, and the loop
    // then finds the same text on every member, so hasComment blocks each copy.
    if (false == isPlural || (true == isOtherAuthorComment && false == hasComment(poEntry, buf.toString())))
    {
      poEntry.addComment(buf.toString());
    }
  }

  private boolean hasComment(POEntry poEntry, String comment)
  {
    // Scans all of the entry's comments in order and compares each one with exact string equality.
    for (int i = 0; i < poEntry.countComments(); i++)
      if (comment.equals(poEntry.getCommentByIndex(i)))
        return true;
    return false;
  }
}
