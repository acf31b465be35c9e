/*
 * Walks an XLIFF DOM with a TreeWalker and calls a fixed sequence of append hooks, which
 * subclasses override to produce output; the base hooks do nothing. render visits the walker's
 * root and each node after it, sending file, group and trans-unit elements to their own render
 * methods. A group reached before any file first renders the header of its enclosing file. Each
 * trans-unit not marked translate=no is counted, and its notes, context, source, translation and
 * alternatives are rendered between a head gap and a tail gap. render resets the counter, the
 * progress object and the header flag at the start of every run.
 */
package com.ralritor.lfe.rendering;

import com.ralritor.lfe.xliff.AltTransHelper;
import com.ralritor.lfe.xliff.dom.XliffDefinitions;
import com.ralritor.xml.XMLUtilities;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;
import org.w3c.dom.traversal.TreeWalker;

public abstract class XliffRenderer {

  /**
   * Climbs parent links from startNode, including startNode itself, until it reaches an element
   * tagged file.
   */
  public Element getParentFile(Element startNode) {
    Element file = null;
    file = startNode;
    while ((null != file) && (!file.getTagName().equals("file"))) file = (Element)file.getParentNode();
    return file;
  }


  public int getNumberOfTransUnitsProcessed() {
    return mNumTransUnitsProcessed;
  }

  public void render(TreeWalker treeWalker, XliffRendererProgress progress) {
    mFileHeaderShown = false;
    mProgress = progress;
    mNumTransUnitsProcessed = 0;

    // Iterate over all the nodes


    mTreeWalker = treeWalker;
    // Starts from the walker's root and then calls nextNode, so the root itself is rendered too.
    Node node = mTreeWalker.getRoot();
    while (null != node) {
      {
        // Every visited node is cast to Element, so the walker must yield only elements or the
        // cast fails.
        Element curElement = (Element)node;
        if (XliffDefinitions.isAFileElement(curElement)) {
          renderAFileElement(curElement);
        } else {
          if (XliffDefinitions.isAGroupElement(curElement)) {
            renderAGroupElement(curElement);
          } else {
            if (XliffDefinitions.isTSet(curElement)) {
              renderATransUnitElement(curElement);
            }  // 'if trans-unit'

          }  // 'if group'
        }   // 'if file'
      }


      // Then go on to the next node
      node = mTreeWalker.nextNode();

    }

  }

    public void renderAFileElement(Element fileElement) {

    appendFileHeader(fileElement);
    mFileHeaderShown = true;
    }

    public void renderAGroupElement(Element groupElement) {
    // Emits the enclosing file's header first when the walk has not shown one yet, for example
    // when the walker is rooted at a group.
    if (false == mFileHeaderShown) renderAFileElement(getParentFile(groupElement));
    appendGroupHeader(groupElement);

    renderAllNotes(groupElement);

    }

  public void renderATransUnitElement(Element tSetElement) {

    // Units with translate=no are skipped and not counted; getAttribute returns an empty string
    // when the attribute is absent, so such units are rendered.
    if (false == tSetElement.getAttribute("translate").equals("no")) {
      mNumTransUnitsProcessed++;

      appendHeadGap(tSetElement);

      appendResourceType(tSetElement);
      appendResourceName(tSetElement);

      renderAllNotes(tSetElement);
      renderAllContextInformation(tSetElement);

      appendSourceTitle(tSetElement);
      appendSourceContent(tSetElement);
      appendTranslationTitle(tSetElement);
      appendTranslationContent(tSetElement);
      renderAllAlternativeTranslations(tSetElement);
      appendTailGap(tSetElement);
    }

  }

  /**
   * AltTransHelper supplies the count and the text of each alternative by index; title hooks
   * receive the zero-based index.
   */
  public void renderAllAlternativeTranslations(Element tSetElement) {
     AltTransHelper altTransHelper = new AltTransHelper(tSetElement);
     int altTransCount = altTransHelper.count();
     String altTrans = null;
     for (int x = 0; x < altTransCount; x++) {
       appendAlternativeTranslationTitle(x);
       altTrans = altTransHelper.getAltTransByIndex(x);
       appendAlternativeTranslationContent(altTrans);
     }
  }
  public void appendAlternativeTranslationTitle(int index) {}
  public void appendAlternativeTranslationContent(String altTransText) {}


  public void renderAllNotes(Element groupOrTSetElement) {

    renderAllDirectNotes(groupOrTSetElement);

  }

  /**
   * The parent check means only notes that are direct children of this element are rendered.
   */
  public void renderAllDirectNotes(Element groupOrTSetElement) {

    Element curNote = null;

    NodeIterator noteNodeIterator = XMLUtilities.createNamedElementIterator(groupOrTSetElement, "note");
    do {
      curNote = (Element)noteNodeIterator.nextNode();
      if (null != curNote) {
        if (curNote.getParentNode() == groupOrTSetElement) renderOneNote(curNote);
      } // 'if curNote'
    }
    while (null != curNote);
  }

  /**
   * Renders each context-group the iterator yields for this unit, in iterator order.
   */
  protected void renderAllContextInformation(Element tSetElement) {
      NodeIterator contextGroupIterator = XMLUtilities.createNamedElementIterator(tSetElement, "context-group");
      Element curContextGroup = null;
      do {
        curContextGroup = (Element)contextGroupIterator.nextNode();
        if (null !=  curContextGroup) {
          renderOneContextGroup(curContextGroup, tSetElement);
        }
      } while (null != curContextGroup );

  }

