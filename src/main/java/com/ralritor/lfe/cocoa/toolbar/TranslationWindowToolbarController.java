/*
 * Runs the toolbar of a translation window. It defines which items exist, builds each item when
 * the toolbar asks, sends item clicks on to the window, its responders, the owning document or the
 * application delegate, and decides which items are enabled. Set-up happens in two steps:
 * awakeFromNib attaches the toolbar and listens for the window controller's document-loaded
 * notification, and that notification then subscribes this controller to notifications whose
 * object is the loaded DOM document. Those DOM notifications keep three boolean flags current, and
 * validateToolbarItem reads them to enable the remove-note, find-similar and find-different items.
 */
package com.ralritor.lfe.cocoa.toolbar;

import com.apple.cocoa.application.NSDocumentController;
import com.apple.cocoa.application.NSToolbar;
import com.apple.cocoa.application.NSToolbarItem;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.cocoa.utils.ToolbarBase;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.lfe.cocoa.app.AppDelegate;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.xliff.XliffUtilitiesExtras;
import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.loc.LocUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Makes itself the delegate of its own toolbar, so Cocoa calls the identifier-list methods and
 * toolbarItemForItemIdentifier below to fill and customize the toolbar.
 */
public class TranslationWindowToolbarController extends ToolbarBase {
    private static String kTWToolbarName = "TWToolbar";

    // Outlets
    public NSWindow iWindow;
    /**
     * Views embedded in the view-based items. Each is read when its item is built, which can first
     * happen after awakeFromNib attaches the toolbar, and by then the nib outlets are connected.
     */
    public NSView iTransStatsTBItemView;
    public NSView iTranslationTextInfoTBI;
    public NSView iOriginalTextInfoTBI;
    public NSView iMissingEndCharsTBI;
    public NSView iMissingStartCharsTBI;
    public NSView iMissingSpecialCharsTBI;
    public NSView iLengthsTBI;
    public NSView iSelectionHistoryTBI;
    public NSView iPreviousSectionTBI;
    public NSView iNextSectionTBI;

    /**
     * The loaded DOM, used as the object filter for every DOM-scoped observation; handleDOMChanged
     * uses the old value to unregister before replacing it. It is null until the document-loaded
     * notification arrives.
     */
    private Document mDOMDocument;

    // Data
    private boolean mFindSimilarFlag = false;
    /**
     * Like mFindSimilarFlag, this is set by updateTSetBasedItems from the focused translation set.
     * Both start false, matching the setEnabled(false) their items get when built, so those items
     * stay disabled until a set is focused.
     */
    private boolean mFindDifferentFlag = false;
    /**
     * Set by updateNoteBasedItems: true from an entered-note notification until the next left-note
     * notification.
     */
    private boolean mRemoveNoteFlag = false;
    
    // Toolbar Item Identifiers
    private static String kTWSave = "SaveTWI";
    /**
     * Custom item identifiers, matched with equals in toolbarItemForItemIdentifier and
     * validateToolbarItem; with autosaving on, saved layouts record items by these strings, so
     * changing a value drops that item from a user's saved toolbar.
     */
    private static String kTWFileInfo = "FInfoTWI";
    private static String kTWShowOutline = "OutlineShowTWI";
    private static String kTWFindSimilarItems = "FindSimilarTWI";
    private static String kTWFindDifferentItems = "FindDifferentTWI";
    private static String kTWTransStats = "TransStatsTWI";
    private static String kTWTransTextInfo = "TransInfoTWI";
    private static String kTWSourceTextInfo = "SourceInfoTWI";
    private static String kTWMissingEnd = "MissingStartTWI";
    private static String kTWMissingStart = "MissingEndTWI";
    private static String kTWMissingSpecial = "MissingSpecialTWI";
    private static String kTWLengths = "LengthsTWI";
    private static String kTWAddNote = "AddNoteTWI";
    private static String kTWRemoveNote = "RemoveNoteTWI";
    private static String kTWSelectionHistory = "SelectionHistoryTWI";

    /**
     * Creates the toolbar through ToolbarBase, makes this object its delegate so the item methods
     * below are consulted, and turns on autosaving so the user's customized layout persists.
     */
    public TranslationWindowToolbarController() {
        super(kTWToolbarName);

        toolbar().setDelegate(this);
        toolbar().setAutosavesConfiguration(true);

        WeakReferenceHolder.sharedInstance().add(this);
    }

    /**
     * Stores the DOM carried by the notification and only then subscribes. The DOM-based observers
     * are filtered on mDOMDocument, and registering them with a null object would make
     * NSNotificationCenter deliver those names from any sender.
     */
    protected void handleDocumentLoaded(NSNotification inNotification) {
        mDOMDocument = XliffNotifications.getDocumentFromNotification(inNotification);

        initDOMBasedNotifications();
    }

