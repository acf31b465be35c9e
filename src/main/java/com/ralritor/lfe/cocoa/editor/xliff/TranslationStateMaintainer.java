/*
 * Sets an element's translation state when notifications report that its translation was entered
 * or removed, while the preference 'Editor.ShouldAutoSetTranslationStatus' (default true) is on.
 * reset reads that preference and then registers or unregisters both observers, and a flag stops
 * them from being registered twice. Both handlers reuse one MutableTSetXElement, pointing it at
 * the element carried by the notification before writing the state.
 */
package com.ralritor.lfe.cocoa.editor.xliff;

import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.prefs.UtilityPrefs;
import com.ralritor.lfe.xliff.tree.MutableTSetXElement;

/**
 * When a translation is entered or removed, updates the translation state
 * of the affected element (if enabled in the preferences).
 **/
public class TranslationStateMaintainer {

    boolean mAlreadyRegistered = false;
    /**
     * Reused across notifications, so each handler must set the DOM element before changing the
     * state.
     */
    MutableTSetXElement mTSet = new MutableTSetXElement(null);

    public TranslationStateMaintainer () {
        reset();
    }

    /**
     * Rereads the preference each time, so calling it again brings registration in line with its
     * current value.
     */
    public void reset() {
        if (UtilityPrefs.userPrefs().getPref("Editor.ShouldAutoSetTranslationStatus", true)) {
            start();
        } else {
            stop();
        }
    }

    public void start() {
        if (false == mAlreadyRegistered) {
            NSSelector newSelector =
                new NSSelector("handleTranslationEntered",
                               new Class[]{ Object.class });

            NSNotificationCenter.defaultCenter().
                addObserver(this, newSelector, "X.TransEntered", null);
            newSelector = new NSSelector("handleTranslationRemoved",
                                         new Class[]{ Object.class });

            NSNotificationCenter.defaultCenter().
                addObserver(this, newSelector, "X.TransRemoved", null);
            mAlreadyRegistered = true;
        }
    }

    public void stop() {
        // Removes every registration this object has with the default center, which lets start
        // register again afterwards.
        NSNotificationCenter.defaultCenter().removeObserver(this);
        mAlreadyRegistered = false;
    }


    public void handleTranslationEntered(NSNotification newNote) {
        // Checking the preference again here means turning it off stops state changes even before
        // reset runs.
        if (UtilityPrefs.userPrefs().getPref("Editor.ShouldAutoSetTranslationStatus", true)) {
            mTSet.setDOMElement(XliffNotifications.getElementFromNotification(newNote));
            // The entered state comes from 'Editor.AutoTranslationStatusDefault', defaulting to
            // "translated".
            mTSet.setTranslationState(UtilityPrefs.userPrefs().getPref("Editor.AutoTranslationStatusDefault", "translated"));
        }
    }

    public void handleTranslationRemoved(NSNotification newNote) {
        if (UtilityPrefs.userPrefs().getPref("Editor.ShouldAutoSetTranslationStatus", true)) {
            mTSet.setDOMElement(XliffNotifications.getElementFromNotification(newNote));
            // Removal always writes "needs-translation", whatever the preferences say.
            mTSet.setTranslationState("needs-translation");
        }
    }
}
