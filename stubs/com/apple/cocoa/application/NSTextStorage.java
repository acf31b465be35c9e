// Stand-in for the Cocoa-Java class NSTextStorage: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

import java.util.ArrayList;
import java.util.List;

public class NSTextStorage extends NSMutableAttributedString {
    static final String WillProcessEditingNotification = "NSTextStorageWillProcessEditingNotification";
    static final String DidProcessEditingNotification = "NSTextStorageDidProcessEditingNotification";

    private final List<NSLayoutManager> layoutManagers = new ArrayList<>();
    private int editingDepth;
    private boolean edited;

    public NSTextStorage() {
    }

    void addLayoutManager(NSLayoutManager layoutManager) {
        if (!layoutManagers.contains(layoutManager)) {
            layoutManagers.add(layoutManager);
            layoutManager.setTextStorage(this);
        }
    }

    // Changes between beginEditing and the matching endEditing are processed once, at the end.
    public void beginEditing() {
        editingDepth++;
    }

    public void endEditing() {
        if (editingDepth > 0 && 0 == --editingDepth && edited) {
            processEditing();
        }
    }

    /**
     * Each layout manager hears of every edit right away here, even between beginEditing and
     * endEditing; in Cocoa, layout managers are told only during processEditing, once per batch.
     */
    protected void noteEdit(int location, int oldLength, int newLength) {
        for (NSLayoutManager layoutManager : new ArrayList<>(layoutManagers)) {
            layoutManager.textStorageEdited(location, oldLength, newLength);
        }
        edited = true;
        if (0 == editingDepth) {
            processEditing();
        }
    }

    private void processEditing() {
        edited = false;
        NSNotificationCenter center = NSNotificationCenter.defaultCenter();
        center.postNotification(WillProcessEditingNotification, this, null);
        center.postNotification(DidProcessEditingNotification, this, null);
        for (NSLayoutManager layoutManager : new ArrayList<>(layoutManagers)) {
            layoutManager.textStorageDidProcessEditing();
        }
    }
}
