/*
 * Swaps the editor scroll view's plain text view for this subclass, which edits an XLIFF document
 * shown as attributed text whose runs carry markers such as "Xlf.Editable", "TransContent" and
 * "OriginalContent". setDocumentContents loads the DOM, the filter and the rendered text, and
 * expects the view's delegate to be an XliffEditController. After that, most commands find the
 * current translation unit from the selection's start and pass it to the DOM wrappers, the lazily
 * created undo helper or a specialised helper chosen per unit. Typing is held inside one editable
 * run by narrowing rangeForUserTextChange. Spelling checks, the find windows, notes and
 * dictionaries all work on the same text storage and shared singletons.
 */
package com.ralritor.lfe.cocoa.editor;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSControl;
import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.application.NSLayoutManager;
import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSScrollView;
import com.apple.cocoa.application.NSSpellChecker;
import com.apple.cocoa.application.NSTextContainer;
import com.apple.cocoa.application.NSTextView;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRange;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.cocoa.loc.po.POMsgfmtWindowController;
import com.ralritor.cocoa.prefs.MacUtilityPrefs;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.java.utils.Delegates;
import com.ralritor.lfe.cocoa.app.AppDelegate;
import com.ralritor.lfe.cocoa.contextualMenus.XTVContextualMenuHandler;
import com.ralritor.lfe.cocoa.dictionary.CocoaDictionaryController;
import com.ralritor.lfe.cocoa.editor.helpers.SpecialisedEditHelper;
import com.ralritor.lfe.cocoa.editor.helpers.SpecialisedEditHelperFactory;
import com.ralritor.lfe.cocoa.editor.traversal.AttributeIterator;
import com.ralritor.lfe.cocoa.editor.traversal.NamedTextSectionIterator;
import com.ralritor.lfe.cocoa.editor.traversal.TextSectionInfo;
import com.ralritor.lfe.cocoa.find.FindResultsWindowController;
import com.ralritor.lfe.cocoa.loc.glossaries.CocoaWhitelist;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.cocoa.prefs.PrefsConstants;
import com.ralritor.lfe.cocoa.rendering.TSetTextAttributes;
import com.ralritor.lfe.cocoa.security.DeModel;
import com.ralritor.lfe.cocoa.undo.CocoaXliffUndo;
import com.ralritor.lfe.cocoa.utils.CocoaUtils;
import com.ralritor.lfe.dictionaries.DictionaryModel;
import com.ralritor.lfe.prefs.UtilityPrefs;
import com.ralritor.lfe.utils.FileUtilities;
import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.lfe.xliff.XliffUtilitiesExtras;
import com.ralritor.lfe.xliff.dom.TranslationTraveller;
import com.ralritor.lfe.xliff.dom.XliffXHTMLUtils;
import com.ralritor.lfe.xliff.tree.NoteXElement;
import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.loc.LocUtils;
import com.ralritor.utils.DebugTimer;
import com.ralritor.utils.StringUtilities;
import com.ralritor.xml.XMLUtilities;
import com.ralritor.xml.utils.InlineHelper;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.TreeWalker;

public class XliffTextView extends NSTextView {
    /**
     * DOM of the loaded document; it stays null until setDocumentContents runs, so the dictionary
     * and best-guess commands need contents loaded first.
     */
    Document mDocument;
    String mDocumentPath;
    /**
     * Subtracted from a menu item's tag to get a note priority, so a tag of 45003 sets priority 3.
     */
    int kNotePriorityTagOffset = 45000;
    /**
     * Compared with the first byte of the last key event's characters to set
     * mWasEnterTheLastKeypress.
     */
    static final int kEnterCharacterValue = 3;
    Vector mProcessesList = new Vector();
    /**
     * Only plain string data is offered for copying and accepted for pasting, so copied text loses
     * its attributes.
     */
    NSArray mPboardTypes = new NSArray("NSStringPboardType");
    /**
     * Created on first use by getUndo, so any code reads it through getUndo and not directly.
     */
    CocoaXliffUndo mUndo;
    /**
     * Sentinel meaning that no spelling start location is pending, so continueSpellingCheck starts
     * from the caret.
     */
    protected static final int kInvalidStart = -1;
    /**
     * Selector names tried on the delegate just before and just after the text storage is
     * replaced.
     */
    public static final String kWillChangeContents = "willChangeContents";
    public static final String kDidChangeContents = "didChangeContents";
    /**
     * One-shot start offset for the next spelling pass; continueSpellingCheck uses it once and
     * resets it to kInvalidStart.
     */
    protected int mSpellCheckStartLocation = kInvalidStart;
    NSMenuItem mNoteMenuItem;
    /**
     * The delegate cast to the edit controller when contents are set; the cast fails if the
     * delegate is of any other class.
     */
    private XliffEditController mEditController;
    /**
     * Set on each key event that has characters, and read through wasEnterPressed.
     */
    private boolean mWasEnterTheLastKeypress;
    /**
     * Filter passed in with the contents; whether it is null is handed to the traveller when
     * moving between translations.
     */
    private TreeWalker mFilter;
    /**
     * The last contextual menu built, kept after the base menu has been passed through the shared
     * handler.
     */
    private NSMenu mContextualMenu;

