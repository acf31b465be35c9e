package com.ralritor.lfe.xliff.dom;

import com.ralritor.xml.XMLUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Iterates over the note elements found under a file's header, a group or a trans-unit. Removal is
 * not supported.
 */
public class DirectNoteIterator implements Iterator{
    
    protected NodeList mStorage;    
    protected int mNextIndex;
    

    public DirectNoteIterator(Element node) {
        
        // For a file element the notes live in its header, so the search root becomes the header
        // child.
        if (XliffDefinitions.isAFileElement(node)) {
            // This is a file node - notes are placed in the header
            node = (Element)XMLUtilities.getChildNamed(node, XliffDefinitions.kHeaderTag);
        } else if (XliffDefinitions.isAGroupElement(node) || XliffDefinitions.isTSet(node) ) {
            // These nodes can have Notes attached...
        } else {
            System.err.println("DirectNoteIterator Unsupported Node : " + node);
        }
        buildListOfNotes(node);
    }
    
    public void buildListOfNotes(Element node) {
        // Only the direct child notes are collected; notes inside nested groups and
        // trans-units are not included.
        // A file with no header has no notes, and mStorage stays null.
        if (null != node) {
            final List notes = new ArrayList();
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE
                        && XliffDefinitions.kNoteTag.equals(child.getNodeName()))
                    notes.add(child);
            }
            mStorage = new NodeList() {
                public Node item(int index) {
                    return (index >= 0 && index < notes.size()) ? (Node)notes.get(index) : null;
                }
                public int getLength() {
                    return notes.size();
                }
            };
        }
    }
    
    public boolean hasNext() {
        return (null != mStorage) && (mNextIndex < mStorage.getLength()) ;
    }
    
    public Object next() {
        // Returns null instead of throwing once the list is exhausted.
        return hasNext() ? mStorage.item(mNextIndex++) : null;
    }
    
    public void remove() {
        throw new UnsupportedOperationException();
    }

}
