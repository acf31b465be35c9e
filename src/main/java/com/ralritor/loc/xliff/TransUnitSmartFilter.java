package com.ralritor.loc.xliff;

import com.ralritor.lfe.rendering.XliffContainersNodeFilter;
import com.ralritor.lfe.xliff.dom.XliffDefinitions;
import com.ralritor.xml.XMLUtilities;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

/**
 * This subclass decides on the 'trans-unit' nodes in the doc. It's subclassed by routines
 * which need to make sub decisions on whether or not to add some of the trans-unit nodes.
 * <p>
 * A trans-unit is accepted when it is translatable and shouldAcceptTransUnit() accepts it;
 * any other container is accepted when it contains at least one accepted trans-unit.
 */
public abstract class TransUnitSmartFilter extends XliffContainersNodeFilter {

  /**
   * Subclasses should override @see shouldAcceptTransUnit rather than this method.
   */
  public short acceptNode(Node node) {
    // Only nodes the superclass accepts are refined. Its other verdicts are returned unchanged.
    short result = super.acceptNode(node);

    if (result == FILTER_ACCEPT) {
      if (XliffDefinitions.isATransUnit(node)) {
        boolean accept = acceptTransUnit((Element) node);
        result = accept ? FILTER_ACCEPT : FILTER_REJECT;
      }
      // else it's going to be some sort of file or xliff container
      else {
        // A container is kept only if some trans-unit under it passes acceptTransUnit. This is
        // checked again for every container visited.
        boolean accept = checkIfContainsAcceptedChild((Element) node);
        result = accept ? FILTER_ACCEPT : FILTER_REJECT;
      }
    }
    return result;
  }

  /**
   * Returns true as soon as one trans-unit inside the container is accepted.
   */
  protected boolean checkIfContainsAcceptedChild(Element xliffContainer) {
    boolean result = false;

    // Only trans-units are examined, and the search stops at the first accepted one.
    NodeIterator nodeIter = XMLUtilities.createNamedElementIterator(xliffContainer, "trans-unit");

    Element transUnit;

    while (null != (transUnit = (Element) nodeIter.nextNode())) {
      if (acceptTransUnit(transUnit)) {
        result = true;
        break;
      }
    }

    return result;
  }

  /**
   * A good chance to weed out nodes that aren't interesting.
   * @param transUnit each transunit element in the document.
   */
  public boolean acceptTransUnit(Element transUnit) {
    boolean result = false;

    // if the translation attr is set, say it's not interested in this trans unit then...
    if (false == transUnit.getAttribute("translate").equals("no")) {
      result = shouldAcceptTransUnit(transUnit);
    }

    return result;
  }

  /**
   * Subclasses should wrap their processing here.
   * @param transUnit each transunit element in the document.
   */
  public abstract boolean shouldAcceptTransUnit(Element transUnit);
}