    /**
     * Takes the scroll view's current document view as a template, copies its geometry and
     * settings, and installs this view in its place.
     */
    public XliffTextView(NSScrollView oldTextView) {
        // Reusing the old view's frame and text container means the new view starts with the same
        // layout area as the view it replaces.
        super(((NSTextView)oldTextView.documentView()).frame(),
                ((NSTextView)oldTextView.documentView()).textContainer());
        NSTextView theOldTextView = (NSTextView)oldTextView.documentView();
        // Undo, size limits and background are copied so the replacement behaves like the view it
        // replaces; width tracks the scroll view and only height grows with the text.
        this.setAllowsUndo(theOldTextView.allowsUndo());
        this.setMinSize(theOldTextView.minSize());
        this.setMaxSize(theOldTextView.maxSize());
        this.setVerticallyResizable(true);
        this.setHorizontallyResizable(false);
        this.setAutoresizingMask(NSView.WidthSizable);        
        this.setBackgroundColor(theOldTextView.backgroundColor());

        // This puts the replacement text view inside the scroll view
        oldTextView.setDocumentView(this);

        // Makes this view the layout delegate, so the two layoutManager callbacks further down
        // post the started and finished layout notifications.
        this.layoutManager().setDelegate(this);

        // This section is used for any specific initialisation.
        this.initNotifications();
		TranslationTraveller.sharedInstance();
        // Continuous spell checking is restored from the user prefs and defaults to on;
        // toggleContinuousSpellChecking writes the same key back.
        this.setContinuousSpellCheckingEnabled(UtilityPrefs.userPrefs().getPref("Editor.ContinuousSpellChecking", true));
    }

    /**
     * Each of these actions hands this view to the shared XHTML utilities, which work on its
     * selection and text storage.
     */
    public void addInlineElements(Object o) {
        XliffXHTMLUtils.addInlineElements(this);
    }

    public void inlineElementChosen(Element theInlineElement) {
        XliffXHTMLUtils.addInlineElement(this, theInlineElement);
    }

    public void copyHTMLStyle(Object o) {
        XliffXHTMLUtils.copyStyles(this);
    }

    public void pasteHTMLStyle(Object o) {
        XliffXHTMLUtils.pasteStyles(this);
    }

    public void previewHTML(Object o) {
        // Previews the file element that owns the current unit, using the helper chosen for that
        // unit.
        getSpecialisedHelper().preview(getCurrentTSet().getOwnerFileXElement().getDOMElement());
    }

	/**
	 * Nothing happens unless the shared model allows running; when dictionaries are chosen, the
	 * first path is stored as the most recent one and the app's most-recent entry is refreshed.
	 */
	public void chooseDictionary(Object o) {
		if (DeModel.sharedInstance().okayToRun())
		{
			Vector theChosenDictionaries = CocoaDictionaryController.sharedInstance().chooseAndApplyDictionaries(getDOMDocument());
			if (null != theChosenDictionaries)
			{
				UtilityPrefs.userPrefs().setPref("General.LastDictionaryPath", theChosenDictionaries.elementAt(0));
				AppDelegate.updateMostRecentDictionary();
			}
		}
	}
	/**
	 * Applies the stored most recent dictionary alone; an empty stored path means none was ever
	 * chosen, so nothing is applied.
	 */
	public void useMostRecentDictionary(Object o) {
		if (DeModel.sharedInstance().okayToRun())
		{
			String thePath = UtilityPrefs.userPrefs().getPref("General.LastDictionaryPath", "");
			if (0 != thePath.length())
			{
				Vector theDictPaths = new Vector();
				theDictPaths.add(thePath);
				DictionaryModel.sharedInstance().applyDictionaries(getDOMDocument(), theDictPaths);
			}
		}
	}

	/**
	 * The menu items that depend on this view are enabled while it has focus and disabled when
	 * focus or the window's key status is lost.
	 */
	public boolean becomeFirstResponder() {
		XliffTextView.updateNonAutomaticMenus(true);
		return super.becomeFirstResponder();
    }

	public void windowDidResignKey(NSNotification iNotification) {
		XliffTextView.updateNonAutomaticMenus(false);
	}

	/**
	 * Becoming key enables the items only if this view is also the first responder, which matches
	 * the becomeFirstResponder path.
	 */
	public void windowDidBecomeKey(NSNotification iNotification) {
		if (this == window().firstResponder())
		XliffTextView.updateNonAutomaticMenus(true);
	}

    public boolean resignFirstResponder() {
        XliffTextView.updateNonAutomaticMenus(false);
        return super.resignFirstResponder();
    }

	/**
	 * Sets the enabled state of two items in the main-menu submenu with tag 3200; item 3201 also
	 * needs a stored dictionary path, so it stays off when no dictionary was ever chosen even
	 * while iEnable is true.
	 */
	public static void updateNonAutomaticMenus(boolean iEnable) {
        NSMenuItem theMenuItem = NSApplication.sharedApplication().mainMenu().itemWithTag(3200);
		theMenuItem.submenu().itemWithTag(3202).setEnabled(iEnable);
		
		// Fetch the stored path, if there is one enable the most recent dictionary menu item
		String thePath = UtilityPrefs.userPrefs().getPref("General.LastDictionaryPath", "");
		theMenuItem.submenu().itemWithTag(3201).setEnabled(0 != thePath.length() && iEnable);
	}

    /**
     * Wraps the view's undo manager the first time it is needed, so note and translation changes
     * share the text view's undo stack.
     */
    protected CocoaXliffUndo getUndo()
    {
        if (null == mUndo)
        {
            mUndo = new CocoaXliffUndo(undoManager());
        }
        return mUndo;
    }