    public void handleDOMChanged(NSNotification inNotification) {
        // Removes every observation whose object is the old DOM, whatever its name, before the
        // field is overwritten; otherwise the old document's notifications would keep reaching
        // this controller. The X.DocLoaded observation uses the window controller as its object,
        // so it survives.
        NSNotificationCenter.defaultCenter().removeObserver(this, null, mDOMDocument);

        mDOMDocument = XliffNotifications.getNewDOMFromNotification(inNotification);

        // Re-registers the same four observations against the new DOM.
        initDOMBasedNotifications();
    }

    /**
     * Registers four observations, each limited to notifications posted with mDOMDocument as their
     * object: DOM replacement, a translation set gaining focus, and the selection entering or
     * leaving a note. Both callers here set mDOMDocument first, which this method relies on.
     */
    public void initDOMBasedNotifications() {
        NSNotificationCenter dc = NSNotificationCenter.defaultCenter();

        // The selector strings must match the handler method names exactly, because the
        // notification center finds the method by name when it delivers.
        NSSelector selector = new NSSelector("handleDOMChanged", new Class[] { Object.class } );
        NSNotificationCenter.defaultCenter().addObserver(this, selector, "X.DomChanged", mDOMDocument);
        dc.addObserver(this, new NSSelector("handleTSetFocused", new Class[] { Object.class }), "X.FocusedTSet", mDOMDocument);

        dc.addObserver(this, new NSSelector("handleSelectionHasEnteredNote", new Class[] {
                    Object.class
                }),
                "X.EnteredIntoNote", mDOMDocument);
        dc.addObserver(this, new NSSelector("handleSelectionHasLeftNote", new Class[] { Object.class } ), "X.LeftNote", mDOMDocument);

    }

    /**
     * A newly focused translation set recomputes the find-similar and find-different flags; the
     * toolbar shows the change on its next validation pass.
     */
    protected void handleTSetFocused(NSNotification inNotification) {
        updateTSetBasedItems(XliffNotifications.getTSetFromNotification(inNotification));
    }

    /**
     * Entering and leaving a note both go through updateNoteBasedItems and differ only in the
     * boolean they pass.
     */
    protected void handleSelectionHasEnteredNote(NSNotification inNotification) {
        updateNoteBasedItems(true, XliffNotifications.getNoteElementFromNotification(inNotification));
    }

    protected void handleSelectionHasLeftNote(NSNotification inNotification) {
        updateNoteBasedItems(false, XliffNotifications.getNoteElementFromNotification(inNotification));
    }

    /**
     * Only the boolean is kept, and it drives the remove-note item through validateToolbarItem;
     * the note element is not stored.
     */
    protected void updateNoteBasedItems(boolean inEnteredNote, Element inNoteElement) {
        mRemoveNoteFlag = inEnteredNote;
    }

    /**
     * Computes both flags from the focused set. Example: a set with linked items and an empty
     * differing list enables find-similar and disables find-different; a differing list of size 2
     * gives 2 > 0, so find-different is enabled as well.
     */
    protected void updateTSetBasedItems(TSetXElement inTSet) {
        mFindSimilarFlag = inTSet.hasLinkedItems();
        mFindDifferentFlag = XliffUtilitiesExtras.getListOfDifferentItems(inTSet).size() > 0;
    }

    /**
     * Layout for a new toolbar or after a reset to defaults; each identifier here also appears in
     * the allowed list. Save, print and the two text-info items appear only in the customization
     * palette.
     */
    public NSArray toolbarDefaultItemIdentifiers(NSToolbar toolbar) {
        return new NSArray(new String[] { kTWShowOutline, kTWSelectionHistory, "NSToolbarSeparatorItem", kTWAddNote, kTWRemoveNote, kTWFindSimilarItems,
                                          kTWFindDifferentItems, "NSToolbarSeparatorItem", kTWLengths, kTWMissingStart, kTWMissingEnd, kTWMissingSpecial,
                                          kTWTransStats, "NSToolbarFlexibleSpaceItem", "NSToolbarSeparatorItem", kTWFileInfo });
    }

