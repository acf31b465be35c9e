/*
 * Turns change callbacks on one XElement into XliffNotifications posts, casting the element to
 * TSetXElement for translation, inline-element and state changes. noteChanged is empty, so no
 * notification is posted for it. A static flag, shared by every instance, is set while linked
 * items are being updated and while a warning removal is being posted; areChangesLocked exposes it
 * within the package.
 */
package com.ralritor.lfe.cocoa.document.tree;

import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.lfe.xliff.tree.XElement;
import com.ralritor.lfe.xliff.tree.XElementChangeHelper;

import java.util.Enumeration;

import org.w3c.dom.Element;

public class CocoaXElementChangeHelper implements XElementChangeHelper
{
    protected XElement mElement;

    /**
     * Static, so a lock set through one helper is seen through all of them; a lock is not counted,
     * so any unlockChanges call clears it at once.
     */
    protected static boolean mChangeLocked = false;
    
    boolean areChangesLocked()
    {
        return mChangeLocked;
    }
    
    protected void lockChanges()
    {
        mChangeLocked = true;    
    }
    
    protected void unlockChanges()
    {
        mChangeLocked = false;    
    }
    
    public CocoaXElementChangeHelper(XElement anElement)
    {
        mElement = anElement;
    }


    public void noteAdded(Element aNote)
    {
        XliffNotifications.postNoteAdded(mElement, aNote);
    }

    public void noteChanged(Element aNote, String anOldValue, String aNewValue)
    {
    }

    public void noteRemoved(Element elem)
    {
        XliffNotifications.postNoteRemoved(mElement, elem);
    }

    public void notePriorityChanged(Element aNote, int anOldValue, int aNewValue)
    {
        // Posts with the note element itself, whereas noteAdded and noteRemoved post with the
        // wrapped element.
        XliffNotifications.postNotePriorityChanged(aNote, anOldValue, aNewValue);
    }

    public void translationChanged(String anOldValue, String aNewValue)
    {
        // The old and new values are not passed on; listeners receive only the element.
        XliffNotifications.postTranslationChanged((TSetXElement)mElement);
    }
    
    // Copies the translation to every element linked to this one, with changes locked
    protected void sendChangesToLinkedItems(String aTranslation)
    {
        this.lockChanges();

    	// Each linked element is wrapped in a new TSetXElement and given the same translation, and
    	// all of these calls happen while the flag is set.
    	for (Enumeration elems = ((TSetXElement)mElement).getLinkedElements().elements(); elems.hasMoreElements(); )
    	{
    	    Element aTempElem = (Element)elems.nextElement();
    	    TSetXElement aLinkedElem = new TSetXElement(aTempElem);

            aLinkedElem.setTranslation(aTranslation);
    	}

        this.unlockChanges();
    }

    public void warningAdded(Element aWarning)
    {
        XliffNotifications.postWarningAddedNotification(mElement, aWarning);
    }

    public void warningRemoved(Element aWarning)
    {
        // changes stay locked while the notification is posted
        this.lockChanges();
        
        XliffNotifications.postWarningRemovedNotification(mElement, aWarning);
        
        this.unlockChanges();
    }

    public void inlineElementsChanged()
    {
        XliffNotifications.postInlineElementsChanged((TSetXElement)mElement);
    }

    public void translationStateChanged(String anOldValue, String aNewValue)
    {
        XliffNotifications.postTranslationStateChanged((TSetXElement)mElement, anOldValue, aNewValue);
    }

    
}