    /**
     * Narrows every user edit that the base view allows to one editable run, so typing, pasting
     * and deletion cannot spill into protected text.
     */
    public NSRange rangeForUserTextChange() {
        return safeEditableRangesInRange(super.rangeForUserTextChange());
    }

    /**
     * Returns the part of iRange that lies inside one "Xlf.Editable" run starting at or after
     * iRange's location; if iRange reaches a second editable run, or meets no editable run, the
     * result is an empty range at iRange's start.
     */
    protected NSRange safeEditableRangesInRange(NSRange iRange)
    {
        // Default result: an empty range, which the text system reads as an insertion point and
        // not as an edit.
        NSRange theRange = new NSRange(iRange.location(), 0);

        AttributeIterator theIterator = new AttributeIterator(
            "Xlf.Editable", textStorage(), iRange.location());
        AttributeIterator.Info theInfo;
        // Only the first run found from iRange's start is checked; if it does not intersect
        // iRange, the empty default is returned.
        theInfo = theIterator.next();
        if (null != theInfo)
        {
            NSRange theValidRange = theInfo.mRange;

            if (iRange.intersectsRange(theValidRange))
            {
                theInfo = theIterator.next();
                NSRange theNextRange = null == theInfo ? null : theInfo.mRange;
            
                // only if there is no next range, or it starts after
                // the iRange's end point
                if (null == theNextRange || (theNextRange.location() > iRange.maxRange()))
                {
                    // Clamp to the overlap, leaving out the run's last character: iRange (10,30)
                    // and run (8,20) give start 10 and end min(40, 27) = 27, so the result is
                    // (10,17).
                    int theStart = theValidRange.location() > iRange.location() ?
                                theValidRange.location(): iRange.location();
                    int theEnd = iRange.maxRange() < theValidRange.maxRange() - 1 ?
                                iRange.maxRange(): theValidRange.maxRange() -1;
                    theRange = new NSRange(theStart, theEnd - theStart);
                }
            }
        }
        return theRange;
    }

    /**
     * Both directions use the same one-type list.
     */
    public NSArray writablePasteboardTypes() {
        return mPboardTypes;
    }

    public NSArray readablePasteboardTypes() {
        return mPboardTypes;
    }

    /**
     * The 0x80000 bit of the modifier flags is the one the comment below calls an option click;
     * those clicks copy inline markup and never reach the base class.
     */
    public void mouseDown(NSEvent theEvent) {
        // Option clicks are handled separately
        if (0 != (theEvent.modifierFlags() & 0x80000))
            handleOptionMouseClick(theEvent);
        else
            super.mouseDown(theEvent);
    }

    /**
     * Copies the inline elements that cover the clicked original text onto the current translation
     * selection, and beeps unless every step succeeds.
     */
    private void handleOptionMouseClick(NSEvent theEvent) {
        boolean isHandled = false;
        // Uses the pointer's position at handling time, in screen coordinates, which
        // characterIndexForPoint expects.
        NSPoint theMouseLocation = NSEvent.mouseLocation();
        int theTextPoint = characterIndexForPoint(theMouseLocation);

        // Only handle option clicks on the current translation unit
        TSetXElement theStartTSet = TSetTextAttributes.getTSetAtLocation(
            textStorage(), theTextPoint);
        // The selection narrowed to one editable run; it is the target range for the inlines.
        NSRange theSafeRange = rangeForUserTextChange();
        System.out.println("theSafeRange = '" + theSafeRange + "'");

        // A click on another unit's text falls through to the beep.
        if (theStartTSet == getCurrentTSet())
        {
            System.out.println("1");
            // Maps the clicked character to its offset within the unit's original content; a null
            // result means the click was not on original text.
            NSRange theSegmentedRange = XliffXHTMLUtils.getRawStyleRange(
                textStorage(), new NSRange(theTextPoint,1),
                "OriginalContent");
            
            if (null != theSegmentedRange)
            {
                System.out.println("2");
                // Apply the inlines covering the clicked original text
                // to the selected translation range
                Vector theInlinePath = InlineHelper.sharedInstance().getInlinesForRange(
                    theStartTSet.getSourceElement(),
                     theSegmentedRange.location(), theSegmentedRange.maxRange());
                // An empty inline path means the clicked text has no markup to copy.
                if (theInlinePath.size() >= 1)
                {
                    System.out.println("3");
                    // Converts the target range to offsets within the translation content,
                    // matching the source-relative offsets used for the inline path.
                    NSRange theSelectedRange = XliffXHTMLUtils.getRawStyleRange(
                        textStorage(), theSafeRange,
                        "TransContent");
                    System.out.println("theSelectedRange = '" + theSelectedRange + "'");
                    if (null != theSelectedRange)
                    {
                        System.out.println("4");
                        try {
                            // Inserts the inline path into the current unit between the converted
                            // offsets; an exception is printed and the click ends in a beep.
                            getCurrentTSet().addInlineElements(theInlinePath,
                                theSelectedRange.location(),
                                theSelectedRange.maxRange());
                            isHandled = true;
                        } catch (Exception theException) {
                            theException.printStackTrace();
                        }
                    }
                }
            }
        }
        
        if (!isHandled) NSApplication.beep();
    }

    /**
     * Navigation is delegated to the shared traveller; the flag passed is true when no filter was
     * supplied with the contents.
     */
    public void moveToPreviousTranslation(Object o) {
		TranslationTraveller.sharedInstance().moveToPreviousTranslation(this, (this.mFilter == null));
    }

