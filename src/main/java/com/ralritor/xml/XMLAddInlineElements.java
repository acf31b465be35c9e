package com.ralritor.xml;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.traversal.NodeIterator;

/**
 * XMLAddInlineElements
 *
 * Add a list of styles to a range of text of a node.
 *
 * This class is *NOT* re-entrant.  This is because it caches the
 * range and style info so that it does not need to pass them around.
 */
public class XMLAddInlineElements
{
    /**
    * Singleton method
    *
    * @return shared instance
    */
    static public XMLAddInlineElements sharedInstance()
    {
        // Created lazily without locking; together with the cached fields below, the instance is
        // for one thread at a time.
        if(null == mSharedInstance)
            mSharedInstance = new XMLAddInlineElements();
        
        return mSharedInstance;
    }
    
    /**
    * Add the list of styles to the text specified
    *
    * @param inStyleList list of all styles
    * @param inParagraphNode node to start ITERATING from
    * @param inStartOffset where to start dropping in the style
    * @param inEndOffset where to stop dropping in the style
    * @exception Exception exception
    */
    public void paste(List inStyleList, Element inParagraphNode, int inStartOffset, int inEndOffset)
        throws Exception
    {
        // Cached so the helpers can read the range without parameters. A nested or concurrent
        // paste would overwrite them.
        mStyles = inStyleList;
        mStartElement = inParagraphNode;
        mStartLocation = inStartOffset;
        mEndLocation = inEndOffset;
        
        // Offsets count only text node characters, in document order below inParagraphNode. In
        // <p>ab<b>cd</b>e</p>, "cd" spans 2 to 4.
        NodeIterator iterator = XMLUtilities.createNodeIterater(inParagraphNode);
        int characters = 0;
        Node node;
        
        node = iterator.nextNode();
        // Stops once the text seen reaches inEndOffset; later nodes are not visited.
        while(null != node && characters < inEndOffset)
        {
            if (Node.TEXT_NODE == node.getNodeType())
            {
                Text workingNode = (Text)node;
                String textValue = node.getNodeValue();
                
                if (0 == textValue.length())
                {
                    System.out.println("Empty Text Node Encountered!!!!!!!!!!");
                }
                
                int previousCharacters = characters;
                
                characters += textValue.length();
                
                // The range lies wholly inside this node, so one split finishes the job. For
                // "hello world" at 0 with range 6..11, "hello " stays and "world" is wrapped.
                if (previousCharacters <= inStartOffset && characters >= inEndOffset)
                {
                    workingNode = handleRangeInsideText(workingNode, previousCharacters);
                    
                    break;
                }
                else if ((previousCharacters < inStartOffset && characters > inStartOffset) || 
                    (characters > inEndOffset && previousCharacters < inEndOffset))
                {
                    workingNode = handleTextOverRangeBoundry(workingNode,previousCharacters);
                    
                    // The wrapped text is a new node and the old one has left the tree, so
                    // iteration restarts at the new node and continues after it.
                    iterator = adjustIterator(workingNode);
                }
                else if (previousCharacters >= inStartOffset && characters <= inEndOffset)
                {
                    // The node lies entirely inside the range and is wrapped whole.
                    workingNode = handleTextInsideRange(workingNode);    
                    
                    iterator = adjustIterator(workingNode);
                }
            }
                            
            node = iterator.nextNode();
        }
    }
    
    /**
    * Adjust the iterator when we insert a new node and
    * the node we are currently on is no longer linked
    * into the DOM tree.
    *
    * @param newestNode node the iterator is moved to.
    * @return adjusted iterator
    * @exception Exception exception
    */
    private NodeIterator adjustIterator(Node newestNode)
        throws Exception
    {
        // Walks again from the start element, so every adjustment costs a walk from the top of the
        // paragraph.
        NodeIterator iterator = XMLUtilities.createNodeIterater(mStartElement);
        
        Node checkNode = null;
        
        checkNode = iterator.nextNode();
        while(null != checkNode && checkNode != newestNode)
        {
            checkNode = iterator.nextNode();       
        }
        
        if(checkNode != newestNode)
            throw new Exception("Couldn't find newly inserted Node!");
        
        return iterator;
    }
    
    /**
    * Handle all the styles as the node is completely inside the
    * range we want to apply this style to.
    *
    * @param inNode Node that is inside the range
    * @return returns the inserted text node
    */
    private Text handleTextInsideRange(Text inNode)
    {
        return applyStyles(inNode);    
    }
    
    private Text applyStyles(Text inNode)
    {
        Text appliedNode = inNode;
        
        // Styles nest in list order: the first becomes the outermost wrapper, and each later one
        // wraps the text inside the previous one.
        Iterator iter = mStyles.iterator();
        while(iter.hasNext())
        {
            Element style = (Element)iter.next();
            
            // A similar style already between the text and the start element is not added again,
            // so repeating a paste does not nest duplicates.
            if (false == styleAlreadyApplies(style,appliedNode))
            {
                appliedNode = insertStyle(style,appliedNode);
            }
        }
        
        return appliedNode;
    }
    