    /**
     * Everything the user may drag in from the customization palette; an identifier missing from
     * this list cannot be placed in the toolbar.
     */
    public NSArray toolbarAllowedItemIdentifiers(NSToolbar toolbar) {
        return new NSArray(new String[] { kTWAddNote, kTWRemoveNote, kTWShowOutline, kTWFileInfo, kTWTransStats, "NSToolbarFlexibleSpaceItem", kTWMissingStart,
                                          kTWMissingEnd, kTWMissingSpecial, kTWLengths, kTWTransTextInfo, kTWSourceTextInfo, "NSToolbarSeparatorItem", kTWSave,
                                          "NSToolbarPrintItem", kTWFindSimilarItems, kTWFindDifferentItems, kTWSelectionHistory });
    }

    /**
     * Builds a new item for each request by matching the identifier against the constants.
     * Image-based items get an icon file and an action selector, view-based items embed one of the
     * outlet views, and all labels, palette labels and tooltips go through LocUtils.
     * fWillBeInserted is ignored, so palette and toolbar copies are built the same way. Standard
     * identifiers such as separators, flexible space and print are supplied by NSToolbar and do
     * not reach this method.
     */
    public NSToolbarItem toolbarItemForItemIdentifier(NSToolbar toolbar, String itemIdentifier, boolean fWillBeInserted) {
        NSToolbarItem item = new NSToolbarItem(itemIdentifier);
        if (itemIdentifier.equals(kTWShowOutline)) {
            initImageBasedToolbarItem(item, LocUtils.locString("Show Outline", "Label of a Toolbar Item which opens the drawer in Translation Window"),
                                      LocUtils.locString("Show Document Outline", "Extended Palette Label of a Toolbar Item which opens the drawer in Translation Window"),
                                      LocUtils.locString("The outline view displays the\n structure of the document", "Tooltip of a Toolbar Item which opens the drawer in Translation Window"),
                                      "drawer.tif", new NSSelector("showOutline", new Class[] { Object.class } ));
        } else if (itemIdentifier.equals(kTWSave)) {
            initImageBasedToolbarItem(item, LocUtils.locString("Save", "Label of a Toolbar Item which performs a save"),
                                      LocUtils.locString("Save", "Extended Palette Label of a Toolbar Item which performs a save"),
                                      LocUtils.locString("Save all changes to disk", "Tooltip of a Toolbar Item which performs a save"),
                                      "WriteToDisk.tif", new NSSelector("writeToDisk", new Class[] { Object.class } ));
        } else if (itemIdentifier.equals(kTWFileInfo)) {
            initImageBasedToolbarItem(item, LocUtils.locString("Show Info", "Label of a Toolbar Item which opens File info Window"),
                                      LocUtils.locString("Show Information", "Extended Palette Label of a Toolbar Item which opens File info Window"),
                                      LocUtils.locString("Show Information about the current File or Product", "Tooltip of a Toolbar Item which opens the File info Window"),
                                      "get info.tif", new NSSelector("showFileInfo", new Class[] { Object.class } ));
        } else if (itemIdentifier.equals(kTWAddNote)) {
            initImageBasedToolbarItem(item, LocUtils.locString("Add Note", "Label of a Toolbar Item which adds a new note to the current item"),
                                      LocUtils.locString("Add a New Note", "Extended Palette Label of a Toolbar Item which adds a new note to the current item"),
                                      LocUtils.locString("Add a new empty note.", "Tooltip of a Toolbar Item which adds a new note to the current item"),
                                      "Add Note.tif", new NSSelector("addNote", new Class[] { Object.class } ));
        } else if (itemIdentifier.equals(kTWRemoveNote)) {
            initImageBasedToolbarItem(item, LocUtils.locString("Remove Note", "Label of a Toolbar Item which adds a new note to the current item"),
                                      LocUtils.locString("Remove Current Note", "Extended Palette Label of a Toolbar Item which adds a new note to the current item"),
                                      LocUtils.locString("Remove the note that is currently being edited", "Tooltip of a Toolbar Item which adds a new note to the current item"),
                                      "Remove Note.tif", new NSSelector("removeNote", new Class[] { Object.class } ));
            // Starts disabled; validateToolbarItem later enables it while mRemoveNoteFlag is true.
            item.setEnabled(false);
        } else if (itemIdentifier.equals(kTWFindSimilarItems)) {
            initImageBasedToolbarItem(item, LocUtils.locString("Find Similar", "Label of a Toolbar Item which displays a list of items which have the same original text"),
                                      LocUtils.locString("Find Similar Items", "Extended Palette Label of a Toolbar Item which displays a list of items which have the same original text"),
                                      LocUtils.locString("Find Other Items with the same Original Text.", "Tooltip of a Toolbar Item which displays a list of items which have the same original text"),
                                      "findsimilar.tif", new NSSelector("findSimilar", new Class[] { Object.class } ));
            // Starts disabled until mFindSimilarFlag is set by a focused translation set.
            item.setEnabled(false);
        } else if (itemIdentifier.equals(kTWFindDifferentItems)) {
            initImageBasedToolbarItem(item, LocUtils.locString("Find Differing", "Label of a Toolbar Item which displays a list of items which displays a list of items which have the same original text as the current item but which utilise a different translation"),
                                      LocUtils.locString("Find Items with Differing Translations", "Extended Palette Label of a Toolbar Item which displays a list of items which have the same original text as the current item but which utilise a different translation"),
                                      LocUtils.locString("Find Items with the Same Original Text, but with a Different Translation", "Tooltip of a Toolbar Item which displays a list of items which have the same original text as the current item but which utilise a different translation"),
                                      "finddifferent.tif", new NSSelector("findDifferent", new Class[] { Object.class } ));
            item.setEnabled(false);
            // Unlike the other image items built here, this one is also given this controller as
            // its explicit target.
            item.setTarget(this);
        } else if (itemIdentifier.equals(kTWTransStats)) {
            // View-based items pass null for the action selector, since their embedded view
            // handles its own interaction.
            initViewBasedToolbarItem(item, iTransStatsTBItemView, LocUtils.locString(" ", "Label of a Toolbar Item which displays statistics about translations"),
                                     LocUtils.locString("Translations Statistics", "Extended Palette Label of a Toolbar Item which displays statistics about translations"),
                                     LocUtils.locString("Items : The total number of items.\nTranslated : number of items that have a translation\n% Translated : the percentage of all items that have a translation", "Tooltip of a Toolbar Item which displays statistics about translations"),
                                     null);
        } else if (itemIdentifier.equals(kTWTransTextInfo)) {
            initViewBasedToolbarItem(item, iTranslationTextInfoTBI, LocUtils.locString(" ", "Label of a Toolbar Item which displays information about the current translation"),
                                     LocUtils.locString("Information About The Translation", "Extended Palette Label of a Toolbar Item which displays information about the current translation"),
                                     LocUtils.locString("Displys information about\n the current translation", "Tooltip of a Toolbar Item which displays information about the current translation"),
                                     null);
        } else if (itemIdentifier.equals(kTWMissingStart)) {
            initViewBasedToolbarItem(item, iMissingStartCharsTBI, LocUtils.locString("Invisible Start", "Label of a Toolbar Item which displays information about any missing invisible characters at the start of the translation"),
                                     LocUtils.locString("Invisible Start Characters", "Extended Palette Label of a Toolbar Item which displays information about any missing invisible characters at the start of the translation"),
                                     LocUtils.locString("Displays the number of invisible\ncharacters at the start of the text\nThe top number refers to the original text\nThe bottom number refers to the translation text", "Tooltip of a Toolbar Item which displays information about any missing invisible characters at the start of the translation"),
                                     null);
        } else if (itemIdentifier.equals(kTWMissingEnd)) {
            initViewBasedToolbarItem(item, iMissingEndCharsTBI, LocUtils.locString("Invisible End", "Label of a Toolbar Item which displays information about any missing invisible characters at the end of the translation"),
                                     LocUtils.locString("Invisible End Characters", "Extended Palette Label of a Toolbar Item which displays information about any missing invisible characters at the end of the translation"),
                                     LocUtils.locString("Displays the number of invisible\ncharacters at the end of the text\nThe top number refers to the original text\nThe bottom number refers to the translation text", "Tooltip of a Toolbar Item which displays information about any missing invisible characters at the end of the translation"),
                                     null);
        } else if (itemIdentifier.equals(kTWMissingSpecial)) {
            initViewBasedToolbarItem(item, iMissingSpecialCharsTBI, LocUtils.locString("Special Chars", "Label of a Toolbar Item which displays information about any special characters at the end of the translation"),
                                     LocUtils.locString("Special Characters", "Extended Palette Label of a Toolbar Item which displays information about any special characters at the end of the translation"),
                                     LocUtils.locString("Displays the number of special\ncharacters in the text\nThe top number refers to the original text\nThe bottom number refers to the translation text", "Tooltip of a Toolbar Item which displays information about any special characters at the end of the translation"),
                                     null);
        } else if (itemIdentifier.equals(kTWLengths)) {
            initViewBasedToolbarItem(item, iLengthsTBI, LocUtils.locString("Number of Chars", "Label of a Toolbar Item which displays information about the length of the original and translation text"),
                                     LocUtils.locString("Number of Characters", "Extended Palette Label of a Toolbar Item which displays information about the length of the original and translation text"),
                                     LocUtils.locString("Displays the number of characters in the text\nThe top number refers to the original text\nThe bottom number refers to the translation text", "Tooltip of a Toolbar Item which displays information about the length of the original and translation text"),
                                     null);
        } else if (itemIdentifier.equals(kTWSourceTextInfo)) {
            initViewBasedToolbarItem(item, iOriginalTextInfoTBI, LocUtils.locString(" ", "Label of a Toolbar Item which displays information about the original text of the current"),
                                     LocUtils.locString("Information About The Original Text", "Extended Palette Label of a Toolbar Item which displays information about the original text of the current"),
                                     LocUtils.locString("Displys information about\n the original text of \nthe current item", "Tooltip of a Toolbar Item which displays information about the original text of the current"),
                                     null);
        } else if (itemIdentifier.equals(kTWSelectionHistory)) {
            initViewBasedToolbarItem(item, iSelectionHistoryTBI, LocUtils.locString("Back/Forward", "Label of a Toolbar Item which goes back and forward through the items visited"),
                                     LocUtils.locString("Back/Forward", "Extended Palette Label of a Toolbar Item which goes back and forward through the items visited"),
                                     LocUtils.locString("Go back or forward through the items visited", "Tooltip of a Toolbar Item which goes back and forward through the items visited"),
                                     null);
        } else {
            // An unrecognized identifier, such as one kept in an autosaved layout after a constant
            // changed, is logged, and null is returned so no item is created.
            System.err.println("Unknown inItemIdentifier (" + itemIdentifier + ") received in TranslationWindowToolbarController");
            item = null;
        }

        // the actual toolbar item, or null for an unknown identifier
        return item;
    }

