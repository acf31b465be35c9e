/*
 * Builds attributed strings for XLIFF note elements directly, without a shared buffer:
 * renderOneNote assembles one block, and render concatenates blocks in iterator order. Each block
 * is a newline, a gray Author label with the from value, a newline, a gray Priority label with the
 * priority value, two newlines, the note text and two newlines. The whole block is tagged with its
 * note element under Xlf.NoteElement.
 */
package com.ralritor.lfe.cocoa.rendering;

import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSFont;
import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableAttributedString;
import com.apple.cocoa.foundation.NSRange;
import com.ralritor.xml.XMLUtilities;

import java.util.Iterator;

import org.w3c.dom.Element;

public class NoteRenderer {
    
    protected static NoteRenderer mSharedInstance;

    /**
     * Labels use gray Helvetica 12; the values appended after them carry no attributes.
     */
    protected static final NSDictionary kAuthorStyle = 
            new NSDictionary(
                new Object[] 
                {NSFont.fontWithNameAndSize("Helvetica", 12), 
                NSColor.grayColor()},
                new Object[] 
                {"NSFont", "NSColor"});

    protected static final NSAttributedString kAuthorPrefix =
            new NSAttributedString("Author:\t", kAuthorStyle);

    protected static final NSDictionary kPriorityStyle = 
            new NSDictionary(
                new Object[] 
                {NSFont.fontWithNameAndSize("Helvetica", 12), 
                NSColor.grayColor()},
                new Object[] 
                {"NSFont", "NSColor"});

    protected static final NSAttributedString kPriorityPrefix =
            new NSAttributedString("Priority:\t", kPriorityStyle);

    protected static final NSAttributedString kNewline = new NSAttributedString("\n");

    
    public static NoteRenderer sharedInstance() {
        if (null == mSharedInstance)
            mSharedInstance = new NoteRenderer();
        return mSharedInstance;
    }
    
    public NoteRenderer () {
        
    }

    public void appendAuthor(NSMutableAttributedString dest, Element note) {
        // Under DOM rules an absent from attribute gives an empty string, so the label still
        // appears with no value.
        String author = note.getAttribute("from");
        dest.appendAttributedString(kAuthorPrefix);
        
        appendString(dest, author);
    }
    
    public void appendContents (NSMutableAttributedString dest, Element note) {
        
        String content = XMLUtilities.getElementValue(note);
        appendString(dest, content);
    }
    
    public void appendNewLine(NSMutableAttributedString dest) {
        dest.appendAttributedString(kNewline);
    }
    
    public void appendPriority(NSMutableAttributedString dest, Element note) {
        String priority = note.getAttribute("priority");
        dest.appendAttributedString(kPriorityPrefix);
        
        appendString(dest, priority);
    }
    
    public void appendString(NSMutableAttributedString dest, String string) {
        dest.appendAttributedString(new NSAttributedString(string));
    }
    
    /**
     * An empty iterator gives an empty string; each note's Xlf.NoteElement range stays with its
     * own block after appending.
     */
    public NSAttributedString render(Iterator noteIterator) {
        
        NSMutableAttributedString result = new NSMutableAttributedString();
        int noteIndex = 1;
        for (; noteIterator.hasNext(); ++noteIndex) {
            Element note = (Element) noteIterator.next();
            result.appendAttributedString(renderOneNote(note));
        }
        
        return (NSAttributedString) result;
    }
    
    public NSAttributedString renderOneNote(Element note) {
        NSMutableAttributedString result = new NSMutableAttributedString();
        
        // Always 0, since result is new; the Xlf.NoteElement range therefore spans the whole
        // block.
        int resultStartPos = result.length();
        
        appendNewLine(result);
        appendAuthor(result, note);
        appendNewLine(result);
        appendPriority(result, note);
        appendNewLine(result);
        appendNewLine(result);
        appendContents(result, note);
        appendNewLine(result);
        appendNewLine(result);

        int resultEndPos = result.length();
        result.addAttributeInRange("Xlf.NoteElement", note, 
                                    new NSRange(resultStartPos, resultEndPos - resultStartPos));

        return (NSAttributedString) result;
    }
}
