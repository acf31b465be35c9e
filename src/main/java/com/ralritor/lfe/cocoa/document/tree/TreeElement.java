/*
 * Contract that each row of the document tree fulfils, so outline code can ask any node for its
 * DOM element, label, text, icon, children by index and counts without knowing its concrete kind.
 */
package com.ralritor.lfe.cocoa.document.tree;

import com.apple.cocoa.application.NSImage;

import org.w3c.dom.Element;

public interface TreeElement {

	public abstract Element getDOMElement();

    public abstract String name();

    public abstract String contents();

    public abstract String path();

    public abstract String description();

    public abstract NSImage icon();

    public abstract boolean hasChildren();

    public abstract int numberOfChildren();

    public abstract int numberOfLocalisableItems();

    public abstract int numberOfTranslations();

    public abstract TreeElement childForIndex(int in_iCount);

    public abstract Object getDescriptionToDisplay();

}