  protected void renderOneContextGroup(Element curContextGroup, Element tSetElement) {
    String purpose = curContextGroup.getAttribute("purpose");

    // A group whose purpose is location, in any letter case, is passed whole to
    // renderLocationContext; for any other purpose each context element is rendered on its own.
    if (purpose.equalsIgnoreCase("location")) {
      renderLocationContext(curContextGroup, tSetElement);
    } else {
      NodeIterator contextIterator = XMLUtilities.createNamedElementIterator(curContextGroup, "context");
      Element curContext = null;
      do {
         curContext = (Element)contextIterator.nextNode();
         if (null !=  curContext) {
           renderOneContextElement(curContext, tSetElement);
         }
       } while (null != curContext );
    }
  }

   private void renderOneContextElement(Element curContext, Element tSetElement) {
     String contextType = curContext.getAttribute("context-type");
     // The base filter always returns false, so these contexts appear only when a subclass
     // overrides shouldRenderThisContextElement.
     if (shouldRenderThisContextElement(contextType, curContext)) {
       appendContextTitle(contextType, curContext, tSetElement);

       appendContext(contextType, curContext, tSetElement);
     }
   }

  protected boolean shouldRenderThisContextElement(String contextType,  Element curContext) {
    return false;
  }


 public void renderLocationContext(Element curContextGroup, Element tSetElement) {
   String file = null;
   String lineNumber = null;
   // Searches the whole trans-unit, not just this group, for linenumber and sourcefile contexts;
   // either value stays null if not found.
   Element contextLinenumberElement = XMLUtilities.getElementByAttributeValue(tSetElement, "context-type", "linenumber");
   if (null !=  contextLinenumberElement) lineNumber = XMLUtilities.getElementValue(contextLinenumberElement);
   Element contextFileElement = XMLUtilities.getElementByAttributeValue(tSetElement, "context-type", "sourcefile");
   if (null !=  contextFileElement) file = XMLUtilities.getElementValue(contextFileElement);
   appendLocationContextTitle(curContextGroup, file, lineNumber, tSetElement);
   appendLocationContext(curContextGroup, tSetElement);

}

  public void renderOneNote(Element curNote) {
    appendNoteTitle(curNote);
    appendNoteContent(curNote);
  }
  public void appendNoteTitle(Element curNote) {}
  public void appendNoteContent(Element curNote) {}

  /**
   * Climbs through each ancestor that is an element, stopping at the Document node, and renders
   * that ancestor's own note children.
   */
  public void renderAllParentNotes(Element tSetElement) {
      Node parentNode = tSetElement.getParentNode();
      while ((null != parentNode) && (Node.ELEMENT_NODE == parentNode.getNodeType())) {
        renderOneParentsNotes((Element)parentNode);
        parentNode = parentNode.getParentNode();
      }
  }

  public void renderOneParentsNotes(Element parentNode) {

     Node childNode = parentNode.getFirstChild();
     while (null != childNode) {

       // Walks sibling links, so only notes that are direct children of parentNode are rendered.
       if ((Node.ELEMENT_NODE == childNode.getNodeType() && childNode.getNodeName().equals("note")) ) {
         Element noteElement = (Element)childNode;
         appendAParentsNoteTitle(noteElement);
         appendAParentsNoteContent(noteElement);
       }
     childNode = childNode.getNextSibling();
   }
  }

  /**
   * Ancestor notes go through the ordinary note hooks unless a subclass overrides these two
   * methods.
   */
  public void appendAParentsNoteTitle(Element curNote) {
    appendNoteTitle(curNote);
  }
  public void appendAParentsNoteContent(Element curNote) {
    appendNoteContent(curNote);
  }


  // These methods are responsible for appending to visible record
  public void appendFileHeader(Element tSetElement){}

  public void appendGroupHeader(Element tSetElement){}

  /**
   * Called before and after each rendered trans-unit.
   */
  public void appendHeadGap(Element sourceClueElement){}

  public void appendTailGap(Element sourceClueElement){}

  public void appendResourceTitle(Element sourceClueElement){}

  public void appendResourceType(Element sourceClueElement){}

  public void appendResourceName(Element sourceClueElement){}

  public void appendSourceTitle(Element sourceClueElement){}

  public void appendSourceContent(Element sourceClueElement){}

  public void appendTranslationTitle(Element sourceClueElement){}

  public void appendTranslationContent(Element sourceClueElement){}

  public void appendContextTitle(String contextType, Element context, Element tSetElement){}

  public void appendContext(String contextType, Element context, Element tSetElement){}

  public void appendLocationContext(Element curContextGroup, Element tSetElement){}

  public void appendLocationContextTitle(Element curContextGroup, String file, String lineNumber, Element tSetElement){}


  // Maintained by 'render'
  protected XliffRendererProgress mProgress;


  /**
   * Counts only trans-units not marked translate=no; reset to zero by render.
   */
  int mNumTransUnitsProcessed;
 /**
  * Walker from the latest render call, advanced by render itself.
  */
 protected TreeWalker mTreeWalker;

 /**
  * Set by the first file header and cleared only when render starts again, so later groups never
  * trigger another file header.
  */
 boolean mFileHeaderShown;
}
