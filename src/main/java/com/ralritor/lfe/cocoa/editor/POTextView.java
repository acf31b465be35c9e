package com.ralritor.lfe.cocoa.editor;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSScrollView;
import com.apple.cocoa.foundation.NSAttributedString;
import com.ralritor.lfe.cocoa.dialogs.LineNumberDialog;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.xml.XMLUtilities;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;
import org.w3c.dom.traversal.TreeWalker;

/**
 * Text view for PO-based documents that can jump to a trans-unit by the PO line number held in its
 * "ts" attribute.
 */
public class POTextView extends XliffTextView {
    /**
     * Parallel lists in document order; index i in both refers to the same trans-unit.
     */
    private Vector mPOLineNumbers = new Vector();
    private Vector mPOLineNumberElements = new Vector();

    public POTextView(NSScrollView enclosingScrollView) {
        super(enclosingScrollView);
    }

    /**
     * Picks the unit just before the first one whose line number exceeds the target. With 10, 20,
     * 30: target 25 gives the unit at 20, target 5 gives the first unit, and target 40 gives the
     * last. Beeps when every number is -1 or there are no units.
     */
    public void jumpToPOLineNumber(Object sender) {
        int alternateFound = -1;
        boolean tsAttributeFound = false;

        int targetLineNumber = LineNumberDialog.getLineNumber();
        // A cancelled dialog jumps nowhere.
        if (LineNumberDialog.kUserCanceled == targetLineNumber) {
            return;
        }

        int size = mPOLineNumbers.size();
        for (int i=0 ; i<size ; i++) {
            int lineNumber = ((Integer) mPOLineNumbers.elementAt(i)).intValue();
            // -1 counts as a unit without a line number.
            if (-1 != lineNumber) {
                tsAttributeFound = true; // set a flag so we know whether to beep or not
            }

            // If the current line is further down the document than the target line...
            if (lineNumber > targetLineNumber) {
                // pick whatever line is BEFORE it (ie jump to the nearest preceding line)
                if (i > 0) {
                    alternateFound = i-1;
                } else {
                    alternateFound = 0;
                }
                break;
            }
        }

        // If the translation files had 'ts' attributes, and we failed to find a greater line number...
        if (tsAttributeFound && (-1 == alternateFound)) {
            // choose the last line number in the document
            alternateFound = mPOLineNumberElements.size()-1;
        }

        if (alternateFound >= 0) {
            XliffNotifications.postElementClickedNotification((Element)mPOLineNumberElements.elementAt(alternateFound), true);
        } else  {
            NSApplication.beep();
        }
    }

    private void buildLineNumbers(Document d) {
        NodeIterator tuIterator = XMLUtilities.createNamedElementIterator(d, "trans-unit");
        Element elem;
        mPOLineNumbers.clear();
        mPOLineNumberElements.clear();
        while (null != (elem = (Element) tuIterator.nextNode()) ) {
            // "ts" must parse as an integer, otherwise a NumberFormatException is thrown.
            mPOLineNumbers.add(new Integer(elem.getAttribute("ts")));
            mPOLineNumberElements.add(elem);
        }
    }

    public void setDocumentContents(Document d, String filePath, NSAttributedString documentContents, TreeWalker walker) {
        super.setDocumentContents(d, filePath,  documentContents, walker);

        // Runs after the superclass call so it reads mDocument as that call leaves it.
        buildLineNumbers(mDocument);
    }

}