    public void moveToNextTranslation(Object o) {
		TranslationTraveller.sharedInstance().moveToNextTranslation(this, (this.mFilter == null));
    }

    public void moveToNextEmptyTranslation(Object o) {
		TranslationTraveller.sharedInstance().moveToNextEmptyTranslation();
    }

    /**
     * Works on a copy: best guesses are promoted in the copy, translations are counted in both
     * documents, and the difference is reported, so 12 before and 20 after shows 8.
     */
    public void promoteBestGuess(Object o) {
        if (DeModel.sharedInstance().okayToRun())
        {
			Document theDocument = XliffUtilitiesExtras.copyDocumentAndPromoteBestGuesses(getDOMDocument());
			int theStartCount = XliffMiscellany.countTranslations(getDOMDocument().getDocumentElement());
			int theCompletedCount = XliffMiscellany.countTranslations(theDocument.getDocumentElement());
			// Posting the old and new documents lets observers swap in the promoted copy.
			XliffNotifications.postDOMChanged(getDOMDocument(), theDocument);
			NSAlertPanel.runCriticalAlert(
				LocUtils.locString("Process Completed",
					"Alert Title - shown after promoting all of the best guesses to translations."),
				StringUtilities.format(LocUtils.locString(
					"{0} Guesses used as translations.",
					"Alert Message.  {0} will be replaced by a count of the number of "+
						"guesses promoted to being a translation"),
						theCompletedCount - theStartCount),
				LocUtils.locString("OK", "Default Button in Alert"), null, null);
        }
    }

    /**
     * Selects and scrolls to the trans-unit range for iElement, narrowed to its translated content
     * when highlights are wanted and that section exists; returns false for a missing or empty
     * range.
     */
    public boolean selectElement(Element iElement, boolean iWantHighlights) {
        boolean result = false;

        NSRange theRange = TSetTextAttributes.findTransUnitRange(iElement, textStorage());
        if (null != theRange)
        {
            if (!theRange.isEmpty())
            {
                // When highlights are wanted, select just the translated content
                if (iWantHighlights)
                {
                    // The translated-content section is searched from the start of the unit's
                    // range.
                    NSRange theSegmentedRange = TSetTextAttributes.findNamedSectionRange(
                        "TransContent", textStorage(),
                        theRange.location());
				    if (null != theSegmentedRange)
						theRange = theSegmentedRange;
                }
				result = true;
                setSelectedRange(theRange);
                scrollRangeToVisible(theRange);
			}
		}
        return result;
    }

    /**
     * Selects the first translated-content section at or after the start of the unit's range, and
     * returns false when that section is missing or empty.
     */
    protected boolean selectTranslation(TSetXElement iTSet) {
        boolean result = false;

        NSRange theRange = TSetTextAttributes.findTSetRange(iTSet, textStorage());

        NamedTextSectionIterator theTranslationIterator
            = new NamedTextSectionIterator("TransContent",
            textStorage(), theRange.location());
        TextSectionInfo theTSI = theTranslationIterator.next();

        theRange = theTSI.mValidRange;
        if (null != theRange)
        {
            if (!theRange.isEmpty())
            {
                result = true;
                setSelectedRange(theRange);
                scrollRangeToVisible(theRange);
            }
        }
        return result;
    }

    /**
     * Chooses what to select from the caret: the whole text outside any unit, the full editable
     * run inside one, or else the whole unit's range.
     */
    public void selectAll(Object o) {
        NSRange theRange = selectedRange();
                
        if (null == TSetTextAttributes.getTSetAtLocation(textStorage(), theRange.location()))
        {
            super.selectAll(o);
        }
        else if (null != textStorage().attributeAtIndex(
                "Xlf.Editable", theRange.location(), null))
        {
            // Selecting the whole editable run keeps a following edit within what
            // rangeForUserTextChange allows.
            NSRange theEditableRange = TSetTextAttributes.getFullAttributeRangeAtLocation(
                "Xlf.Editable", textStorage(), theRange.location());
            setSelectedRange(theEditableRange);
        }
        else
        {
            NSRange theFullRange = TSetTextAttributes.getTSetRangeAtLocation(
                theRange.location(), textStorage());
            if (null != theFullRange) setSelectedRange(theFullRange);
        }
    }

    /**
     * Bypasses the narrowed selectAll above and always selects the entire text.
     */
    public void selectFullDocument(Object o) {
        super.selectAll(o); // the plain select all of the whole text
    }

    /**
     * Loads new contents; the view's delegate must already be an XliffEditController, because it
     * is cast and given the document before the text is replaced.
     */
    public void setDocumentContents(
        Document iDocument,
        String iDocumentPath,
        NSAttributedString iContents,
        TreeWalker iFilter) {
        mDocument = iDocument;
        mFilter = iFilter;
        // The controller is updated before the text changes, so delegate callbacks fired by the
        // replacement see the new document.
        mEditController = (XliffEditController)delegate();
        mEditController.setDocument(iDocument);
        mDocumentPath = iDocumentPath;

		// Tell the delegate before and after the contents are replaced
		Delegates.tryToPerform(delegate(), kWillChangeContents, new Object[] { this },
				new Class[] { XliffTextView.class });
        // The will-change and did-change callbacks are tried by name, so a delegate that lacks
        // them is skipped.
        textStorage().setAttributedString(iContents);
		Delegates.tryToPerform(delegate(), kDidChangeContents, new Object[] { this },
				new Class[] { XliffTextView.class });
        // Take the background colour from the prefs
        setBackgroundColor(MacUtilityPrefs.sharedPrefs().getPref(
            "Editor.BackgroundColour", PrefsConstants.kEdBackgroundColourDefaultValue));
		// Clearing the undo stack last stops undo from replaying actions recorded against the text
		// that was just replaced.
		undoManager().removeAllActions();
    }