    /**
     * Runs after the nib outlets are connected, so iWindow can be used. It attaches the toolbar,
     * then listens for X.DocLoaded only from this window's controller, so documents loading in
     * other windows do not reach this toolbar.
     */
    public void awakeFromNib() {
        iWindow.setToolbar(toolbar());

        NSSelector selector = new NSSelector("handleDocumentLoaded", new Class[] { Object.class } );
        NSNotificationCenter.defaultCenter().addObserver(this, selector, "X.DocLoaded", iWindow.windowController());
    }

    // Forwards the add-note action to the window's first responder
    public void addNote(Object sender) {
        // tryToPerform tries the first responder and then each next responder until one implements
        // addNote:, so the action works whichever object in the chain handles it. The find and
        // remove actions below work the same way.
        iWindow.firstResponder().tryToPerform(new NSSelector("addNote", new Class[] { Object.class } ), sender);
    }

    // Forwards the remove-note action to the window's first responder
    public void removeNote(Object sender) {
        iWindow.firstResponder().tryToPerform(new NSSelector("removeNote", new Class[] { Object.class } ), sender);
    }

    // Forwards the find-similar action to the window's first responder
    public void findSimilar(Object sender) {
        iWindow.firstResponder().tryToPerform(new NSSelector("findSimilar", new Class[] { Object.class } ), sender);
    }

