/*
 * Picks out target elements that sit directly under a trans-unit not marked translate="no", so the
 * iterator from createTranslationNodeIterator walks only translatable target text within an
 * element's subtree.
 */
package com.ralritor.loc.xliff;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.NodeIteratorImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

public class TranslationNodeFilter implements NodeFilter {

  public TranslationNodeFilter() {
  }

  public short acceptNode(Node node) {
    short result = FILTER_REJECT;
    if (
        (Node.ELEMENT_NODE == node.getNodeType()) &&
            (node.getNodeName().equals("target"))) {

      // let's now check to see if our kind of parent...

      Element parent = (Element) node.getParentNode();

      if (parent.getNodeName().equals("trans-unit") &&
          false == "no".equals(parent.getAttribute("translate"))) {
        result = FILTER_ACCEPT;
      }
    }
    return result;
  }

  public static NodeIterator createTranslationNodeIterator(Element element) {
    return new NodeIteratorImpl((DocumentImpl) element.getOwnerDocument(),
        element, NodeFilter.SHOW_ELEMENT, new TranslationNodeFilter(), false);
  }
}