    /**
     * Works out the priority from the sender's tag and applies it to the note at the caret; with
     * no note at the caret nothing changes.
     */
    public void setNotePriority(NSMenuItem iMenuItem) {
        int theNewPriority = iMenuItem.tag() - kNotePriorityTagOffset;
        Element theNote = TSetTextAttributes.getNoteElementAtLocation(selectedRange().location(), textStorage());
        if (null != theNote) new NoteXElement(theNote).setPriority(theNewPriority);
    }

    /**
     * Brings up the shared spelling panel and starts a pass from the very start of the text.
     */
    public void showGuessPanel(Object o) {
        NSSpellChecker.sharedSpellChecker().spellingPanel().makeKeyAndOrderFront(o);
        startSpellingCheck();
    }

    public void showProgressSheet() {
    }

    /**
     * Forces the next pass to begin at location 0 and not at the caret.
     */
    protected void startSpellingCheck() {
        mSpellCheckStartLocation = 0;
        continueSpellingCheck();
    }

    /**
     * Searches each translated-content section from the start point for the next misspelling,
     * selects and scrolls to it, and clears the panel's word when no section has one.
     */
    protected void continueSpellingCheck() {
        // do this on an attr section by section basis
        int theStart;
        // A pending start location is used once and cleared, so later passes such as
        // ignoreSpelling continue from the selection.
        if (kInvalidStart != mSpellCheckStartLocation)
        {
            theStart = mSpellCheckStartLocation;
            mSpellCheckStartLocation = kInvalidStart;
        }
        else
            theStart = selectedRange().location();
        NamedTextSectionIterator theTranslationIterator
            = new NamedTextSectionIterator("TransContent",
            textStorage(), theStart);
        TextSectionInfo theTSI;
        while (null != (theTSI = theTranslationIterator.next()))
        {
            // Check each section in its own language
            String theLanguage = TSetTextAttributes.getCurrentLocaleAtLocation(
                textStorage(), theTSI.mValidRange.location());
            // Each section is checked with the locale found at its start, so mixed-language
            // documents use the right dictionary.
            NSSpellChecker.sharedSpellChecker().setLanguage(theLanguage);
            String theString = textStorage().stringReference().substringWithRange(
                theTSI.mValidRange);
            // so that we don't pick up the same bad word again
            int theOffset = theStart >= theTSI.mValidRange.location() ? theStart - theTSI.mValidRange.location() + 1: 0;
            // A start at or past the section's end skips that section entirely.
            if (theOffset >= theString.length())
                continue;

            NSRange theFoundRange = NSSpellChecker.sharedSpellChecker().checkSpellingOfString(theString, theOffset);
            if (false == theFoundRange.isEmpty())
            {
                NSSpellChecker.sharedSpellChecker().updateSpellingPanelWithMisspelledWord(theString.substring(theFoundRange.location(), theFoundRange.maxRange()));
                // Shifts the section-relative hit back to text-storage coordinates: a hit at (6,4)
                // in a section at 100 selects (106,4).
                theFoundRange = new NSRange(theTSI.mValidRange.location() + theFoundRange.location(),theFoundRange.length());
                setSelectedRange(theFoundRange);
                scrollRangeToVisible(theFoundRange);
                break;
            }
        }
        // theTSI is null only when the loop ran out of sections without a break.
        if (null == theTSI)
            NSSpellChecker.sharedSpellChecker().updateSpellingPanelWithMisspelledWord("");
    }

    /**
     * Ignoring a word just searches onward from the current selection.
     */
    public void ignoreSpelling(Object sender) {
        continueSpellingCheck();
    }

    /**
     * Stores the new state under the same pref key the constructor reads, then refreshes the menu
     * item's check mark.
     */
    public void toggleContinuousSpellChecking(Object sender) {
        super.toggleContinuousSpellChecking(sender);
        UtilityPrefs.userPrefs().setPref("Editor.ContinuousSpellChecking",
           isContinuousSpellCheckingEnabled());
        CocoaUtils.updateContinuousSpellCheckingMenuItem();
    }

    /**
     * Observes key changes only for the window this view is in when the constructor runs; the
     * handlers update the dependent menus.
     */
    protected void initNotifications() {
        NSNotificationCenter theSharedCenter = NSNotificationCenter.defaultCenter();
		theSharedCenter.addObserver(this,
					new NSSelector("windowDidResignKey",
							new Class[] { Object.class }),
					"NSWindowDidResignKeyNotification",
					window());
		theSharedCenter.addObserver(this,
					new NSSelector("windowDidBecomeKey",
							new Class[] { Object.class }),
					"NSWindowDidBecomeKeyNotification",
					window());
	}

    public void hideProgressSheet() {
    }