    // Forwards the find-different action (same source, other translation)
    // to the window's first responder
    public void findDifferent(Object sender) {
        iWindow.firstResponder().tryToPerform(new NSSelector("findDifferent", new Class[] { Object.class } ), sender);
    }

    public void showOutline(Object sender) {
        // Unlike the note and find actions, the lookup starts at the window itself rather than at
        // its first responder.
        iWindow.tryToPerform(new NSSelector("toggleOutlineDrawer", new Class[] { Object.class } ), sender);
    }

    public void showFileInfo(Object sender) {
        // The sender is not passed on; AppDelegate receives null.
        AppDelegate.sharedInstance().showFileInfoWindow(null);
    }

    public void showProductInfo(Object sender) {
        AppDelegate.sharedInstance().showProductInfoWindow(null);
    }

    public void writeToDisk(Object sender) {
        // Finds the document that owns iWindow and asks it to save through the document's standard
        // save path.
        NSDocumentController.sharedDocumentController().documentForWindow(iWindow).saveDocument(sender);
    }

    /**
     * Called by NSToolbar during its validation passes. The three flag-driven items take their
     * state from the fields, and every other identifier returns true. Example: after a note is
     * entered and then left, mRemoveNoteFlag is false and the remove-note item is disabled again.
     */
    public boolean validateToolbarItem(NSToolbarItem theItem) {
        boolean flag = true;
        if (theItem.itemIdentifier().equals(kTWFindDifferentItems)) {
            flag = mFindDifferentFlag;
        } else if (theItem.itemIdentifier().equals(kTWFindSimilarItems)) {
            flag = mFindSimilarFlag;
        } else if (theItem.itemIdentifier().equals(kTWRemoveNote)) {
            flag = mRemoveNoteFlag;
        }
        return flag;
    } 
}
