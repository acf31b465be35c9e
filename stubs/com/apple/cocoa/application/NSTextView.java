// Stand-in for the Cocoa-Java class NSTextView: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

// Holds the text system (storage, layout manager, container), the selection and the typing state,
// and does the user's editing path: insertText / doCommandBySelector ask rangeForUserTextChange
// and shouldChangeTextInRange (the delegate's textViewShouldChangeTextInRange), edit the storage
// and finish with didChangeText (the delegate's textDidChange). Edits the program makes on the
// storage directly only move the selection; the delegate hears of those through
// textViewDidChangeSelection when the selection really changes, never as user edits.
public class NSTextView extends NSText {
    static final int NotFound = Integer.MAX_VALUE;
    static final String DidChangeSelectionNotification = "NSTextViewDidChangeSelectionNotification";
    static final String DidChangeNotification = "NSTextDidChangeNotification";

    private final NSTextContainer textContainer;
    private NSRange selectedRange = new NSRange(0, 0);
    private NSRange markedRange;
    private NSDictionary typingAttributes = new NSDictionary();
    private boolean allowsUndo;
    private boolean continuousSpellChecking;
    // The selection when the storage started changing under it; null when no edit is pending.
    private NSRange selectionBeforeEdit;
    private boolean inUserEdit;

    public NSTextView() {
        this(new NSRect(0f, 0f, 0f, 0f), null);
    }

    // With a container that already serves a text view, this view takes over that text system
    // along with the old view's delegate, selection and editing settings.
    public NSTextView(NSRect frame, NSTextContainer container) {
        super(frame);
        if (null == container) {
            NSTextStorage storage = new NSTextStorage();
            NSLayoutManager layoutManager = new NSLayoutManager();
            storage.addLayoutManager(layoutManager);
            container = new NSTextContainer(null == frame ? 0f : frame.width());
            layoutManager.addTextContainer(container);
        } else if (null != container.textView()) {
            NSTextView old = container.textView();
            delegate = old.delegate;
            editable = old.editable;
            selectable = old.selectable;
            selectedRange = old.selectedRange;
            markedRange = old.markedRange;
            typingAttributes = old.typingAttributes;
        }
        textContainer = container;
        container.setTextView(this);
    }

    public NSTextStorage textStorage() {
        return textContainer.layoutManager().textStorage();
    }

    public NSLayoutManager layoutManager() {
        return textContainer.layoutManager();
    }

    public NSTextContainer textContainer() {
        return textContainer;
    }

    public String string() {
        return textStorage().string();
    }

    public void setString(String string) {
        textStorage().replaceCharactersInRange(new NSRange(0, textStorage().length()), string);
    }

    public boolean acceptsFirstResponder() {
        return selectable;
    }

    // ---- selection ----

    public NSRange selectedRange() {
        return selectedRange;
    }

    public void setSelectedRange(NSRange range) {
        NSRange old = selectedRange;
        selectedRange = clamped(range.location(), range.maxRange());
        markedRange = null;
        updateTypingAttributes();
        if (!selectedRange.equals(old)) {
            selectionDidChange(old);
        }
    }

    public void selectAll(Object sender) {
        if (selectable) {
            setSelectedRange(new NSRange(0, textStorage().length()));
        }
    }

    // Nothing is drawn, so there is nothing to scroll.
    public void scrollRangeToVisible(NSRange range) {
    }

    public int characterIndexForPoint(NSPoint point) {
        return layoutManager().characterIndexForPoint(point.x(), point.y());
    }

    // ---- typing state ----

    public void setTypingAttributes(NSDictionary attributes) {
        typingAttributes = null == attributes ? new NSDictionary() : new NSMutableDictionary(attributes);
    }

    public boolean hasMarkedText() {
        return null != markedRange;
    }

    public boolean allowsUndo() {
        return allowsUndo;
    }

    public void setAllowsUndo(boolean flag) {
        allowsUndo = flag;
    }

    public boolean isContinuousSpellCheckingEnabled() {
        return continuousSpellChecking;
    }

    public void setContinuousSpellCheckingEnabled(boolean flag) {
        continuousSpellChecking = flag;
    }

    public void toggleContinuousSpellChecking(Object sender) {
        continuousSpellChecking = !continuousSpellChecking;
    }

    // ---- the user's editing path ----

    // The marked text while there is some, else the selection; a NotFound range when not editable.
    public NSRange rangeForUserTextChange() {
        if (!editable) {
            return new NSRange(NotFound, 0);
        }
        return null != markedRange ? markedRange : selectedRange;
    }

    public boolean shouldChangeTextInRange(NSRange range, String string) {
        if (!editable) {
            return false;
        }
        NSSelector ask = new NSSelector("textViewShouldChangeTextInRange",
                new Class[] { NSTextView.class, NSRange.class, String.class });
        if (null != delegate && ask.implementedByObject(delegate)) {
            return Boolean.TRUE.equals(ask.invoke(delegate, new Object[] { this, range, string }));
        }
        return true;
    }

    public void didChangeText() {
        NSNotification notification = new NSNotification(DidChangeNotification, this, null);
        NSNotificationCenter.defaultCenter().postNotification(notification);
        sendToDelegate("textDidChange", notification);
    }

    public void insertText(Object string) {
        String text = string instanceof NSAttributedString ? ((NSAttributedString) string).string() : String.valueOf(string);
        NSRange range = rangeForUserTextChange();
        if (null == range || NotFound == range.location()) {
            NSApplication.beep();
            return;
        }
        if (shouldChangeTextInRange(range, text)) {
            replaceAsUser(range, text, new NSRange(range.location() + text.length(), 0));
            markedRange = null;
            didChangeText();
        }
    }