    /**
     * Opens a results window listing the units linked to the current one, with a plural-aware
     * message for counts of zero, one or many.
     */
    public void findSimilar(Object o) {
        if (DeModel.sharedInstance().okayToRun())
        {
			TSetXElement theTSet = getCurrentTSet();
			String theItemKey = XliffUtilitiesExtras.buildElementPath(theTSet.getDOMElement(), true);
			// The choice pattern picks the text by count: 0 uses the "No items" form, 1 the "One
			// item" form, more than 1 the numeric form.
			String theNoResultsAlertMessage = StringUtilities.format(LocUtils.locString(
				"{0,choice,0#No items were found with Original Text matching that of item \"{1}\"|"+
				"1#One item was found whose Original Text is the same as that of item \"{1}\"|"+
				"1<{0,number,integer} items were found with Original Text matching that of item \"{1}\"}",
				"Appears at the top of the find results window detailing how many items were found.  "+
					"Parameter 0 is the number of items.  Parameter 1 is the path to the item that "+
					"all other items are compared to. Formatted using Java MessageFormat to handle plurals"),
				new Object[] { new Integer(theTSet.getLinkedElements().size()), theItemKey } );
			FindResultsWindowController theFindWC = new FindResultsWindowController(
				theNoResultsAlertMessage, theTSet.getLinkedElements(), theTSet.getOwnerDocument());
			theFindWC.showWindow(this);
			// The controller is passed to the shared holder after its window is shown.
			WeakReferenceHolder.sharedInstance().add(theFindWC);
		}
	}

    /**
     * Like findSimilar, but lists the items returned by getListOfDifferentItems for the current
     * unit.
     */
    public void findDifferent(Object o) {
        if (DeModel.sharedInstance().okayToRun())
        {
			TSetXElement theTSet = getCurrentTSet();
			Vector theDifferentItems = XliffUtilitiesExtras.getListOfDifferentItems(theTSet);
			String theItemKey = XliffUtilitiesExtras.buildElementPath(theTSet.getDOMElement(), true);
			String theNoResultsAlertMessage = StringUtilities.format(
				LocUtils.locString(
				"{0,choice,0#No items were found with matching Original Text but differing Translation "+
					"to that used by item \"{1}\"|"+
				"1#One item was found with matching Original Text but differing Translation "+
					"to that used by item \"{1}\"|"+
				"1<{0,number,integer} items were found with matching Original Text but differing "+
					"Translation to that used by item \"{1}\"}",
				"Appears at the top of the find results window detailing how many items were found.  "+
					"Parameter 0 is the number of items.  Parameter 1 is the path to the item that "+
					"all other items are compared to .  Formatted using Java MessageFormat to "+
					"handle plurals"),
				new Object[] { new Integer(theDifferentItems.size()), theItemKey } );
			FindResultsWindowController theFindWC =
				new FindResultsWindowController(theNoResultsAlertMessage,
					theDifferentItems, theTSet.getOwnerDocument());
			theFindWC.showWindow(this);
			WeakReferenceHolder.sharedInstance().add(theFindWC);
		}
    }

    /**
     * Inserts the sender's selected cell string, which replaces the misspelled word that the last
     * check selected.
     */
    public void changeSpelling(Object o) {
        insertText(((NSControl)o).selectedCell().stringValue());
    }

    /**
     * Begins after a non-empty selection, or at the caret, so the selected word is not reported
     * again.
     */
    public void checkSpelling(Object sender) {
        NSRange theRange = selectedRange();
        mSpellCheckStartLocation = theRange.isEmpty() ?
                theRange.location(): theRange.maxRange();
        continueSpellingCheck();
    }

    /**
     * Adds an empty note with the default user and priority, timed by the debug timer; a failure
     * is printed, and this path does not record an undo action.
     */
    void addNote(Object o)
    {
        DebugTimer.sharedInstance().start(this);
		try
		{
			getCurrentTSet().addNote(UtilityPrefs.userPrefs().getDefaultUsername(),
				"", UtilityPrefs.userPrefs().getDefaultNotePriority());
		}
		catch (Exception ex)
		{
			System.out.println("addNote : Couldn't add");
		}
      DebugTimer.sharedInstance().stop(this, "addNote took:");
    }

    /**
     * Rebuilds the current unit through the controller and then restores the selection that
     * rebuilding would otherwise lose; exceptions are ignored.
     */
    public void updateSyntax(Object o) {
        if (DeModel.sharedInstance().okayToRun())
        {
			try
			{
				NSRange theSelectedRange = selectedRange();
				((XliffEditController)delegate()).blindUpdateTSet(getCurrentTSet(), false);
				setSelectedRange(theSelectedRange);
			}
			catch (Exception ex) {}
        }
    }

    /**
     * Flips the XML highlighting pref, syncs the menu item's check state, and posts the document
     * as changed into itself so the text is rendered again.
     */
    public void toggleTagHighlighting(Object iSender) {
        if (DeModel.sharedInstance().okayToRun())
        {
			boolean theFlipState = !UtilityPrefs.userPrefs().getPref("Editor.Enable_XML_Highlighting", true);
			UtilityPrefs.userPrefs().setPref("Editor.Enable_XML_Highlighting", theFlipState);
			NSMenuItem theMenuItem = CocoaUtils.findMenuItemForTag(5001);
			if (null != theMenuItem) theMenuItem.setState(theFlipState ? NSCell.OnState : NSCell.OffState);
			XliffNotifications.postDOMChanged(getDOMDocument(), getDOMDocument());
		}
	}

    /**
     * Each of these five actions adds a note whose text comes from its own user pref, falling back
     * to a built-in default.
     */
    void addUserNoteOne(Object o) {
        addUserNote(UtilityPrefs.userPrefs().getPref("UserNoteOne", PrefsConstants.kUserNoteOneDefaultValue));
    }

