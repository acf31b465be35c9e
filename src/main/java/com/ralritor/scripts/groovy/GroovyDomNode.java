package com.ralritor.scripts.groovy;

import groovy.lang.DelegatingMetaClass;
import groovy.lang.GroovyObjectSupport;
import groovy.lang.MetaClass;

import java.util.ArrayList;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GroovyDomNode extends GroovyObjectSupport 
{

  protected Node mNode;
  
  /**
   * Constructor
   */
  public GroovyDomNode(Node node)
  {
    super();
    mNode = node;
    
    // Passing the inherited MetaClass back through setMetaClass wraps it in the delegator below,
    // so attribute access is routed through getProperty.
    setMetaClass(getMetaClass());
  }
  
   
  /**
   * Required override of GroovyObjectSupport.getProperty
   */  
  public Object getProperty(String aPropertyName)
  {
    Object theResult = null;
    // 
    // Check for special case xpath operators
    //
    if("..".equals(aPropertyName))
      theResult = getParent();
    else 
      if("*".equals(aPropertyName))  // get all Nodes
      theResult = getChildren();
    else
      if("**".equals(aPropertyName))  // descendants are not supported
      ;
    else 
      if( aPropertyName.startsWith("@") )
        theResult = getElementAttribute(aPropertyName.substring(1));
    else
    theResult = getNamedChildren(aPropertyName);
    
    return theResult;
  }
  
  /**
   * Runs through all the child nodes looking for those
   * whose name matches aPropertyName and wraps each one in
   * a new GroovyDomNode instance.
   */
  private Object getNamedChildren(String aPropertyName)
  {
    ArrayList theList = new ArrayList();
    // Only the part after the first colon is compared, so "ns:item" matches children whose node
    // name is exactly "item".
    String theName = aPropertyName == null ? null : removeNameSpace(aPropertyName);
    NodeList nodes = mNode.getChildNodes();
    int l = nodes.getLength();
    for (int i = 0; i < l; i++) 
    {
      Node current = nodes.item(i);
      // A null name matches every child, including text and comment nodes, and each one is
      // wrapped.
      if( theName == null || theName.equals(current.getNodeName()) )
        theList.add(new GroovyDomNode(current));
    }
    
    // No match gives null rather than an empty list.
    return theList.size() > 0 ? theList : null;
    
  }
  
  //
  // Returns all the nodes that directly beneath the current node.
  //
  private Object getChildren()
  {
    return getNamedChildren(null);
    
  }
  
  private Object getParent()
  {
    return null == mNode.getParentNode() ? 
           null : new GroovyDomNode(mNode.getParentNode() );
  }

  
  /**
   * Return the attribute of this node.
   * This only makes sense if mNode is an Element.
   * 
   * @param aPropertyName Full name including namespace of the attribute
   * @return the value or null if if doesn't exist or if it's not an Element
   */
  private String getElementAttribute(String aPropertyName)
  {
    String theResult = null;
    
    if( Node.ELEMENT_NODE == mNode.getNodeType() )
    {
      // Remove the namespace since you probably won't have the correct id
      // to associate it with the correct namespace anyway.
      String theName = removeNameSpace(aPropertyName);
      if( ((Element)mNode).hasAttribute(theName) )
        theResult = ((Element)mNode).getAttribute(theName);
    }
    return theResult;    
  }
  
  /**
   * Strips only up to the first colon, so "a:b:c" becomes "b:c".
   */
  private String removeNameSpace(String aFullName)
  {
    int colonIndex = aFullName.indexOf(":");
    return colonIndex == -1 ? aFullName : aFullName.substring(colonIndex + 1);
  }
  
  /** 
   * Override
   * @see groovy.lang.GroovyObjectSupport#setProperty(java.lang.String, java.lang.Object)
   */ 
  public void setProperty(String property, Object newValue)
  {
    //
    // Only Elements carry attributes that can be set.
    //
    if( Node.ELEMENT_NODE == mNode.getNodeType() )
      ((Element)mNode).setAttribute(property, newValue.toString());
    
  }
  
  /** 
   * Override
   * @see groovy.lang.GroovyObjectSupport#invokeMethod(java.lang.String, java.lang.Object)
   */ 
  public Object invokeMethod(String name, Object args) 
  {
    Object theResult = null;
    
    // Every method other than xpath returns null; the first argument's toString is used as the
    // expression.
    if( name.equals("xpath") )
      theResult = xpath(((Object[])args)[0].toString());
    
    return theResult;
  }
  
  /**
   * Select the nodes matching aPath below this node and wrap each one.
   */
  private ArrayList xpath(String aPath)
  {
    ArrayList theList = new ArrayList();
    
    try
    {
        // The expression is evaluated with mNode as the context node, so relative paths start
        // here.
        NodeList nodes = XPathAPI.selectNodeList(mNode, aPath);
        int l = nodes.getLength();
        for (int i = 0; i < l; i++) 
        {
          Node current = nodes.item(i);
          theList.add( new GroovyDomNode(current) );
        }
    }
    catch (TransformerException te)
    {
        // A bad expression is only printed, and the caller gets an empty list.
        te.printStackTrace();
    }
    
    return theList;
  }

  
 /**
  * Override to return a MetaClass that wraps the passed in MetaClass
  * so we can override what some methods do.
  * @see groovy.lang.DelegatingMetaClass
  */
  public void setMetaClass(MetaClass metaClass)
  {
    DelegatingMetaClass theDelegator = new DelegatingMetaClass(metaClass)
    {
      // A script's node.@name arrives here and becomes getProperty("@name"), so it yields the
      // attribute string or null.
      public Object getAttribute(Object ignored, String name)
      {
        return GroovyDomNode.this.getProperty("@" + name);
      }
    };

    super.setMetaClass(theDelegator);
  }
  
}
