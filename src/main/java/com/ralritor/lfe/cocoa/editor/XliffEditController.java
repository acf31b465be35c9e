/*
 * Keeps an XLIFF text view and its DOM in step, acting as the text view's delegate and as an
 * observer of DOM notifications. Attributes on the text storage name each range's unit and
 * section. Edits are approved from the attributes at the edit point, recorded in
 * textViewShouldChangeTextInRange, and handed to a change helper chosen by data type in
 * textDidChange. Selection changes decide which unit is focused; leaving a unit posts entered,
 * removed or updated notifications, copies the translation to linked units and re-renders the
 * unit. DOM notifications for the current document re-render single units, notes and highlights in
 * place, and flags suppress the consistency check while outside changes run.
 */
package com.ralritor.lfe.cocoa.editor;

import com.apple.cocoa.application.NSAlert;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSDocument;
import com.apple.cocoa.application.NSDocumentController;
import com.apple.cocoa.application.NSFont;
import com.apple.cocoa.application.NSParagraphStyle;
import com.apple.cocoa.application.NSScrollView;
import com.apple.cocoa.application.NSSpellChecker;
import com.apple.cocoa.application.NSTextStorage;
import com.apple.cocoa.application.NSTextView;
import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableDictionary;
import com.apple.cocoa.foundation.NSMutableRange;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSRange;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.cocoa.prefs.MacUtilityPrefs;
import com.ralritor.cocoa.utils.AlertSheetInterface;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.editor.autosave.AutoSaveServer;
import com.ralritor.lfe.cocoa.editor.helpers.SpecialisedEditHelperFactory;
import com.ralritor.lfe.cocoa.editor.traversal.AttributeIterator;
import com.ralritor.lfe.cocoa.editor.traversal.ReverseNamedTextSectionIterator;
import com.ralritor.lfe.cocoa.editor.traversal.TextSectionInfo;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.cocoa.prefs.PrefsConstants;
import com.ralritor.lfe.cocoa.rendering.AttributedStringXliffConstants;
import com.ralritor.lfe.cocoa.rendering.AttributedStringXliffRenderer;
import com.ralritor.lfe.cocoa.rendering.TSetTextAttributes;
import com.ralritor.lfe.cocoa.security.DeModel;
import com.ralritor.lfe.cocoa.utils.CocoaUtils;
import com.ralritor.lfe.prefs.UtilityPrefs;
import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.utils.StringUtilities;
import com.ralritor.utils.UnicodeUtilities;
import com.ralritor.xml.XMLUtilities;

