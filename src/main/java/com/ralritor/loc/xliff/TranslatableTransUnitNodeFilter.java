/*
 * Filter that yields only trans-unit elements not marked translate="no"; createNodeIterator runs
 * it over an element's subtree.
 */
package com.ralritor.loc.xliff;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.NodeIteratorImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Accept only <trans-unit/> elements and only those that have no attr of translate = "no"
 */
public class TranslatableTransUnitNodeFilter implements NodeFilter {

  public short acceptNode(Node node) {
    // For a NodeIterator, FILTER_REJECT acts like FILTER_SKIP, so trans-units inside a rejected
    // group are still visited.
    short result = FILTER_REJECT;
    if (
        (Node.ELEMENT_NODE == node.getNodeType()) &&
            node.getNodeName().equals("trans-unit") &&
            (false == "no".equals(((Element) node).getAttribute("translate")))) {
      result = FILTER_ACCEPT;
    }
    return result;
  }

  public static NodeIterator createNodeIterator(Element element) {
    // The owner document must be a Xerces DocumentImpl, or the cast throws ClassCastException.
    return new NodeIteratorImpl((DocumentImpl) element.getOwnerDocument(),
        element, NodeFilter.SHOW_ELEMENT, new TranslatableTransUnitNodeFilter(), false);
  }
}
