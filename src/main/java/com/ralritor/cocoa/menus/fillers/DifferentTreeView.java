/*
 * Walks a DTVNode tree through getFirstChild and sibling and hands each node to the abstract
 * addNode, together with whatever addNode returned for its parent. The root itself is added only
 * after setShowRootNode(true), and deeper levels are visited only when recursion is on; otherwise
 * only the root's direct children are added.
 */
package com.ralritor.cocoa.menus.fillers;

public abstract class DifferentTreeView {
	protected boolean mShowRootNode;
	protected boolean mRecursion;

   protected DifferentTreeView() {
      (new Exception("Don't use this constructor")).printStackTrace();
   }
	public DifferentTreeView(boolean recursion) {
		setRecursion(recursion);		
	}
	public void setRecursion(boolean recursion) {
		mRecursion = recursion;
	}
	public void setShowRootNode(boolean showRootNode) {
		mShowRootNode = showRootNode;
	}
	public void start(DTVNode rootNode) {
		if (mShowRootNode) {
			addNode(rootNode, null , null);
		}
		addAllChildren(rootNode, null);
	}
	protected void addAllChildren(DTVNode node, Object itemObject) {
		DTVNode childAddedNode;
		DTVNode currentNode = node.getFirstChild();
		
		while (null != currentNode) {
			/* add children in preorder: each child is added before its own children */
			childAddedNode = currentNode;
			Object childItemObject = addNode(childAddedNode, node, itemObject);
			if (mRecursion) {
				addAllChildren(currentNode, childItemObject);
			}
			
			currentNode = currentNode.sibling();
		}
	}
	protected abstract Object addNode(DTVNode theNode, DTVNode parent, Object itemObject);
} // End of DifferentTreeView Class
