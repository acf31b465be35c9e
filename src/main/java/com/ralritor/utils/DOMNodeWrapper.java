package com.ralritor.utils;

import org.w3c.dom.Node;

/**
 * A wrapper for Nodes in the DOM.
 * This wrapper was created so we could toString the Node
 * and see the data that's there.
 *
 */
public class DOMNodeWrapper
{
  /**
   * The node is held by reference and can be replaced through setNode.
   */
  Node mNode;
  
  /**
   * Constructor
   * 
   * @param aNode
   */
  public DOMNodeWrapper(Node aNode)
  {
    mNode = aNode;
  }
  
  /** 
   * Return a description that includes the wrapped Node
   */
  public String toString()
  {
    // The text comes from the node's own toString, so its content depends on the DOM
    // implementation.
    return "DOMNodeWrapper : " + mNode;
  }
  
  public Node getNode()
  {
    return mNode;
  }
  
  public void setNode(Node aNode)
  {
    mNode = aNode;
  }
}
