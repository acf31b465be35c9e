package com.ralritor.lfe.cocoa.toolbar;

import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.xliff.tree.TSetXElement;

import org.w3c.dom.Document;

/**
 * This class controls a toolbar item that displays information about the
 * active translation.
 */
public class TranslationTextInfoTBIController extends TextInfoTBIController
{
    // Display members
    public NSTextField iMissingCharsCountDisplay;

    /**
     * Only U+0020 is counted. A tab or any other whitespace ends a leading or trailing run.
     */
    static final char kSpaceChar = " ".charAt(0);

    protected String getText(TSetXElement k)
    {
        return k.getTranslationText();
    }

    /**
     * When the document is loaded, or its DOM changes, we listen for translation edits.
     */
    protected void initDocumentBasedNotifications(Document doc)
    {
        // The base registrations come first. Then X.TransChanged is added for the same document,
        // so edits refresh the counts as well as focus changes.
        super.initDocumentBasedNotifications(doc);

        final NSSelector transEditS = new NSSelector("handleTranslationEdited", new Class[]{Object.class});
        NSNotificationCenter.defaultCenter().addObserver(this, transEditS, "X.TransChanged", doc);
    }

    protected void handleTranslationEdited(NSNotification notification)
    {
        updateInfo(XliffNotifications.getTSetFromNotification(notification));
    }

    protected void updateExtraInfo(final TSetXElement k, final String text)
    {
        updateRequiredSpaces(k, text);
    }

    /**
     * Updates the information provided by this controller as whatever
     * space are required. We count the required spaces by counting the
     * leading and trailing spaces of the active element AND the
     * translation being edited.
     * @param k the active TSet
     * @param text the translations
     */
    protected void updateRequiredSpaces(final TSetXElement k, final String text)
    {
        // The value shown is the source's count minus the translation's. A source needing 3 and a
        // translation with 1 shows 2, and a translation with more spaces shows a negative number.
        // get # of spaces surrounding it
        final int required = countRequiredSpaces(k.getSourceText());

        iMissingCharsCountDisplay.setIntValue(required - countRequiredSpaces(text));
    }

    /**
     * Counts the spaces required around the string. It counts trailing
     * and leading spaces
     * @param str the string we are looking at
     * @return the number of required spaces as per string length requirements
     */
    protected int countRequiredSpaces(final String str)
    {
        // The leading and trailing runs are added together: "  ab " gives 2 + 1 = 3.
        int requiredSpaces = 0;

        final int len = str.length();

        // leading
        for (int i = 0; i < len; ++i)
        {
            if (kSpaceChar == str.charAt(i))
                ++requiredSpaces;
            else
                break;
        }

        // trailing
        for (int i = len - 1, leading = requiredSpaces; i >= leading; --i)
        {
            if (kSpaceChar == str.charAt(i))
                ++requiredSpaces;
            else
                break;
        }

        return requiredSpaces;
    }
}