    void addUserNoteTwo(Object o) {
        addUserNote(UtilityPrefs.userPrefs().getPref("UserNoteTwo", PrefsConstants.kUserNoteTwoDefaultValue));
    }

    void addUserNoteThree(Object o) {
        addUserNote(UtilityPrefs.userPrefs().getPref("UserNoteThree", PrefsConstants.kUserNoteThreeDefaultValue));
    }

    void addUserNoteFour(Object o) {
        addUserNote(UtilityPrefs.userPrefs().getPref("UserNoteFour", PrefsConstants.kUserNoteFourDefaultValue));
    }

    void addUserNoteFive(Object o) {
        addUserNote(UtilityPrefs.userPrefs().getPref("UserNoteFive", PrefsConstants.kUserNoteFiveDefaultValue));
    }

    /**
     * Adds a note to the current unit with the default user and priority, and records it with the
     * undo helper; failures are printed and nothing is recorded.
     */
    void addUserNote(String iText)
    {
		try
		{
			Element theUndoNote = getCurrentTSet().addNote(UtilityPrefs.userPrefs().getDefaultUsername(), iText,
				UtilityPrefs.userPrefs().getDefaultNotePriority());
			getUndo().handleNoteAdded(theUndoNote);
		}
		catch (Exception ex)
		{
			System.out.println("addUserNote : Couldn't add '" + iText + "'");
		}
    }

    /**
     * Copies the current translation text onto every linked unit; these changes go straight to the
     * DOM without undo.
     */
    public void updateSimilarItems(Object o) {
        // Copy the current translation to all of the linked items
		TSetXElement theTSet = getCurrentTSet();
        if (theTSet.hasLinkedItems())
        {
			String theTransText = theTSet.getTranslationText();
			Enumeration theSiblingEnum = theTSet.getLinkedElements().elements();
			while (theSiblingEnum.hasMoreElements())
			{
				new TSetXElement((Element)theSiblingEnum.nextElement()).setTranslation(theTransText);
			}
		}
    }

