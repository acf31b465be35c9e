/*
 * Chooses the tree element class from an element's tag name: file, trans-unit and group get their
 * own classes, and any other tag falls back to GenericTreeElement.
 */
package com.ralritor.lfe.cocoa.document.tree;

import org.w3c.dom.Element;

public class TreeElementFactory {

	/**
	 * @param in_aNode
	 */
	public static TreeElement createElement(Element in_aNode) {
		TreeElement newEl = null;

		String nodeName = in_aNode.getTagName();
		if (nodeName.equals("file")) {
			newEl = new FileCocoaTreeElement(in_aNode);
		} else if (nodeName.equals("trans-unit")) {
			newEl = new TransUnitCocoaTreeElement(in_aNode);
		} else if (nodeName.equals("group")) {
			newEl = new GroupCocoaTreeElement(in_aNode);
		}
		else {
			newEl = new GenericTreeElement(in_aNode);
		}
		return newEl;
	}
}