import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XliffEditController extends NSObject implements AlertSheetInterface {
	private static final String kCursorDown = "moveDown:";
	private static final String kCursorUp = "moveUp:";
	private static final String kDeleteForward = "deleteForward:";
	private static final String kDeleteBackward = "deleteBackward:";
	Document mDOMDocument;
	/**
	 * Previous caret location used by handlePotentialItemJump to tell the direction of a move; -1
	 * means nothing has been recorded since the observers were set up.
	 */
	int mLastLocation = -1;
	NSScrollView iOwnerScrollView;
	/**
	 * True while a translation is changed from outside the text view, such as during find and
	 * replace; handleNewTSet skips the text-view-versus-DOM check while it is set.
	 */
	boolean handlingExternalTranslationChange = false;
	/**
	 * Translation of the focused unit as it was on entry; leaveTSet compares it with the current
	 * text to decide which notifications to post.
	 */
	String mOriginalTranslation = "";
	private TSetXElement mCurrentTSet;
	protected NSAttributedString mWarningString;
	/**
	 * Unit that handleTranslationChanged must not rewrite in the text view; null means no unit is
	 * locked.
	 */
	protected TSetXElement mLockedTSet;
	/**
	 * While set, textViewShouldChangeTextInRange approves every edit without looking at
	 * attributes.
	 */
	protected boolean mSurfaceOnlyLock;
	protected boolean mPropogationLock;
	protected boolean mUserWillChangeSelectionFlag; /*
													 * Set before user is going
													 * to change selection
													 */
	private Element mLastNoteElement = null;
	private NSRange mTempHighlightRange;
	protected TextViewChangeHelper mChangeHelper;
	protected String mCurrentDataType;
	/**
	 * The edit range start, edit range length and replacement string are recorded by
	 * textViewShouldChangeTextInRange and read back in the following textDidChange.
	 */
	private int mAffectedCharRangeStart;
	private int mAffectedCharRangeLength;
	private String mReplacementString;
	/**
	 * Set by textViewDoCommandBySelector for moveUp: and moveDown: and read by
	 * handlePotentialItemJump; it is cleared at the start of every command.
	 */
	public boolean mInsideCursorUpOrDownEvent;
	private String mLastSection;
	/**
	 * True while an input-method composition is in progress; mMarkedTextAffectedRange then holds
	 * the range recorded at the start of that composition.
	 */
	private boolean mWasAMarkedTextReplacement;
	private NSRange mMarkedTextAffectedRange;
	/**
	 * The unit and the text-view translation that disagreed in checkTextViewMatchesDom, kept for
	 * alertDidEnd to apply if the user picks the text view's version.
	 */
	private TSetXElement mMismatchedTSet;
	private String mTextViewTranslation;

	private DelayedSyntaxHighlighter delayedSyntaxHighlighting = new DelayedSyntaxHighlighter();

	private boolean isRegistered;

	private boolean mTypedInCurrentTSet; // set by the user's edits, cleared on entering a unit

	/**
	 * The DOM must be stored before initDOMBasedNotifications runs, because those observers are
	 * filtered on mDOMDocument as the notification object.
	 */
	public void setDocument(Document DOMDocument) {
		mDOMDocument = DOMDocument;
		initNotifications();
		initDOMBasedNotifications();
	}

	NSTextView getTextView() {
		// iOwnerScrollView must be set before any method that reaches the text view runs; its
		// document view is cast, so it must be an NSTextView (an XliffTextView for
		// getXliffTextView).
		return (NSTextView) iOwnerScrollView.documentView();
	}

	XliffTextView getXliffTextView() {
		return (XliffTextView) getTextView();
	}

	NSTextStorage getStorage() {
		return getTextView().textStorage();
	}

	private void setPropogationLock(boolean lockFlag) {
		mPropogationLock = lockFlag;
	}

	public boolean surfaceOnlyLocked() {
		return mSurfaceOnlyLock;
	}

	public void surfaceOnlyLock() {
		mSurfaceOnlyLock = true;
	}

	public void surfaceOnlyUnlock() {
		mSurfaceOnlyLock = false;
	}

	/**
	 * Holds the unit that outside translation changes must leave alone in the text view until
	 * unlockTSet is called.
	 */
	public void lockTSet(TSetXElement tset) {
		mLockedTSet = tset;
	}

	protected boolean isNotLockedTSet(TSetXElement tset) {
		// Comparison uses isEqualTo, so an equal unit wrapped in a different TSetXElement still
		// counts as locked.
		return null == mLockedTSet || false == tset.isEqualTo(mLockedTSet);
	}

	protected TSetXElement getLockedTSet() {
		return mLockedTSet;
	}

	public void unlockTSet() {
		mLockedTSet = null;
	}

	public XliffEditController() {
		// Observes undo notifications from any sender and registers this controller with the
		// shared WeakReferenceHolder.
		NSSelector myAction = new NSSelector("handleUndoNotification",
				new Class[] { Object.class });
		NSNotificationCenter.defaultCenter().addObserver(this, myAction,
				"NSUndoManagerDidUndoChangeNotification", null); // the last
																	// argument
		// match notifications from any object
		WeakReferenceHolder.sharedInstance().add(this);
	}

	public void awakeFromNib() {
	}

	void checkForBoundingBox(TSetXElement tset) {
		System.err.println("cfbb1");
	}

	/* Position checking */
	protected boolean handlePotentialItemJump(NSTextView view,
			int selectedLocation) {
		boolean itDid = false;
		String thisSectionName = TSetTextAttributes.getSectionAtLocation(view
				.textStorage(), selectedLocation);
		// A jump is considered only when an up or down arrow moved the caret out of a translation
		// section into another section that still belongs to a unit.
		if (mInsideCursorUpOrDownEvent && null != mLastSection
				&& mLastSection.equals("TransContent")
				&& false == thisSectionName.equals("TransContent")
				&& null != TSetTextAttributes.getTSetAtLocation(view
						.textStorage(), selectedLocation)) {
			// Moving forward searches onward for the next translation section; otherwise the
			// four-argument form is used. Either way the caret lands at the start of that section,
			// which is scrolled into view.
			if (selectedLocation > mLastLocation) {
				NSRange range = TSetTextAttributes.findNamedSectionRange(
						"TransContent", view.textStorage(), selectedLocation);
				if (null != range) {
					view.setSelectedRange(new NSRange(range.location(), 0));
					view.scrollRangeToVisible(range);
					itDid = true;
				}
			} else {
				NSRange range = TSetTextAttributes.findNamedSectionRange(
						"TransContent", view.textStorage(), selectedLocation,
						true);
				if (null != range) {
					view.setSelectedRange(new NSRange(range.location(), 0));
					view.scrollRangeToVisible(range);
					itDid = true;
				}
			}
			// After a jump, the recorded position and section are those of the new caret, so the
			// next arrow move is measured from the translation section.
			if (itDid) {
				selectedLocation = view.selectedRange().location();
				thisSectionName = "TransContent";
			}
		}
		mLastLocation = selectedLocation;
		mLastSection = thisSectionName;
		return itDid;
	}

	protected void handleUndoNotification(NSNotification notification) {
		// Compares the translation section at the caret with the focused unit's DOM translation
		// after an undo, using stringFromXedString to read only the editable text.
		NSRange range = TSetTextAttributes.getSectionRangeForTSetAtLocation(
				"TransContent", getStorage(), getTextView().selectedRange()
						.location());
		if (null != range && null != mCurrentTSet) {
			String potentialUnundoRisk = stringFromXedString(getStorage()
					.attributedSubstringWithRange(range));
			if (false == mCurrentTSet.getTranslationText().equals(
					potentialUnundoRisk)) {
				new NSNotification("hello", getTextView(), null);
				System.err.println("unri");
			}
		}
	}

	protected void checkIfNoteIsDeleted(int location, boolean forced) {
		NSTextStorage storage = getStorage();
		String typeOfSection = TSetTextAttributes.getSectionAtLocation(storage,
				location);
		// Acts only inside note content; a full section length of 1 means only one character of
		// the note is left, and forced removes it regardless.
		if (typeOfSection.equals("NoteContent")) {
			NSRange fullRange = TSetTextAttributes
					.getFullSectionRangeAtLocation(storage, location);
			if (1 == fullRange.length() || true == forced) {
				// removeNote: is sent through the text view's responder chain, so whichever
				// responder implements it does the removal.
				NSSelector selector = new NSSelector("removeNote",
						new Class[] { Object.class });
				getTextView().tryToPerform(selector, null);
			}
		}
	}

	protected int findNewNotePosition(TSetXElement tset) {
		int newLocation = -1;
		NSRange targetSearchRange = TSetTextAttributes.findTSetRange(tset,
				getTextView().textStorage());
		// The search is confined to the unit's range; a miss is reported as location
		// Integer.MAX_VALUE. On a hit, the +1 places the note just after the label's leading
		// newline.
		NSRange originalLabelRange = getStorage().stringReference()
				.rangeOfString("\nOriginal:\t\u2318" + "0" + "\t",
						2, targetSearchRange);
		if (originalLabelRange.location() != Integer.MAX_VALUE) {
			newLocation = originalLabelRange.location() + 1;
		} else {
			System.err
					.println("findNewNotePosition() couldn't find original section");
			// Fallback when no label is found: the note goes at the end of the last translation
			// section found scanning back from the end of the unit.
			ReverseNamedTextSectionIterator iterator = new ReverseNamedTextSectionIterator(
					"TransContent", getTextView().textStorage(),
					targetSearchRange.maxRange());
			TextSectionInfo info = iterator.next();
			newLocation = info.mValidRange.maxRange();
		}
		return newLocation;
	}

	public void handleDOMChanged(NSNotification notification) {
		// Drops every observer registered with the old DOM as object before switching, so only the
		// new DOM's notifications arrive; observers registered with a null object stay.
		NSNotificationCenter.defaultCenter().removeObserver(this, null,
				mDOMDocument);
		mDOMDocument = XliffNotifications.getNewDOMFromNotification(notification);
		initDOMBasedNotifications();
	}

	protected void handleEnterPressed() {
		// moveToNextEmptyTranslation: is dispatched through the responder chain starting at the
		// text view.
		NSSelector selector = new NSSelector("moveToNextEmptyTranslation",
				new Class[] { Object.class });
		getTextView().tryToPerform(selector, null);
	}

	protected void handleNewTSet(TSetXElement newTSet) {
		// The new unit is made current before the old one is left, so anything run by leaveTSet's
		// notifications already sees the new focus.
		TSetXElement oldTSet = mCurrentTSet;
		mCurrentTSet = newTSet;
		if (null != oldTSet) {
			leaveTSet(oldTSet);
			if (isNotExternalChange()) {
				checkTextViewMatchesDom(newTSet, oldTSet);
			}
		}
		// Announces the focus change with the unit under key X.TSet, then picks a change helper
		// for the unit's data type and records the entry state used by the next leaveTSet.
		NSDictionary dict = new NSDictionary(newTSet, "X.TSet");
		NSNotificationCenter.defaultCenter().postNotification(
				"X.FocusedTSet", newTSet.getOwnerDocument(), dict); // post now
		mCurrentTSet = newTSet;
		updateChangeHelper();
		mOriginalTranslation = newTSet.getTranslationText();
		mTypedInCurrentTSet = false;
	}

	/**
	 * The leave-unit step for oldTSet, when the selection moves on and when the contents are
	 * replaced. The translation captured on entry is read once: the state change posted here
	 * re-renders the unit, and the selection passing through other units recaptures it.
	 */
	private void leaveTSet(TSetXElement oldTSet) {
		String originalTranslation = mOriginalTranslation;
		int translationLength = oldTSet.getTranslationText().length();
		int originalLength = originalTranslation.length();
		// Example: entered as "Hola" and now "" posts removed; entered as "" and now "Hola" posts
		// entered. Changes between two non-empty texts post neither.
		if (0 == translationLength && originalLength > 0) {
			XliffNotifications.postTranslationRemoved(oldTSet
					.getDOMElement());
		} else if (translationLength > 0 && 0 == originalLength) {
			XliffNotifications.postTranslationEntered(oldTSet
					.getDOMElement());
		}
		// Any difference from the entry text posts an update, copies the text to empty linked
		// units and re-renders the unit from the DOM.
		if (false == originalTranslation.equals(oldTSet
				.getTranslationText())) {
			XliffNotifications.postTranslationUpdated(oldTSet);
			propogateTranslation(oldTSet);
			blindUpdateTSet(oldTSet);
		}
	}

	private boolean isNotExternalChange() {
		return false == handlingExternalTranslationChange;
	}

	private void updateChangeHelper() {
		// No focused unit is treated as data type "". The helper is rebuilt only when there is
		// none yet or the data type differs from the cached one, so moving between units of the
		// same type keeps the helper.
		String dataType = (null == mCurrentTSet) ? ""
				: mCurrentTSet.getDataType();
		if (null == mChangeHelper || null == mCurrentDataType
				|| false == dataType.equals(mCurrentDataType)) {
			mCurrentDataType = dataType;
			mChangeHelper = SpecialisedEditHelperFactory.sharedInstance()
					.getSpecialisedHelperForDataType(mCurrentDataType)
					.getSuitableChangeHelper(getXliffTextView());
		}
	}

	private void checkTextViewMatchesDom(TSetXElement newTSet, TSetXElement oldTSet) {
		NSRange oldTSetRange = TSetTextAttributes.findTSetRange(oldTSet,
				getStorage());
		if (null != oldTSetRange) {
			// Reads the old unit's translation as the text view shows it and compares it with the
			// DOM text, ignoring U+200F right-to-left marks on both sides.
			NSRange lastTranslationRange = TSetTextAttributes
					.getSectionRangeForTSetAtLocation("TransContent",
							getStorage(), oldTSetRange.location());
			if (null != lastTranslationRange) {
				mTextViewTranslation = XliffEditController
						.stringFromXedString(getStorage()
								.attributedSubstringWithRange(
										lastTranslationRange));
				String domTranslation = oldTSet.getTranslationText();
				if (null != mTextViewTranslation) {
					mTextViewTranslation = StringUtilities.replace(
							mTextViewTranslation, "\u200F", "");
					domTranslation = StringUtilities.replace(domTranslation, "\u200F", "");
				}
				if (false == mTextViewTranslation.equals(domTranslation)) {
					mMismatchedTSet = oldTSet;
					System.out.println("Possible Munging?");
					// The sheet's callback is alertDidEnd on this controller, which settles the
					// mismatch stored in mMismatchedTSet and mTextViewTranslation.
					CocoaUtils.showWarningSheet(this,
							"Inconsistency Encountered",
							"\nLFE thinks:'" + domTranslation
									+ "'\nCocoa TextView thinks:'"
									+ mTextViewTranslation + "'", "Go with LFE",
							"Go with Cocoa", null, NSDocumentController
									.sharedDocumentController()
									.currentDocument().windowForSheet(), null);
					new Exception().printStackTrace();
				}
			}
		}
	}

	public void alertDidEnd(NSAlert alert, int button, Object contextInfo) {
		// Autosave runs whatever the choice; with the first button the DOM text stays as it is.
		AutoSaveServer.sharedInstance().autoSaveAll();
		// second button ("Go with Cocoa") keeps the text view's content
		if (button == 1001) {
			mMismatchedTSet.setTranslation(mTextViewTranslation);
		}
	}

	public void handleNoteAdded(NSNotification notification) {
		NSRange selectedRange = getTextView().selectedRange();
		TSetXElement tset = (TSetXElement) XliffNotifications
				.getXElementFromNotification(notification);
		// Re-renders the unit so the new note appears, then selects the content of the nearest
		// note found scanning back from the start of the translation section at the caret.
		blindUpdateTSet(tset);
		NSRange tsetRange = TSetTextAttributes
				.getSectionRangeForTSetAtLocation("TransContent", getStorage(),
						selectedRange.location());
		ReverseNamedTextSectionIterator iterator = new ReverseNamedTextSectionIterator(
				"NoteContent", getStorage(), tsetRange.location());
		TextSectionInfo info = iterator.next();
		getTextView().setSelectedRange(info.mValidRange);
	}

	public NSRange blindUpdateTSet(TSetXElement tset, boolean adjustSelection) {
		// The selection is captured before re-rendering, because replacing the unit's text moves
		// everything after it.
		NSRange savedRange = null;
		if (adjustSelection) {
			savedRange = getTextView().selectedRange();
		}
		NSRange trailingSubRange = TSetTextAttributes.findTSetRange(tset,
				getStorage());
		if (null != trailingSubRange) {
			AttributedStringXliffRenderer renderer = AttributedStringXliffRenderer
					.sharedInstance();
			// The unit is rendered fresh from its DOM element and swapped in for its old range; a
			// unit with no range in the text storage is left untouched and null is returned.
			renderer.renderTransUnit(tset.getDOMElement());
			// one edit, so the selection never sees the unit missing
			getStorage().beginEditing();
			getStorage().deleteCharactersInRange(trailingSubRange);
			getStorage().insertAttributedStringAtIndex(
					renderer.getRenderedString(), trailingSubRange.location());
			getStorage().endEditing();
		}
		if (adjustSelection && null != trailingSubRange) {
			NSRange newTSetRange = TSetTextAttributes.findTSetRange(tset,
					getStorage());
			// Keeps the caret on the same text after a length change. Example: old length 120, new
			// 110, difference 10, so a saved location of 200 becomes 190.
			if (trailingSubRange.length() != newTSetRange.length()) {
				int difference = trailingSubRange.length()
						- newTSetRange.length();
				savedRange = new NSRange(savedRange.location() - difference,
						savedRange.length());
			}
			getTextView().setSelectedRange(savedRange);
		}
		return trailingSubRange;
	}

	private NSRange blindUpdateTSet(TSetXElement tset) {
		return blindUpdateTSet(tset, false);
	}

	protected void handleNoteRemoved(NSNotification notification) {
		TSetXElement tset = (TSetXElement) XliffNotifications
				.getXElementFromNotification(notification);
		// After the unit is re-rendered without the note, the caret moves to a translation section
		// found with the four-argument search from the current caret.
		blindUpdateTSet(tset);
		NSRange lastContentRange = TSetTextAttributes
				.findNamedSectionRange("TransContent", getStorage(),
						getTextView().selectedRange().location(), true);
		if (null != lastContentRange) {
			getTextView().setSelectedRange(lastContentRange);
		}
	}

	protected void handleTranslationStateChanged(NSNotification notification)
	{
		TSetXElement tset = XliffNotifications.getTSetFromNotification(
				notification);
		// State changes can change the unit's rendered length, so the selection is shifted by the
		// length difference.
		blindUpdateTSet(tset, true); // adjust selection
	}

	public void handleInlineElementsChanged(NSNotification notification) {
		// The selection is saved and restored exactly, with no adjustment for length changes in
		// the re-rendered unit.
		NSRange selectedRange = getTextView().selectedRange();
		TSetXElement tset = XliffNotifications.getTSetFromNotification(
				notification);
		blindUpdateTSet(tset);
		getTextView().setSelectedRange(selectedRange);
	}

	public void handleStartHighlightingInlineElement(NSNotification notification) {
		// Any earlier highlight is removed first, so at most one inline element is highlighted at
		// a time.
		clearTempHighlight();
		Element element = (Element) notification.object();
		String itemsContentSectionName = null;
		Element itemsContainingSectionParentElement = null;
		// Decides whether the element lies in the focused unit's source or its translation; an
		// element in neither gets no highlight.
		if (XMLUtilities.isDescendentOf(element, mCurrentTSet.getSourceElement())) {
			itemsContentSectionName = "OriginalContent";
			itemsContainingSectionParentElement = mCurrentTSet
					.getSourceElement();
		} else {
			if (XMLUtilities.isDescendentOf(element, mCurrentTSet
					.getTranslationElement())) {
				itemsContentSectionName = "TransContent";
				itemsContainingSectionParentElement = mCurrentTSet
						.getTranslationElement();
			}
		}
		if (null != itemsContentSectionName) {
			int offset = XMLUtilities.getOffsetToInlineElement(
					itemsContainingSectionParentElement, element);
			int length = XMLUtilities.getLengthOfElement(element);
			NSRange originalSectionRange = TSetTextAttributes
					.getSectionRangeForTSetAtLocation(itemsContentSectionName,
							getStorage(), getTextView().selectedRange()
									.location());
			// Example: the section starts at 500, the element is at offset 7 and has length 3, so
			// 500..502 of the section's text plus offset gives characters 507 to 509. The range is
			// kept so clearTempHighlight removes exactly that background colour.
			mTempHighlightRange = new NSRange(originalSectionRange.location()
					+ offset, length);
			NSColor selectionColour = MacUtilityPrefs
					.sharedPrefs().getPref(
							"Editor.InlineElementsHighLightColour",
							PrefsConstants.kInlineHighlightColourDefaultValue);
			getStorage().addAttributeInRange("NSBackgroundColor",
					selectionColour, mTempHighlightRange);
		}
	}

	public void handleFinishHighlightingInlineElement(NSNotification notification) {
		clearTempHighlight();
	}

	private void clearTempHighlight() {
		if (null != mTempHighlightRange) {
			getStorage().removeAttributeInRange("NSBackgroundColor",
					mTempHighlightRange);
			mTempHighlightRange = null;
		}
	}

	public void handleNotePriorityChanged(NSNotification notification) {
		Element noteElement = XliffNotifications
				.getNoteElementFromNotification(notification);
		NSRange range = TSetTextAttributes.findNote(noteElement, getStorage());
		// The note's text is deleted and re-rendered at the same location, which also selects it
		// and scrolls it into view.
		getStorage().deleteCharactersInRange(range);
		insertNoteAt(noteElement, range.location());
	}

	public void handleTranslationChanged(NSNotification notification) {
		// The flag stays set for the whole method, so selection changes caused by the replacement
		// do not run the text-view-versus-DOM check.
		handlingExternalTranslationChange = true;
		TSetXElement tset = XliffNotifications.getTSetFromNotification(
				notification);
		if (null == tset) {
			System.err.println("TSet not found");
		}
		if (notification.object() != mDOMDocument) {
			System.err.println("Wrong Dom!");
		}
		if (isNotLockedTSet(tset)) {
			NSRange range = TSetTextAttributes.findTSetRange(tset,
					getTextView().textStorage());
			if (null != range) {
				// Scans back from the end of the unit to its translation section and replaces it
				// with the DOM text plus a newline, the trailing character stringFromXedString
				// drops when reading back.
				ReverseNamedTextSectionIterator iterator = new ReverseNamedTextSectionIterator(
						"TransContent", getTextView().textStorage(), range
								.maxRange());
				TextSectionInfo info = iterator.next();
				String trans = tset.getTranslationText() + "\n";
				getTextView().textStorage().replaceCharactersInRange(
						info.mValidRange, trans);
				// The paragraph style is reset by the target locale's direction over exactly the
				// inserted text.
				NSDictionary attrs = (UnicodeUtilities.isRTLLocale(tset
						.getTargetLocale())) ? AttributedStringXliffRenderer.k.kRTLTranslationContentStyle
						: AttributedStringXliffRenderer.k.kLTRTranslationContentStyle;
				getTextView().textStorage().setAttributesInRange(attrs,
						new NSRange(info.mValidRange.location(),
								trans.length()));
			}
		}
		handlingExternalTranslationChange = false;
	}

	public void handleBeginFindAndReplace(NSNotification notification) {
		// Find and replace brackets its changes with begin and end notifications; between them,
		// units left by the selection are not checked against the DOM.
		handlingExternalTranslationChange = true;
	}

	public void handleEndFindAndReplace(NSNotification notification) {
		handlingExternalTranslationChange = false;
	}

	private void initNotifications() {
		NSNotificationCenter defCenter = NSNotificationCenter
				.defaultCenter();
		defCenter.addObserver(this,
				new NSSelector("handleBeginFindAndReplace",
						new Class[] { Object.class }), "FindAndReplaceBegin",
				null);
		defCenter.addObserver(this,
				new NSSelector("handleEndFindAndReplace",
						new Class[] { Object.class }), "FindAndReplaceEnd",
				null);
	}

	public void initDOMBasedNotifications() {
		// Resets the jump tracking, because positions from an earlier document no longer apply.
		mLastLocation = -1;
		NSNotificationCenter defCenter = NSNotificationCenter
				.defaultCenter();
		defCenter
				.addObserver(this,
						new NSSelector("handleTranslationChanged",
								new Class[] { Object.class }),
						"X.TransChanged", mDOMDocument);
		defCenter.addObserver(this, new NSSelector(
				"handleInlineElementsChanged",
				new Class[] { Object.class }), "X.InlineChanged",
				mDOMDocument);
		defCenter.addObserver(this, new NSSelector("handleNoteAdded",
				new Class[] { Object.class }), "X.NoteAdded", mDOMDocument);
		defCenter.addObserver(this, new NSSelector("handleNoteRemoved",
				new Class[] { Object.class }), "X.NoteRemoved", mDOMDocument);
		defCenter.addObserver(this, new NSSelector("handleNotePriorityChanged",
				new Class[] { Object.class }), "X.NotePriorityChanged",
				mDOMDocument);
		defCenter.addObserver(this, new NSSelector("handleWarningAdded",
				new Class[] { Object.class }), "X.WarningAdded", mDOMDocument);
		defCenter.addObserver(this, new NSSelector("handleWarningRemoved",
				new Class[] { Object.class }), "X.WarningRemoved", mDOMDocument);
		NSSelector myAction = new NSSelector("handleDOMChanged",
				new Class[] { Object.class });
		NSNotificationCenter.defaultCenter().addObserver(this, myAction,
				"X.DomChanged", mDOMDocument);
		// The inline highlight observers are registered with a null object, so they are removed
		// before being added again; repeated calls then leave one registration each.
		defCenter.removeObserver(this, "X.FinishInlineHightlight", null);
		defCenter.removeObserver(this, "X.StartInlineHighlight", null);
		myAction = new NSSelector("handleFinishHighlightingInlineElement",
				new Class[] { Object.class });
		NSNotificationCenter.defaultCenter()
				.addObserver(this, myAction, "X.FinishInlineHightlight", null);
		myAction = new NSSelector("handleStartHighlightingInlineElement",
				new Class[] { Object.class });
		NSNotificationCenter.defaultCenter()
				.addObserver(this, myAction, "X.StartInlineHighlight", null);
		defCenter.addObserver(this, new NSSelector(
				"handleTranslationStateChanged",
				new Class[] { Object.class }), "X.TranslationStateChange",
				mDOMDocument);
		// Registration state is cached here and gates the delayed syntax highlighting in
		// textViewShouldChangeTextInRange.
		isRegistered=DeModel.sharedInstance().isRegistered();
		
	}

	protected void insertNoteAt(Element noteElement, int location) {
		AttributedStringXliffRenderer renderer = new AttributedStringXliffRenderer();
		renderer.renderNote(noteElement);
		NSAttributedString noteAttrib = renderer.getRenderedString();
		getStorage().insertAttributedStringAtIndex(noteAttrib, location);
		NSRange range = new NSRange(location, noteAttrib.length());
		getTextView().setSelectedRange(range);
		getTextView().scrollRangeToVisible(range);
	}

	protected void propogateTranslation(TSetXElement oldTSet) {
		// The flag is set for the duration of the copying to linked units.
		setPropogationLock(true);
		if (oldTSet.hasLinkedItems()) {
			String oldTranslation = oldTSet.getTranslationText();
			Enumeration enumeration = oldTSet.getLinkedElements().elements();
			while (enumeration.hasMoreElements()) {
				TSetXElement subTset = new TSetXElement(
						(Element) enumeration.nextElement());
				// Only linked units with an empty translation are filled. Example: linked units
				// holding "" and "Bonjour" with source translation "Hello" become "Hello" and
				// "Bonjour".
				if (0 == subTset.getTranslationText().length()) {
					subTset.setTranslation(oldTranslation);
				}
			}
		}
		setPropogationLock(false);
	}

	static String stringFromXedString(NSAttributedString string) {
		String editableText = "";
		// Joins every run carrying Xlf.Editable in order. Example: runs "ab" and "c\n" join to
		// "abc\n", which becomes "abc".
		AttributeIterator iterator = new AttributeIterator(
				"Xlf.Editable", string, 0);
		AttributeIterator.Info info;
		while (null != (info = iterator.next())) {
			editableText += string.stringReference().substringWithRange(info.mRange);
		}
		if (0 != editableText.length()) {
			editableText = editableText.substring(0, editableText.length() - 1); /* strip trailing character */
		}
		return editableText;
	}

	public void showTranslationWarningAt(Element warning, int location) {
		// The surface-only lock is held across the insertions, so the delegate approves them
		// without checking attributes.
		surfaceOnlyLock();
		NSTextStorage storage = getTextView().textStorage();
		// The warning's first character copies the attributes at the location, tags the warning
		// element and Xlf.DontInsert, and loses Xlf.Editable so typing cannot go into it.
		NSMutableDictionary attributes = new NSMutableDictionary(storage
				.attributesAtIndex(location, null));
		attributes.setObjectForKey(warning, "Xlf.WarningElement");
		attributes.setObjectForKey("Yep", "Xlf.DontInsert");
		attributes.removeObjectForKey("Xlf.Editable");
		storage.insertAttributedStringAtIndex(mWarningString, location);
		storage.addAttributesInRange(attributes, new NSRange(location, 1));
		NSMutableDictionary attribs = new NSMutableDictionary(attributes);
		attribs.setObjectForKey(NSColor.redColor(), "NSColor");
		attribs.setObjectForKey(NSFont.fontWithNameAndSize(
				"American Typewriter", 12.0F), "NSFont");
		// The red message is inserted after that first character, so it follows the tagged marker.
		storage.insertAttributedStringAtIndex(new NSAttributedString(
				" Too many characters", attribs), location + 1);
		surfaceOnlyUnlock();
	}

	public void textDidChange(NSNotification notification) {
		// Marks the window's document as edited, and records that the focused unit was typed in so
		// willChangeContents leaves it.
		NSDocumentController.sharedDocumentController().documentForWindow(
				getTextView().window()).updateChangeCount(NSDocument.ChangeDone);
		mTypedInCurrentTSet = true;
		// During a composition the length recorded at its start is reported instead of the latest
		// one, which covers only the marked text.
		if (mWasAMarkedTextReplacement) {
			getChangeHelper().textDidChange(mAffectedCharRangeStart,
					mMarkedTextAffectedRange.length(),
					mReplacementString, mCurrentTSet);

		} else {
			getChangeHelper().textDidChange(mAffectedCharRangeStart,
					mAffectedCharRangeLength, mReplacementString, mCurrentTSet);
		}
		// Stays true while marked text remains, so the next change in the same composition keeps
		// the range recorded at its start.
		mWasAMarkedTextReplacement = getTextView().hasMarkedText();
	}

	public boolean textViewShouldChangeTextInRange(NSTextView textView,
			NSRange affectedCharRange,
			String replacementString) {
		// Flags that the selection is about to move because of this edit;
		// textViewDidChangeSelection clears it.
		mUserWillChangeSelectionFlag = true;
		boolean approveChange = false;
		if (surfaceOnlyLocked()) {
			approveChange = true;
			System.err.println("surfaceOnlyLocked");
		} else {
			if (affectedCharRange.location() < textView.textStorage().length()) {
				NSMutableDictionary attribs = new NSMutableDictionary(
						textView.textStorage().attributesAtIndex(
								affectedCharRange.location(), null));

				// Edits are allowed at editable text or at a DontInsert marker, but not when the
				// character before is also a DontInsert marker.
				if ((null != attribs.objectForKey("Xlf.Editable")
						|| null != attribs
								.objectForKey("Xlf.DontInsert"))) {
					if (null == textView.textStorage().attributeAtIndex(
							"Xlf.DontInsert",
							affectedCharRange.location() - 1, null))
					{
						approveChange = true;
						// At a DontInsert marker, typing attributes come from the preceding
						// character instead of the marker. In both cases they are marked editable
						// and given the ruler for the target locale's direction.
						if (null != attribs
								.objectForKey("Xlf.DontInsert")) {
							attribs = new NSMutableDictionary(textView
									.textStorage().attributesAtIndex(
											affectedCharRange.location() - 1,
											null));
						}
						NSParagraphStyle textStyle = (UnicodeUtilities.isRTLLocale(TSetTextAttributes.getTSetAtLocation(
								textView.textStorage(), affectedCharRange
										.location()).getTargetLocale()))
								? AttributedStringXliffConstants.kRTLTranslationContentRuler
								: AttributedStringXliffConstants.kLTRTranslationContentRuler;
						attribs.setObjectForKey("Yep",
								"Xlf.Editable");
						attribs
								.setObjectForKey(textStyle,
										"NSParagraphStyle");
						textView.setTypingAttributes(attribs);
					}
					// Typing ">" asks the delayed highlighter to reprocess the focused unit, but
					// only when registered.
					if (isRegistered && replacementString.equals(">")) {
						delayedSyntaxHighlighting.translationWasChanged(
								mCurrentTSet, textView.textStorage());
					}
				}
				// A refused insertion moves the caret to the first editable character one or two
				// places ahead, when there is one.
				if (false == approveChange && affectedCharRange.length() == 0) {
					int location = affectedCharRange.location();
					NSMutableRange range = new NSMutableRange();
					location++;
					if (location < textView.textStorage().length()
							&& null != textView.textStorage().attributesAtIndex(location,
							null).objectForKey("Xlf.Editable")) {
						range.setLocation(location);
					} else {
						location++;
						if (location < textView.textStorage().length()
								&& null != textView.textStorage().attributesAtIndex(
								location, null).objectForKey(
								"Xlf.Editable")) {
							range.setLocation(location);
						}
					}
					textView.setSelectedRange(range);
				}
			}
		}
		if (true == approveChange) {
			// Only approved edits are recorded; textDidChange reads them back.
			mAffectedCharRangeStart = affectedCharRange.location();
			mAffectedCharRangeLength = affectedCharRange.length();
			mReplacementString = replacementString;
			if (textView.hasMarkedText()) {
				// The first range of a composition is kept; later steps of the same composition do
				// not overwrite it.
				if (false == mWasAMarkedTextReplacement) {
					mMarkedTextAffectedRange = (NSRange) affectedCharRange
							.clone();
				}
				mWasAMarkedTextReplacement = true;
			}
		}
		return approveChange;
	}

	public void textViewDidChangeSelection(NSNotification notification) {
		NSTextView textView = (NSTextView) notification.object();
		int selectedLocation = textView.selectedRange().location();
		// Nothing is done for storage of length 1 or less. A caret past the last index is pulled
		// back. Example: length 10 gives last index 9, so a caret at 10 is treated as 8.
		int lastIndex = textView.textStorage().length() - 1;
		if (lastIndex > 0)
		{
			if (selectedLocation > lastIndex) {
				selectedLocation = lastIndex - 1;
			}
			// When an arrow key was redirected to a translation section, the resulting selection
			// change is handled in its own call, so this one stops here.
			if (false == handlePotentialItemJump(textView, selectedLocation)) {
				TSetXElement tset = TSetTextAttributes.getTSetAtLocation(
						textView.textStorage(), selectedLocation);
				if (null != tset) {
					// Focus changes only when the DOM element differs, so re-rendering or a new
					// wrapper for the same unit does not count as leaving it.
					if (null == mCurrentTSet
							|| tset.getDOMElement() != mCurrentTSet
									.getDOMElement()) {
						handleNewTSet(tset);
					}
					updateContinuousSpellChecking(textView, selectedLocation,
							tset);
				}
				doNoteSectionNotifications(textView.textStorage(),
						selectedLocation);
			}
		}
		mUserWillChangeSelectionFlag = false;
	}

	protected void doNoteSectionNotifications(NSTextStorage storage,
			int selectedLocation) {
		Element noteElement = TSetTextAttributes.getNoteElementAtLocation(
				selectedLocation, storage);
		// Notes are compared by identity; moving from one note to another posts a left
		// notification followed by an entered one.
		if (noteElement != mLastNoteElement) {
			if (null != mLastNoteElement) {
				XliffNotifications.postSelectionHasLeftNote(mLastNoteElement);
			}
			if (null != noteElement) {
				XliffNotifications.postSelectionHasEnteredNote(noteElement);
			}
		}
		mLastNoteElement = noteElement;
	}

	public void updateContinuousSpellChecking(NSTextView textView,
			int selectedLocation, TSetXElement tset) {
		boolean localeSpellingEnabled = false;
		// Continuous spell checking is on only when the preference allows it (default true) and
		// the caret is in a translation section. The spell checker is switched to the unit's
		// target locale when it differs.
		if (UtilityPrefs.userPrefs().getPref(
				"Editor.ContinuousSpellChecking", true)) {
			if (TSetTextAttributes.getSectionAtLocation(textView
					.textStorage(), selectedLocation).equals("TransContent")) {
				localeSpellingEnabled = true;
				String localesLocale = tset.getTargetLocale();
				if (false == localesLocale.equals((NSSpellChecker
						.sharedSpellChecker().language()))
						&& false == NSSpellChecker.sharedSpellChecker()
								.setLanguage(localesLocale)) {
					// the spell checker keeps its current language
				}

			}
		}
		// The text view setting is changed only when it differs from the wanted state.
		if (localeSpellingEnabled != textView
				.isContinuousSpellCheckingEnabled()) {
			textView.setContinuousSpellCheckingEnabled(localeSpellingEnabled);
		}
	}

	boolean textViewDoCommandBySelector(NSTextView textView,
			NSSelector commandSelector) {
		// Returning true tells the text view the command was handled here, so it does not perform
		// it.
		mInsideCursorUpOrDownEvent = false;
		boolean didHandlingCursor = false;
		NSRange rangeForUserTextChange = textView.rangeForUserTextChange();
		mUserWillChangeSelectionFlag = true;
		if (textView.selectedRange().location() < textView.textStorage()
				.length()) {
			if (-1 != (commandSelector.toString().indexOf(kCursorUp))
					|| -1 != (commandSelector.toString().indexOf(kCursorDown))) {
				mInsideCursorUpOrDownEvent = true;
			} else if (-1 != (commandSelector.toString()
					.indexOf(kDeleteForward))) {
				// Forward delete is swallowed when the character after the edit point is not
				// editable. Otherwise the selection is reset to the text view's user-change range
				// before deleting.
				didHandlingCursor = null == textView.textStorage()
						.attributeAtIndex("Xlf.Editable",
								rangeForUserTextChange.location() + 1, null);
				if (false == didHandlingCursor) {
					getTextView().setSelectedRange(
							getTextView().rangeForUserTextChange());
				}
			} else if (-1 != (commandSelector.toString()
					.indexOf(kDeleteBackward))) {
				// Backspace at a DontInsert marker is swallowed when the character before is also
				// a marker. Elsewhere it is swallowed at non-editable text. When allowed, a note
				// down to its last character is removed first.
				if (null != textView.textStorage().attributeAtIndex(
						"Xlf.DontInsert",
						rangeForUserTextChange.location(), null)) {
					didHandlingCursor = null != textView.textStorage()
							.attributeAtIndex(
									"Xlf.DontInsert",
									rangeForUserTextChange.location() - 1,
									null);
				} else {
					didHandlingCursor = (null == textView.textStorage()
							.attributeAtIndex("Xlf.Editable",
									rangeForUserTextChange.location(), null));
					if (false == didHandlingCursor) {
						checkIfNoteIsDeleted(rangeForUserTextChange.location(),
								didHandlingCursor);
						getTextView().setSelectedRange(
								getTextView().rangeForUserTextChange());
					}
				}
			} else if (-1 != (commandSelector.toString()
					.indexOf("insertNewline:"))) {
				// Only a real Enter key, as reported by the text view, moves on to the next empty
				// translation; other insertNewline: commands fall through to the text view.
				if (getXliffTextView().wasEnterPressed()) {
					handleEnterPressed();
					didHandlingCursor = true;
				}
			}
		}
		return didHandlingCursor;
	}

	protected TextViewChangeHelper getChangeHelper() {
		if (null == mChangeHelper) {
			updateChangeHelper();
		}
		return mChangeHelper;

	}

	/**
	 * Leaves the focused unit if the user typed in it, so its state and counts follow the typing,
	 * then clears cached position and focus, so the first selection after new contents counts as
	 * entering a unit.
	 */
	public void willChangeContents(XliffTextView textView)
	{
		TSetXElement oldTSet = mCurrentTSet;
		// The focus is cleared before leaving, so handlers run by leaveTSet's notifications see no
		// focused unit.
		mCurrentTSet = null;
		if (null != oldTSet && mTypedInCurrentTSet) {
			leaveTSet(oldTSet);
		}
		// Position, note and section tracking are reset, so the first selection in the new
		// contents posts note notifications and is not treated as an arrow move out of a
		// translation.
		mLastLocation = 0;
		mCurrentTSet = null;
		mLastNoteElement = null;
		mLastSection = null;
	}

}