    /**
     * Sets the translation to the source text through the undo helper with a named undo entry,
     * then reselects the translation.
     */
    void useOriginalTextForTranslation(Object o)
    {
		try
		{
			TSetXElement theTSet = getCurrentTSet();
			String theDescription = LocUtils.locString(
				"Use Original Text as Translation",
				"Will be used as part of the undo description");
			getUndo().setTranslation(theTSet, theTSet.getSourceText(), theDescription);
			selectTranslation(theTSet);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
    }

    /**
     * iIndex is one-based as on the menu: 1 becomes 0 here, and an index past the last alternative
     * does nothing.
     */
    protected void useAltTranslation(int iIndex, String iDescription)
    {
		TSetXElement theTSet = getCurrentTSet();
        if (null != theTSet)
        {
			--iIndex; // have the callers use index per Menu
			if (iIndex < theTSet.getAlternativeTranslationsCount())
			{
				getUndo().setTranslation(theTSet,
					theTSet.getAlternativeTranslationByIndex(iIndex), iDescription);
			}
		}
	}

    /**
     * Each of these actions passes its one-based position and a localised undo label.
     */
    protected void useFirstAltTranslation(Object o) {
        useAltTranslation(1, LocUtils.locString(
            "Use First Alternative as Translation", "Will be used as part of the undo description"));
    }

    protected void useSecondAltTranslation(Object o) {
        useAltTranslation(2, LocUtils.locString(
            "Use Second Alternative as Translation", "Will be used as part of the undo description"));
    }

    protected void useThirdAltTranslation(Object o) {
        useAltTranslation(3, LocUtils.locString(
            "Use Third Alternative as Translation", "Will be used as part of the undo description"));
    }

    protected void useFourthAltTranslation(Object o) {
        useAltTranslation(4, LocUtils.locString(
            "Use Fourth Alternative as Translation", "Will be used as part of the undo description"));
    }

    protected void useFifthAltTranslation(Object o) {
        useAltTranslation(5, LocUtils.locString(
            "Use Fifth Alternative as Translation", "Will be used as part of the undo description"));
    }

	protected NSMenu findAltTransMenu() {
		return null;
	}
    
    protected Document getDOMDocument() {
        return mDocument;
    }

    /**
     * The unit is found from the selection's start, so the result is null whenever the caret is
     * outside every unit.
     */
    public TSetXElement getCurrentTSet() {
        return TSetTextAttributes.getTSetAtLocation(textStorage(), selectedRange().location());
    }

    /**
     * The output name is the XLIFF path with its extension removed by FileUtilities and
     * ".out.html" appended.
     */
    public String getXSLOutputFilename(String iXliffPath) {
        return FileUtilities.removeExtension(iXliffPath) + ".out.html";
    }

    /**
     * Removes the note at the caret from its unit and records the removal for undo; with no note
     * there nothing happens.
     */
    public void removeNote(Object o) {
        int theLocation = selectedRange().location();
        TSetXElement theTSet = TSetTextAttributes.getTSetAtLocation(textStorage(), theLocation);
        Element theNote = TSetTextAttributes.getNoteElementAtLocation(theLocation, textStorage());

        if (null != theNote)
        {
			theTSet.removeNote(theNote);
			getUndo().handleNoteRemoved(theNote, theTSet.getDOMElement());
		}
    }

    /**
     * Records whether the first event began with the Enter value before the base class handles the
     * keys, then clears the controller's cursor up or down flag.
     */
    public void interpretKeyEvents(NSArray iEventArray)
    {
        NSEvent theEvent = (NSEvent)iEventArray.objectAtIndex(0);
        if (theEvent.characters().length() > 0)
            mWasEnterTheLastKeypress = kEnterCharacterValue == theEvent.characters().getBytes()[0];
        super.interpretKeyEvents(iEventArray);
        ((XliffEditController)delegate()).mInsideCursorUpOrDownEvent = false;
    }

    /**
     * When input-method composition starts, the selection is first narrowed to the editable run so
     * the marked text cannot land in protected text.
     */
    public void setMarkedTextAndSelectedRange (Object aString, NSRange selRange)
	{
        // If we're not already, constrain the selection to the current editable
        // segment.
		if (false == hasMarkedText())
        {
            setSelectedRange(rangeForUserTextChange());
        }
		super.setMarkedTextAndSelectedRange(aString, selRange);
	}

    public boolean wasEnterPressed() {
        return mWasEnterTheLastKeypress;
    }

    /**
     * Builds the base contextual menu, then lets the shared handler adjust it for this view and
     * event.
     */
    public NSMenu menuForEvent(NSEvent aEvent)
    {
        mContextualMenu = super.menuForEvent(aEvent);
        XTVContextualMenuHandler.sharedInstance().menuForEvent(this, aEvent, mContextualMenu);
        return mContextualMenu;
    }

    /**
     * Layout start and finish are posted as notifications with this view as the object.
     */
    public void layoutManagerDidInvalidateLayout(NSLayoutManager aLayoutManager) {
        DebugTimer.sharedInstance().start("blah");
        XliffNotifications.postStartedLayout(this);
    }

    public void layoutManagerDidCompleteLayoutForTextContainer(
        NSLayoutManager aLayoutManager,
        NSTextContainer aContainer, boolean aFlag) {
        XliffNotifications.postFinishedLayout(this);
    }

    /**
     * Converts iRange to translation-content offsets and returns the deepest element that contains
     * that text in the current unit's translation; returns null when the range is outside
     * translated content.
     */
    public Element getActiveInlineForRange(NSRange iRange)
    {
        NSRange theSegmentedRange = XliffXHTMLUtils.getRawStyleRange(
            textStorage(), iRange, "TransContent");
        if (null == theSegmentedRange) return null;
        return XMLUtilities.getDeepestCommonParentForTextRange(
            getCurrentTSet().getTranslationElement(),
            theSegmentedRange.location(), theSegmentedRange.length());
    }

    public TreeWalker getFilter()
    {
        return mFilter;
    }

    /**
     * These actions forward the current unit, or its owning file element, to the helper picked for
     * that unit's type.
     */
    public void toggleNeedsReview(Object o) {
        getSpecialisedHelper().toggleNeedsReview(getCurrentTSet());
    }

    public void markAsNeedingReview(Object o) {
        getSpecialisedHelper().markAsNeedingReview(getCurrentTSet());
    }

    public void checkForPOErrors(Object o) {
        getSpecialisedHelper().checkForErrors(getCurrentTSet().getOwnerFileXElement().getDOMElement());
    }

    public void showPOErrorWindow(Object o) {
        POMsgfmtWindowController.sharedInstance().bringToFront();
    }

    public void markAsAVerifiedTranslation(Object iSender) {        
		getSpecialisedHelper().markAsAVerifiedTranslation(getCurrentTSet());
    }

	public void applyCompendia(Object iSender) {        
		getSpecialisedHelper().applyCompendia(getCurrentTSet());
	}

	/** 
	 * Adds the selection to the white list for PO phrasing.
	 * @param iNothing Object
	 */
	public void addPhraseToWhitelist(Object iNothing) {
		NSRange theSelectedRange = selectedRange();
		if (!theSelectedRange.isEmpty())
		{
			String theSubString = textStorage().stringReference().string().substring(
							theSelectedRange.location(), theSelectedRange.maxRange());
			theSubString = theSubString.trim();
			// Trimmed selections of two characters or fewer are ignored.
			if (theSubString.length() > 2)
			{
				// Wrapped in word boundaries so the entry matches whole words only: "a.b" becomes
				// \ba\.b\b.
				String theRegEx = "\\b" + escapeRegex(theSubString) + "\\b";
				CocoaWhitelist.sharedInstance().add(theRegEx);
			}
		}
	}

	/**
	 * Escapes each regex metacharacter with a backslash so the phrase matches literally.
	 */
	private static String escapeRegex(String iText) {
		StringBuffer theResult = new StringBuffer();
		for (int i = 0; i < iText.length(); i++)
		{
			char theChar = iText.charAt(i);
			if ("\\^$.|?*+()[]{}".indexOf(theChar) >= 0) theResult.append('\\');
			theResult.append(theChar);
		}
		return theResult.toString();
	}

	public void showWhitelist(Object iNothing) {
		CocoaUtils.openFile(CocoaWhitelist.sharedInstance().getPath());
	}

	/**
	 * A new lookup runs on each call, based on the current unit's element, so the helper follows
	 * the caret from unit to unit.
	 */
	SpecialisedEditHelper getSpecialisedHelper() {
		return SpecialisedEditHelperFactory.sharedInstance().getSpecialisedHelperForTransUnit(
			getCurrentTSet().getDOMElement());
	}
}
