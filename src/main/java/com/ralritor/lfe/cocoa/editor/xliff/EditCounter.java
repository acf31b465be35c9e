/*
 * Keeps one shared instance, created on first use, that listens for seven translation and note
 * notifications and counts them per notification object. Each notification adds one to the count
 * stored in a map under its object. getEditCount reads that count back for a DOM Document and
 * returns -1 when nothing was counted for it. Counts only grow, and no entry is ever removed.
 */
package com.ralritor.lfe.cocoa.editor.xliff;

import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSSelector;

import java.util.HashMap;

import org.w3c.dom.Document;

/**
 * Singleton that counts, per notifying object (document), how many edit
 * notifications have been received during this run.
 **/
public class EditCounter {
    HashMap mStorage = new HashMap();
    /**
     * Built only by sharedInstance, since the constructor is private.
     */
    protected static EditCounter mSharedInstance;

    static public EditCounter sharedInstance() {
        if (null == mSharedInstance) {
            mSharedInstance = new EditCounter();
        }
        return mSharedInstance;
    }

    private EditCounter() {
        initNotifications();
    }

    protected void initNotifications() {
        // All seven notification names go to this one handler, whose single Object parameter
        // matches noteThatAnEditHasOccured.
        NSSelector newSelector =
            new NSSelector("noteThatAnEditHasOccured",
                           new Class[]{ Object.class });

        NSNotificationCenter.defaultCenter().
            addObserver(this, newSelector, "X.TransEntered", null);

        NSNotificationCenter.defaultCenter().
            addObserver(this, newSelector, "X.TransRemoved", null);
        NSNotificationCenter.defaultCenter().
            addObserver(this, newSelector, "X.TransChanged", null);
        NSNotificationCenter.defaultCenter().
            addObserver(this, newSelector, "X.NoteChanged", null);
        NSNotificationCenter.defaultCenter().
            addObserver(this, newSelector, "X.NoteAdded", null);
        NSNotificationCenter.defaultCenter().
            addObserver(this, newSelector, "X.NoteRemoved", null);
        NSNotificationCenter.defaultCenter().
            addObserver(this, newSelector, "X.NotePriorityChanged", null);
    }

    public void noteThatAnEditHasOccured(NSNotification newNote) {
        // getEditCount finds the count only when this object is the Document itself, since the map
        // lookup uses equals and hashCode.
        Object key = newNote.object();
        Integer value = (Integer)mStorage.get(key);

        if (null == value) {
            value = new Integer(1);
        } else {
            // A stored 3 is replaced by a new Integer holding 4.
            value = new Integer(value.intValue() + 1);
        }
        mStorage.put(key, value);
    }

    public int getEditCount(Document doc) {
        Object value = mStorage.get(doc);
        // -1 separates a document that was never counted from one that was.
        int result = -1;
        if (null != value) {
            result = ((Integer)value).intValue();
        }
        return result;
    }

}
