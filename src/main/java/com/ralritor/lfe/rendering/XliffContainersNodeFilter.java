/*
 * Accepts file, group and trans-unit nodes and skips all others, so a TreeWalker still visits the
 * children of skipped nodes.
 */
package com.ralritor.lfe.rendering;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

public class XliffContainersNodeFilter implements NodeFilter {
  public short acceptNode(Node n) {
    String nodeName = n.getNodeName();
    boolean result = false;
    result =  (nodeName.equals("file") || nodeName.equals("group"));
    if (nodeName.equals("trans-unit")) result = true;

    return (result) ? FILTER_ACCEPT : FILTER_SKIP;
  }
}
