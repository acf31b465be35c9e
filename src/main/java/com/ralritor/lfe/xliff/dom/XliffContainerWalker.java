package com.ralritor.lfe.xliff.dom;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This is not a general tree walker. It is a simple class to allow iteration of
 * child elements of an xliff group/doc body.
 * 
 * It iterates over trans-unit, file and group elements.
 * 
 * If you just want translatable elements use TranslatableTransUnitNodeFilter.
 * 
 */
public class XliffContainerWalker{

    // Simple. Once we hit the end it is not valid.
    private Node mNextNode;

    /**
	 * Create a Xliff Body Element Walker. 
	 * nextElement() will return the first child if valid. (file/group/trans-unit)
	 * 
	 * @param in requires xliff.
	 */
    public XliffContainerWalker(Element in) {
        // The first child may be text or whitespace, so the walker skips ahead to the first file,
        // group or trans-unit child.
        mNextNode = in.getFirstChild();
		if (false == isValidNode(mNextNode)) {
            moveOn();
        }
    }

    /**
     * Returns null once the children are exhausted, so callers loop until null.
     */
    public Element nextElement() {
        Node result = mNextNode;
        moveOn();
        
        return (Element)result;
    }
    
    /**
     * Stops at the next valid sibling or at the end. Once mNextNode is null it stays null.
     */
    public void moveOn() {
        do {
			if (null == mNextNode) {
			    break;
			}
			mNextNode = mNextNode.getNextSibling();
			if (isValidNode(mNextNode)) {
			    break;
			}
        } while (true); 
    }

	protected boolean isValidNode(Node in) {
		// Only element children are accepted, matched by exact qualified name, so prefixed names
		// do not match.
		if ((in == null) || (in.getNodeType() != Node.ELEMENT_NODE)) {
			return false;
		}
		String name = in.getNodeName();
		
		boolean valid = (name.equals(XliffDefinitions.kTransUnitTag)
			|| name.equals(XliffDefinitions.kGroupTag) || name.equals(XliffDefinitions.kFileTag));
		return valid;
	}

}