    public void setMarkedTextAndSelectedRange(Object string, NSRange selectedRangeInMarkedText) {
        String text = string instanceof NSAttributedString ? ((NSAttributedString) string).string() : String.valueOf(string);
        NSRange range = rangeForUserTextChange();
        if (null == range || NotFound == range.location()) {
            NSApplication.beep();
            return;
        }
        if (shouldChangeTextInRange(range, text)) {
            replaceAsUser(range, text, new NSRange(range.location() + selectedRangeInMarkedText.location(),
                    selectedRangeInMarkedText.length()));
            markedRange = text.isEmpty() ? null : new NSRange(range.location(), text.length());
            didChangeText();
        }
    }

    // A key typed here goes to the input manager, which inserts it or makes it a command.
    public void keyDown(NSEvent event) {
        interpretKeyEvents(new NSArray(event));
    }

    // A key that is a command: the delegate's textViewDoCommandBySelector may take it; otherwise
    // the method is performed here or up the responder chain, else it beeps. The delegate sees
    // the command under Cocoa's name with its trailing colon ("insertNewline:"), whichever form
    // the caller used; the Java method is the name without it.
    public void doCommandBySelector(NSSelector command) {
        String name = command.name();
        if (name.endsWith(":")) {
            name = name.substring(0, name.length() - 1);
        } else {
            command = new NSSelector(name + ":", new Class[] { Object.class });
        }
        NSSelector ask = new NSSelector("textViewDoCommandBySelector",
                new Class[] { NSTextView.class, NSSelector.class });
        if (null != delegate && ask.implementedByObject(delegate)
                && Boolean.TRUE.equals(ask.invoke(delegate, new Object[] { this, command }))) {
            return;
        }
        if (!tryToPerform(new NSSelector(name, new Class[] { Object.class }), null)) {
            NSApplication.beep();
        }
    }

    public void insertNewline(Object sender) {
        insertText("\n");
    }

    public void insertTab(Object sender) {
        insertText("\t");
    }

    // Would move to the previous key view; there is no key view loop here.
    public void insertBacktab(Object sender) {
    }

    public void deleteBackward(Object sender) {
        NSRange range = selectedRange;
        if (0 == range.length()) {
            range = range.location() > 0 ? new NSRange(range.location() - 1, 1) : null;
        }
        if (null == range || !editable) {
            NSApplication.beep();
            return;
        }
        if (shouldChangeTextInRange(range, "")) {
            replaceAsUser(range, "", new NSRange(range.location(), 0));
            markedRange = null;
            didChangeText();
        }
    }

    // ---- called through the layout manager when the storage changes ----

    void textStorageEdited(int location, int oldLength, int newLength) {
        if (null == selectionBeforeEdit) {
            selectionBeforeEdit = selectedRange;
        }
        int start = shifted(selectedRange.location(), location, oldLength, newLength);
        int end = shifted(selectedRange.maxRange(), location, oldLength, newLength);
        selectedRange = clamped(start, end);
        if (null != markedRange) {
            start = shifted(markedRange.location(), location, oldLength, newLength);
            end = shifted(markedRange.maxRange(), location, oldLength, newLength);
            markedRange = end > start ? new NSRange(start, end - start) : null;
        }
    }

    void textStorageDidProcessEditing() {
        NSRange before = selectionBeforeEdit;
        selectionBeforeEdit = null;
        if (null != before && !inUserEdit && !before.equals(selectedRange)) {
            updateTypingAttributes();
            selectionDidChange(before);
        }
    }

    // ---- helpers ----

    private void replaceAsUser(NSRange range, String text, NSRange newSelection) {
        NSRange before = selectedRange;
        NSTextStorage storage = textStorage();
        inUserEdit = true;
        try {
            storage.beginEditing();
            storage.replaceCharactersInRange(range, new NSAttributedString(text, typingAttributes));
            storage.endEditing();
        } finally {
            inUserEdit = false;
        }
        selectedRange = clamped(newSelection.location(), newSelection.maxRange());
        updateTypingAttributes();
        if (!selectedRange.equals(before)) {
            selectionDidChange(before);
        }
    }

    // Where a position ends up after [location, location + oldLength) became newLength long.
    private static int shifted(int position, int location, int oldLength, int newLength) {
        if (position <= location) {
            return position;
        }
        if (position >= location + oldLength) {
            return position + newLength - oldLength;
        }
        return Math.min(position, location + newLength);
    }

    private NSRange clamped(int start, int end) {
        int length = textStorage().length();
        start = Math.max(0, Math.min(start, length));
        end = Math.max(start, Math.min(end, length));
        return new NSRange(start, end - start);
    }

    // Typing continues with the attributes of the character before the selection (the first
    // character when the selection is at the start).
    private void updateTypingAttributes() {
        NSTextStorage storage = textStorage();
        if (storage.length() > 0) {
            int index = Math.min(Math.max(selectedRange.location() - 1, 0), storage.length() - 1);
            typingAttributes = storage.attributesAtIndex(index, null);
        }
    }

    private void selectionDidChange(NSRange oldRange) {
        NSNotification notification = new NSNotification(DidChangeSelectionNotification, this,
                new NSDictionary(oldRange, "NSOldSelectedCharacterRange"));
        NSNotificationCenter.defaultCenter().postNotification(notification);
        sendToDelegate("textViewDidChangeSelection", notification);
    }

    private void sendToDelegate(String name, NSNotification notification) {
        NSSelector selector = new NSSelector(name, new Class[] { NSNotification.class });
        if (null != delegate && selector.implementedByObject(delegate)) {
            selector.invoke(delegate, new Object[] { notification });
        }
    }
}
