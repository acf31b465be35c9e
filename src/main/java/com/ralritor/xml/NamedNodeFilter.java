package com.ralritor.xml;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * Filters by the element's tag. Everything else is skipped.
 */

public class NamedNodeFilter
    implements NodeFilter
{
    /**
     * @param inElementTagName The tag to search for.
     */
    public NamedNodeFilter(String inElementTagName)
    {
        mElementTagName = inElementTagName;
    }

    /**
     *
     * @param inNode Node to test.
     * @return NodeFilter.FILTER_ACCEPT if the node name matches the filter tag.
     * Return NodeFilter.FILTER_SKIP if it doesn't.
     */
    public short acceptNode(Node inNode)
    {
        // getNodeName includes any prefix, so "x:p" does not match "p". FILTER_SKIP still lets a
        // TreeWalker visit the children, unlike FILTER_REJECT.
        return (inNode.getNodeName().equals(mElementTagName) ?
                NodeFilter.FILTER_ACCEPT : NodeFilter.FILTER_SKIP);
    }

    private String mElementTagName;
}