    private Text insertStyle(Node inStyle, Text leaf)
    {
        // Shallow clones: the style copy keeps its attributes but none of its children.
        Node clonedStyle = inStyle.cloneNode(false);
        Text clonedText = (Text)leaf.cloneNode(false);
        
        clonedStyle.appendChild(clonedText);
        
        // The original text node leaves the tree; work continues from the returned clone.
        leaf.getParentNode().replaceChild(clonedStyle,leaf);
        
        return clonedText;
    }
    
    /**
    * styleAlreadyApplies
    *
    * @param style style element to look for
    * @param leaf node whose ancestors up to the start element are checked
    * @return true if a similar style element already wraps the leaf
    */
    private boolean styleAlreadyApplies(Element style,Node leaf)
    {
        boolean match = false;
        
        Node parent = leaf.getParentNode();
        // The search stops at mStartElement, so styles on it or above it are not seen. Every
        // ancestor below it is cast to Element.
        while(mStartElement != parent)
        {
            if (XMLUtilities.areSimilar(style,(Element)parent))
            {
                match = true;
                break;
            }
            
            parent = parent.getParentNode();
        }
        
        return match;
    }
    
    /**
    * handleTextOverRangeBoundry
    *
    * Take a text node that starts out of the text range but falls
    * int the range later, or inside but the end goes out of the text
    * value.
    *
    * Break out the text that 'squiggles' out of the range and
    * Add it as a new node or append it as a new node.
    *
    * @param inNode Node that starts out of the range
    * @param inCharacterOffset its start offset counted from the beginning of the paragraph
    * @return return the inserted Text node
    */
    private Text handleTextOverRangeBoundry(Text inNode, int inCharacterOffset)
    {
        Text insertedNode;
        String textValue = inNode.getNodeValue();
        Document document = inNode.getOwnerDocument();
        boolean bSplit = false;
        
        int characterSpan = inCharacterOffset;
        
        characterSpan += textValue.length();
        
        // The range matches the node exactly, so it is wrapped as is with no split.
        if(mStartLocation == inCharacterOffset && mEndLocation == characterSpan)
        {
            insertedNode = inNode;    
        }
        else
        {
            // Holds the part of the text inside the range, clipped to this node.
            insertedNode = generateNewTextNode(textValue,inCharacterOffset,document);
            
            // The range begins inside this node. For "abcdef" at offset 10 with range 12..20, the
            // original keeps "ab" and "cdef" is inserted after it.
            if (mStartLocation > inCharacterOffset)
            {
                int index = mStartLocation - inCharacterOffset;
                String subString = textValue.substring(0,index);
                inNode.setData(subString);
                
                XMLUtilities.insertNewNodeAfter(insertedNode,inNode);
                
                bSplit = true;
            }
            
            // The range ends inside this node. For "abcdef" at offset 10 with range 5..13, "abc"
            // is inserted before the original, which keeps "def".
            if (mEndLocation - inCharacterOffset < textValue.length())
            {
                int index = mEndLocation - inCharacterOffset;
                String subString = textValue.substring(index);
                
                // The head was already split off, so the tail becomes a new node after the inside
                // part.
                if (bSplit)
                {                
                    XMLUtilities.insertNewNodeAfter(document.createTextNode(subString),insertedNode);
                }
                else
                {
                    inNode.setNodeValue(subString);
                    
                    inNode.getParentNode().insertBefore(insertedNode,inNode);
                }             
            }
        }
        
        insertedNode = applyStyles(insertedNode);

        return insertedNode;
    }

    /**
    * generateNewTextNode
    *
    * @param inText Text being used as a source
    * @param inInitialOffset its start location
    * @param inDocument document from which we will create the new text node
    * @return new node inserted containing a sub string of the source string
    */
    private Text generateNewTextNode(String inText, int inInitialOffset, Document inDocument)
    {
        // Converts range offsets to positions in this node and clips them. "abcdef" at offset 10
        // with range 8..13 gives substring(0,3), "abc".
        int rangeBegin = mStartLocation - inInitialOffset;
        int rangeEnd = mEndLocation - inInitialOffset;
        
        if(rangeBegin < 0)
        {
            rangeBegin = 0;
        }
        if (rangeEnd > inText.length())
        {
            rangeEnd = inText.length();
        }
        
        inText = inText.substring(rangeBegin,rangeEnd);  
        
        return inDocument.createTextNode(inText);
    }
    
    /**
    * handleRangeInsideText
    *
    * Handle insertion of style inside text. This breaks the current text node
    * into a head and a tail and inserts the new style in between the two.
    *
    * @param inNode Node containing the range
    * @param inInitialOffset its initial character offset
    * @return the inserted text node
    */
    private Text handleRangeInsideText(Text inNode, int inInitialOffset)
    {
        // The same split code handles both ends falling in one node; the head and tail stay plain
        // text.
        return handleTextOverRangeBoundry(inNode,inInitialOffset);   
    }
    
    /**
    * Styles to apply to the range.
    */
    private List mStyles;
    
    /**
    * Node the iteration starts from.
    */
    private Element mStartElement;
    
    /**
    * Offset in characters
    */
    private int mStartLocation;
    
    /**
    * Offset in characters
    */
    private int mEndLocation;
    
    
    /**
    * singleton pattern for XMLAddInlineElements
    */
    private static XMLAddInlineElements mSharedInstance = null;
} // XMLAddInlineElements
