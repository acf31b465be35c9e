/*
 * Window controller for one XLIFF translation document: it takes a loaded DOM, renders a chosen
 * element into an attributed string shown in an XliffTextView, and keeps the drawers, file popup,
 * status line and saved preferences in step with what is shown. Loading enters through
 * handleDOMLoaded, which moves itself onto the construction thread's run loop if needed and then
 * calls useDOM. useDOM registers observers keyed on the DOM, picks a starting trans-unit and
 * renders it synchronously. Later selections go through selectElement: it selects in place when
 * the target is already displayed, and otherwise starts a background
 * ThreadedAttributedXliffRenderer. That renderer's result is handed back through a 0.1 s NSTimer
 * and shown by displayRenderedText, which then applies the pending selection. Dictionary runs and
 * XSL scripts produce a replacement DOM that arrives through handleDOMChanged and is swapped in by
 * useDOM.
 */
package com.ralritor.lfe.cocoa.windows.editor;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSBrowser;
import com.apple.cocoa.application.NSDocument;
import com.apple.cocoa.application.NSDrawer;
import com.apple.cocoa.application.NSImageView;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSOutlineView;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSPrintOperation;
import com.apple.cocoa.application.NSProgressIndicator;
import com.apple.cocoa.application.NSScrollView;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSTextFieldCell;
import com.apple.cocoa.application.NSTextStorage;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.application.NSWindowController;
import com.apple.cocoa.application.NSWorkspace;
import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSRange;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSTimer;
import com.ralritor.cocoa.controls.FileTextFieldPopup;
import com.ralritor.cocoa.controls.NSControlStatusWriter;
import com.ralritor.cocoa.loc.xliff.ChangeTargetLocaleController;
import com.ralritor.cocoa.utils.DelayedProgressBar;
import com.ralritor.cocoa.utils.NotificationMemory;
import com.ralritor.cocoa.utils.SimplestProgressInfo;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.lfe.cocoa.document.tree.FileCocoaTreeElement;
import com.ralritor.lfe.cocoa.editor.XliffTextView;
import com.ralritor.lfe.cocoa.menus.fillers.XliffElementMenuFiller;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.cocoa.rendering.AttributedStringXliffRenderer;
import com.ralritor.lfe.cocoa.rendering.ThreadedAttributedXliffRenderer;
import com.ralritor.lfe.cocoa.security.DeModel;
import com.ralritor.lfe.cocoa.toolbar.SectionMovement;
import com.ralritor.lfe.cocoa.windows.ErrorWindowController;
import com.ralritor.lfe.prefs.UtilityPrefs;
import com.ralritor.lfe.prefs.XliffParasitePrefs;
import com.ralritor.lfe.rendering.XliffRendererProgress;
import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.lfe.xliff.dom.TranslationTraveller;
import com.ralritor.lfe.xliff.dom.XliffDefinitions;
import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.lfe.xliff.tree.XliffElementFactory;
import com.ralritor.loc.LocUtils;
import com.ralritor.publications.PublicationCenter;
import com.ralritor.ui.status.StatusController;
import com.ralritor.utils.DebugTimer;
import com.ralritor.utils.StringUtilities;
import com.ralritor.xml.CombinedErrorVault;
import com.ralritor.xml.XMLUtilities;
import com.ralritor.xsl.ProcessFinishedInterface;
import com.ralritor.xsl.XSLUtilities;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.TreeWalker;

/**
 * Many handlers here are found by their string names through NSSelector, NSTimer or
 * PublicationCenter, so renaming one of these methods breaks its registration.
 */
public class TranslationWindowController extends NSWindowController
{
    /**
     * Background render in progress. displayElement sets it, and it is cleared when its result
     * arrives or when it is killed. handleRenderedString compares against it to drop results from
     * superseded renders.
     */
    private ThreadedAttributedXliffRenderer mThreadedRenderer;
    /**
     * Keeps a reference to the renderer most recently stopped by killThreadedRenderer.
     */
    private ThreadedAttributedXliffRenderer mOldThreadedRenderer;
    /**
     * Posted by windowDidBecomeMain with the current DOM as the notification object.
     */
    public static final String kDocumentDidBecomeMain = "Xed.DocBecameMain";
    public static final String kElementSelectedFromMenu = "ElementSelectedFromMenu";
    
    /**
     * The DOM currently shown. Most observer registrations use it as their object filter, and
     * several handlers ignore any notification whose object is not this DOM.
     */
    private Document mDOMDocument;
    
    //IB Components
    public    NSWindow                  iTranslationWindow;
    
    public    NSDrawer                  iOutlineDrawer;
    public    NSDrawer                  iBrowserDrawer;
    
    public    NSBrowser                 iBrowser;
    public    NSOutlineView             iOutlineTable;
    
    public    NSTextField               iItemCount;
    
    public    NSScrollView              iContentsScrollerView;
    /**
     * Created in buildTranslationTextView during awakeFromNib and set to null in freeResources;
     * methods that use it fail after the window has closed.
     */
    public    XliffTextView             mTextView;
    
    /**
     * Package-private outlet to which the next/previous file actions are delegated.
     */
    SectionMovement iSectionMovement;
    
    public    NSPanel                   iSheet;
    
    public    NSTextField               iCurrentFileNameDisplay;
    /**
     * Wraps iCurrentFileNameDisplay; created in awakeFromNib and filled by updateFileList.
     */
    public    FileTextFieldPopup        mCurrentFileNameDisplay;
    
    public    NSTextField               iStatusTextField;
    public    NSProgressIndicator       iBusyIndicator;
    public    NSImageView               iCurrentFileIcon;
    
    /**
     * Set by windowDidBecomeMain. freeResources clears it only when it still points at the
     * controller being freed, so closing a background window leaves the front one registered.
     */
    private static TranslationWindowController mFrontmostTranslationWindowController;
    
    /**
     * Created in handleDOMLoaded and re-keyed to each new DOM in handleDOMChanged.
     */
    private StatusController mStatusController;
    /**
     * Created in handleDOMLoaded before useDOM runs. useSavedWindowPosition,
     * getDocumentStartingPoint and handleTSetFocused read it without a null check, so they rely on
     * a DOM having been loaded.
     */
    private XliffParasitePrefs mDocumentPrefs;
    
    /**
     * Selection waiting for the next displayRenderedText; it is applied once and then cleared.
     */
    private Element mSelectElement;
    private boolean mSelectTranslationOnlyFlag; //Tells the text view if it should try to find a translation ID or the whole unit
    
    /**
     * Current progress sheet. Each showIndeterminateProgress or delayedProgressBar call replaces
     * it, and abandonDelayedProgressBar sets it to null once the sheet reports closed.
     */
    DelayedProgressBar mSheetController;
    /**
     * Makes handleFinishedLayout open the drawer only after the first finished layout.
     */
    boolean mDidAutoOpenDrawer = false;
    
    /**
     * Root of the subtree now rendered. selectElement uses it to decide whether a target is
     * already on screen, and getCurrentTSet falls back to it.
     */
    Element mCurrentlyDisplayedElement;
    
    NSAttributedString mCurrentText;
    /**
     * Run loop of the thread that built the controller. handleDOMLoaded compares against it to
     * detect calls from other threads, and every delayed call schedules its timer here.
     */
    NSRunLoop mMainRunLoop;
    
    /**
     * Set by handleEmptyDocument; it stops the drawer from auto-opening and stops the window
     * position from being saved.
     */
    protected boolean mEmptyDoc;
    
    /**
     * Holds only the timer scheduled most recently; each new delayed call overwrites it.
     */
    NSTimer mDelayedCallTimer;

    
    public TranslationWindowController()
    {
        // Loads the "XliffDocument" nib.
        super("XliffDocument");
        mMainRunLoop = NSRunLoop.currentRunLoop();

    }

    public void awakeFromNib()
    {
        // Builds the text view first, because initNotifications later registers observers whose
        // object is mTextView.
        buildTranslationTextView();
        mCurrentFileNameDisplay = new FileTextFieldPopup(iCurrentFileNameDisplay);
        // Asks the shared NotificationMemory to catch "X.FocusedTSet" with no object filter.
        NotificationMemory.sharedInstance().addNotificationToCatch("X.FocusedTSet", null);
        
        //Let the document know this controller has been loaded from the nib
        try {
            // Calls the document's windowDidAwakeFromNib reflectively with this controller; if the
            // document lacks that method or it throws, the exception is printed and setup
            // continues.
            NSSelector.invoke("windowDidAwakeFromNib", new Class[]{NSWindowController.class},
                              document(), new Object[]{this});
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        // Turns off background drawing on the "contents" column cell; the cast throws
        // ClassCastException if that cell is not an NSTextFieldCell.
        fixIBStripedTableBug();
        
        iBusyIndicator.setStyle(1);
        iBusyIndicator.setDisplayedWhenStopped(false);
       
        
        // Subscribes to the dictionary start and finish publications, which reach this controller
        // through PublicationCenter rather than NSNotificationCenter.
        initGenericSubscriptions();
    }

    /**
     * Protected so a subclass can supply a different text view; awakeFromNib calls it before
     * anything else that uses mTextView.
     */
    protected void buildTranslationTextView()
    {
        mTextView = new XliffTextView(iContentsScrollerView);
    }

    /**
     * Defaults to opening when no document prefs exist. The pref is written as "TRUE"/"FALSE" by
     * toggleOutlineDrawer, so the drawer follows the user's last toggle. An empty document never
     * opens it.
     */
    public void autoOpenDrawerOnLoading()
    {
        boolean autoOpen = true;
        if (null != mDocumentPrefs)
            autoOpen = mDocumentPrefs.getPref("General.AutoOpenDrawerOnLoading", true);

        if (autoOpen && (false == mEmptyDoc))
            iOutlineDrawer.open();
    }


    /**
     * Retries until the sheet is gone. While the sheet is still open, it cancels the sheet and
     * schedules itself again 0.1 s later on the main run loop. Once mSheetClosed is true, it
     * cancels one last time and drops the reference. For example, the first call finds the sheet
     * open and schedules a retry; the retry finds it closed and sets mSheetController to null.
     */
    protected void abandonDelayedProgressBar(Object object)
    {
        boolean reallyCancel = false;
        if (null != mSheetController)
        {
            if (false == mSheetController.mSheetClosed)
            {
                NSSelector abandon = new NSSelector("abandonDelayedProgressBar", new Class[] { Object.class });
                mDelayedCallTimer = new NSTimer(0.1, 
                                                this, 
                                                abandon, 
                                                null, 
                                                false);
                mMainRunLoop.addTimerForMode(mDelayedCallTimer, "NSDefaultRunLoopMode");
            }
            else
                reallyCancel = true;
            
            mSheetController.cancel(null);
        }
        else
            System.out.println("adpb 1");

        if (reallyCancel)
            mSheetController = null;
    }

    /**
     * Stops any running render first, so at most one background renderer is current. The result
     * comes back through didFinish and is then handled by handleRenderedString.
     */
    protected void displayElement(Element element)
    {
        killThreadedRenderer();
        XliffRendererProgress progress = new XliffRendererProgress();

        // Recorded before the render starts, so handleRenderedString can pair the result with this
        // element.
        mCurrentlyDisplayedElement = element;
        mThreadedRenderer = new ThreadedAttributedXliffRenderer();
        mThreadedRenderer.start(element, 
            new ProcessFinishedInterface() {

            public void didFinish(Object object, Vector errors)
            {
                ThreadedAttributedXliffRenderer renderer = (ThreadedAttributedXliffRenderer) object;
                // handleRenderedString reposts the display onto the main run loop through a timer,
                // so this callback does no UI work itself.
                handleRenderedString(renderer, renderer.getRenderedString(), renderer.getItemCount()); 
            }
        }, progress);
    }

    /**
     * Bundles a render result so it can travel as a single NSTimer userInfo object.
     */
    class RenderedTextInfo {
        Element mElementRendered;
        NSAttributedString mString;
        int mItemCount;
        
        public RenderedTextInfo(Element element, NSAttributedString string, int itemCount) {
            mElementRendered = element;
            mString = string;
            mItemCount = itemCount;
        }
        
    }

    /**
     * Updates the item count and replaces the view's contents. It then either applies the one-shot
     * pending selection or, when there is none, places the caret at offset 0. The tree walker is
     * null on the background-render path and non-null for filtered renders.
     */
    protected void displayRenderedText(RenderedTextInfo info, TreeWalker treeWalker)
    {
        mCurrentlyDisplayedElement = info.mElementRendered;
        updateItemCount(info.mItemCount);
        mTextView.setDocumentContents(mDOMDocument, document().fileName(), info.mString, treeWalker);
        
        if (null != mSelectElement) {
            mTextView.selectElement(mSelectElement, mSelectTranslationOnlyFlag);
            mSelectElement = null;
        }
        else
        {
        	// The caret is reset only when the rendered text is non-empty.
        	if (info.mString.length() > 0)
        		mTextView.setSelectedRange(new NSRange(0, 0));
        }
    }

    /**
     * Replaces any previous mSheetController with a delayed progress sheet that animates on its
     * own thread.
     */
    protected void delayedProgressBar(SimplestProgressInfo progressInfo)
    {
        mSheetController = new DelayedProgressBar(1000, iTranslationWindow, "Generating Information", progressInfo); 
        mSheetController.useThreadedAnimation();
    }

    /**
     * Returns null before any translation window has become main, and after the frontmost one has
     * been freed.
     */
    public static TranslationWindowController frontmost()
    {
        return mFrontmostTranslationWindowController;   
    }

    /**
     * Returns null when there is no frontmost controller or it has no DOM yet.
     */
    public static Document frontmostDocument()
    {
        Document doc = null;
        
        if (null != mFrontmostTranslationWindowController)
            doc = mFrontmostTranslationWindowController.getDocument();
        
        return doc;
    }
    
    public void fixIBStripedTableBug()
    {
        // Does nothing when the outline has no "contents" column.
        NSTableColumn column = iOutlineTable.tableColumnWithIdentifier("contents");
        if (null != column)
            ((NSTextFieldCell) (Object) column.dataCell()).setDrawsBackground(false);
    }

    /**
     * Runs from windowWillClose after observers are removed. It clears the static frontmost only
     * when that is this controller, and stops a render that is still running so its result is not
     * handled.
     */
    protected void freeResources()
    {
        mTextView = null;
        Runtime.getRuntime().gc();
        
        if (mFrontmostTranslationWindowController == this)
            mFrontmostTranslationWindowController = null;
        
        //Kill the threaded renderer maybe
        if (null != mThreadedRenderer)
        {
            System.out.println("Closing window while render thread is still running, trying to stop it...");
            mThreadedRenderer.pullHandbrake();
            mThreadedRenderer = null;
        }
    }

    public Document getDocument()
    {
        return mDOMDocument;
    }

    /**
     * Resumes at the trans-unit whose ID handleTSetFocused saved under "lastElementID". It falls
     * back to getNewDocumentStartingPoint when there is no saved ID or the ID is no longer found.
     * docPrefs must not be null.
     */
    public Element getDocumentStartingPoint(Document doc, XliffParasitePrefs docPrefs)
    {
        Element element = null;
        String lastElementID = docPrefs.getPref("lastElementID");
        
        if (null != lastElementID)
            element = XliffMiscellany.getTransUnitByID(doc, lastElementID);

        if (null == element)
            element = getNewDocumentStartingPoint(doc);
        
        return element;
    }
    
    
    /**
     * Limits rendering to the file element that contains start, or to the first file element when
     * start is null.
     */
    private TreeWalker getDocumentStartingFilter(Document doc, Element start)
    {
        Element startPoint;
        
        if (null != start)
            startPoint = XliffMiscellany.getParentFileElement(start);
        else
            startPoint = XliffMiscellany.getFirstFileElement(doc);        
        
        return XMLUtilities.createElementTreeWalker(startPoint);
    }

    //Defaults to the first translation unit, but will find the first one that 
    //we haven't translated if that makes more sense...
    protected Element getNewDocumentStartingPoint(Document doc)
    {
        // When the first trans-unit is already translated, the method moves to the next one with
        // an empty translation; if none is left, it stays on the first. A document without
        // trans-units yields null, which useDOM treats as an empty document.
        Element element = XliffMiscellany.getFirstTransUnit(doc);
        if (null != element)
        {
            if (XliffMiscellany.isTransUnitTranslated(element))
            {
                Element newStartingPoint = TranslationTraveller.getNextWithEmptyTranlation(element);
                if (null != newStartingPoint)
                    element = newStartingPoint;
            }
        }
        
        return element;
    }
    
    /**
     * Fails with a NullPointerException after freeResources has cleared mTextView.
     */
    public NSTextStorage getContents()
    {
        return mTextView.textStorage();
    }
    
    /**
     * Handles "kTMStarted". The debug timer is keyed by the source, but the progress sheet is
     * shown, immediately with delay 0, only when the source is this controller's DOM.
     */
    public void handleApplyDictionaryStarted(String notificationName, Object source, Map data)
    {
        DebugTimer.sharedInstance().start(source);
        
        if (source == mDOMDocument)
        {
                    showIndeterminateProgress(0);
        }
    }
    
    
    /**
     * Handles "kTMFinished". For this DOM, the rest of the work is deferred 0.1 s onto the main
     * run loop, and the publication's data map travels as the timer's userInfo.
     */
    public void handleApplyDictionaryFinished(String notificationName, Object source, Map userData)
    {
        DebugTimer.sharedInstance().stop(source, "Applying the dictionary took:");

        if (source == mDOMDocument)
        {
            NSSelector delayedHandler = new NSSelector("delayedHandleApplyDictionaryFinished", new Class[] { NSTimer.class });
            mDelayedCallTimer = new NSTimer(0.1, 
                                            this, 
                                            delayedHandler, 
                                            (Object) userData, 
                                            false);
            mMainRunLoop.addTimerForMode(mDelayedCallTimer, "NSDefaultRunLoopMode");
        }
    }
    
    /**
     * Always hides the progress sheet. When the data carries a "kErrorVault", errors open the
     * error window; otherwise the new DOM under "kNewDocument" is posted as replacing the current
     * one, and guess feedback is shown. Without a vault, nothing else happens.
     */
    protected void delayedHandleApplyDictionaryFinished(NSTimer  timer)   {
        hideIndeterminateProgress();
        Map data = (Map) timer.userInfo();
        Object  errorVaultObject = data.get("kErrorVault");

        if (null != errorVaultObject)
        {
            CombinedErrorVault errorVault = (CombinedErrorVault) errorVaultObject;
            if (errorVault.hasErrors())
                handleErrors(errorVault.getErrors());
            else
            {
                // Captured before posting, so the feedback compares against the DOM that was in
                // use before the change.
                Document oldDoc = mDOMDocument;
                Document newDoc = (Document) data.get("kNewDocument");
                XliffNotifications.postDOMChanged(oldDoc, newDoc);
                provideDictionaryFeedback(oldDoc, newDoc);
            }
        }
    }

    /**
     * Reports how many trans-units gained guesses. For example, 12 items with guesses before and
     * 15 after give a difference of 3, which the choice pattern renders as "Guesses Added : 3".
     */
    protected void provideDictionaryFeedback(Document oldDoc, Document newDoc)
    {
        int oldCount = XliffMiscellany.countItemsWithGuesses(oldDoc);
        int newCount = XliffMiscellany.countItemsWithGuesses(newDoc);
        int difference = newCount - oldCount;
        
        String labelKey = "{0,choice,0#No Guesses Added|1#One Guess Added|1<Guesses Added " +
                          ": {0, number, integer}}";
        
        String labelInstructions = "Used to create a status line telling the " +
                                   "user how many guesses were added by applying the dictionary";
      
        String statusLabel = StringUtilities.format(LocUtils.locString(labelKey, labelInstructions), difference);
        
        // Shown as a modal critical alert with a single OK button.
        NSAlertPanel.runCriticalAlert(LocUtils.locString("Apply Dictionaries Finished",
                                                         "The operation \"Apply Dictionaries\" has completed."),
                                      statusLabel, 
                                      LocUtils.locString("OK", "Default Button in Alert"), 
                                      null, 
                                      null);
    }

    /**
     * Does nothing for an empty vector. Otherwise it opens an ErrorWindowController labelled with
     * the error count and registers it with the shared WeakReferenceHolder.
     */
    public void handleErrors(Vector errors)
    {
        if (0 != errors.size())
        {
            String errorLabelKey = "{0,choice,0#No problems were encountered " +
            "|1#The Following error was encountered \"" +
            "|1<{0,number,integer} errors were encountered }";
            String errorLabelInstructions = 
                "Displayed in the error window to indicate what happened.";
            String errorLabel = StringUtilities.format(LocUtils.locString(errorLabelKey, 
                                                      errorLabelInstructions), errors.size());
            ErrorWindowController errorController = 
                new ErrorWindowController(errors, errorLabel, this);

            WeakReferenceHolder.sharedInstance().add(errorController);
        }
    }

    /**
     * Logs notifications to the console, with a shortened line for text storage editing
     * notifications.
     */
    protected void handleEverything(NSNotification notification)
    {
        if (notification.name().equals("NSTextStorageWillProcessEditingNotification")) {
            System.out.println("handleEverything : NSTextStorageWillProcessEditingNotification (condensed)");
        }
        else if (notification.name().equals("NSTextStorageDidProcessEditingNotification")) {
            System.out.println("handleEverything : NSTextStorageDidProcessEditingNotification (condensed)");
        }
        else
            System.out.println("handleEverything : " + notification);
    }

    /**
     * When called on a thread other than the one that built the controller, it schedules itself
     * 0.1 s later on that thread's run loop and returns. Otherwise it creates prefs and the status
     * controller before useDOM, because useDOM and useSavedWindowPosition read mDocumentPrefs. The
     * window is attached and positioned before it is shown.
     */
    public void handleDOMLoaded(Document document)
    {
        if (mMainRunLoop != NSRunLoop.currentRunLoop()) {
            NSSelector delayedHandler =    new NSSelector("handleTimerDelayedDOMLoaded", new Class[] { Document.class });
            mDelayedCallTimer = new NSTimer(0.1, 
                                            this, 
                                            delayedHandler, 
                                            document, 
                                            false);
            mMainRunLoop.addTimerForMode(mDelayedCallTimer, "NSDefaultRunLoopMode");
        }
        else
        {
            XliffNotifications.postDocumentLoaded(
                this, document, document());

            mDocumentPrefs = new XliffParasitePrefs(document);
            mStatusController = new StatusController(
                            document, 
                            new NSControlStatusWriter(iStatusTextField));

            useDOM(document);
            setWindow(iTranslationWindow);
            synchronizeWindowTitleWithDocumentName();
            setShouldCascadeWindows(false);
            useSavedWindowPosition();
            synchronizeWindowTitleWithDocumentName();
            showWindow(this);
            // Reposts the TSet that handleTSetFocused last recorded, if there is one.
            if (mCurrentTSet != null)
                XliffNotifications.postTSetNotification("X.FocusedTSet", mCurrentTSet);
        }
    }
    
    //Handles a DOM load that was rescheduled onto the main run loop
    protected void handleTimerDelayedDOMLoaded(NSTimer timer)
    {
        // Exceptions are printed rather than propagated out of the timer callback.
        try {
            Document document = (Document) timer.userInfo();
            handleDOMLoaded(document);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes every observation keyed on the old DOM before useDOM registers again against the new
     * one. It clears the displayed element so nothing is selected in place in the old tree, and
     * marks the NSDocument as edited.
     */
    protected void handleDOMChanged(NSNotification notification)
    {
        Document document = XliffNotifications.getNewDOMFromNotification(notification);
        NSNotificationCenter.defaultCenter().removeObserver(this, null, mDOMDocument);
        
        mCurrentlyDisplayedElement = null;
        mStatusController.changeKey(document);

        useDOM(document);
        document().updateChangeCount(NSDocument.ChangeDone); // the document, not just its window
    }

    /**
     * Opens the drawer at most once, after the first finished layout of the text view.
     */
    protected void handleFinishedLayout(NSNotification notification)
    {
        if (false == mDidAutoOpenDrawer) {
            mDidAutoOpenDrawer = true;
            autoOpenDrawerOnLoading();
        }
    }
    
    /**
     * Has no body, but the "X.StartedLayout" registration in initNotifications needs the method to
     * exist.
     */
    protected void handleStartedLayout(NSNotification notification)
    {
        
    }


    /**
     * Registered with no object filter, so it sees requests for every document and acts only when
     * the object is this DOM.
     */
    protected void handleSelectDocument(NSNotification notification)
    {
        if (mDOMDocument == notification.object())
        {
            window().makeKeyAndOrderFront(null);
        }
    }

    /**
     * Saves the window frame into the document prefs before the document is written.
     */
    public void handleDocumentWillSave(NSNotification notification)
    {
        rememberWindowPosition();
    }

    /**
     * Uses translation-only selection (true), unlike a click, which selects the whole unit.
     */
    public void handleSelectTranslation(NSNotification notification)
    {
        if (mDOMDocument == notification.object())
        {
            Element targetElement = XliffNotifications.getElementFromNotification(notification);
            
            if (null != targetElement) 
                selectElementInParentGroup(targetElement, true);
        }
    }

    /**
     * When the notification carries a tree walker, the filtered view is rendered synchronously;
     * otherwise the element is selected through its parent group, selecting the whole unit rather
     * than only its translation.
     */
    protected void handleElementClicked(NSNotification notification)
    {
        if (mDOMDocument == notification.object())
        {
            Element element = XliffNotifications.getElementFromNotification(notification);
            TreeWalker treeWalker = XliffNotifications.getFilterFromNotification(notification);
    
            if (null != treeWalker) {
                displayFilteredElement(element, treeWalker);
            }
            else if (null != element)
                selectElementInParentGroup(element, false);
        }
    }

    /**
     * Renders synchronously on the calling thread with the shared renderer and reads its results
     * right away. The item count is the number of trans-units that render processed.
     */
    private void displayFilteredElement(Element element, TreeWalker treeWalker)
    {
        AttributedStringXliffRenderer renderer = AttributedStringXliffRenderer.sharedInstance();
        renderer.render(treeWalker, null);
        displayRenderedText(new RenderedTextInfo(element, renderer.getRenderedString(), renderer.getNumberOfTransUnitsProcessed()), treeWalker);
    }

    /**
     * The menu item's represented object is an element placed there by XliffElementMenuFiller;
     * that element is both rendered and selected.
     */
    protected void handleElementSelectedFromPopup(NSMenuItem item)
    {
        Element element = (Element) item.representedObject();
        if (null != element)
            selectElement(element, element, false);
    }

    /**
     * Same flow as handleErrors, with labels that mention exporting.
     */
    public void handleExportErrors(Vector errors)
    {
         if (0 != errors.size())
         {
             String errorLabelKey = "{0,choice,0#No problems were encountered while exporting" +
                 "|1#The Following error was encountered while exporting\"" +
                 "|1<{0,number,integer} errors were encountered while exporting}";
             String errorLabelInstructions = 
                 "Displayed in the error window to indicate what happened.";
             String errorLabel = 
             StringUtilities.format(LocUtils.locString(errorLabelKey,errorLabelInstructions), errors.size());
            ErrorWindowController errorController = 
                new ErrorWindowController(errors, errorLabel, this);
            
            WeakReferenceHolder.sharedInstance().add(errorController);
        }
    }

    /**
     * Reloads renderer styles, then re-renders the current element in the background.
     */
    protected void handleRedrawDocumentRequest(NSNotification notification)
    {
    	AttributedStringXliffRenderer.sharedInstance().reloadStyles();
    	displayElement(mCurrentlyDisplayedElement);
    }

    /**
     * A result from a renderer that is no longer current is dropped. The display is deferred 0.1 s
     * onto the main run loop so the text view is changed from there.
     */
    protected void handleRenderedString(ThreadedAttributedXliffRenderer renderer, 
                                        NSAttributedString renderedString, int itemCount)
    {
        if (renderer == mThreadedRenderer)
        {
            // Cleared so a later killThreadedRenderer does not try to stop a renderer that has
            // already finished.
            mThreadedRenderer = null;
            mCurrentText = renderedString;
            
            // Display the result from the main run loop after a short delay
            RenderedTextInfo info = new RenderedTextInfo(mCurrentlyDisplayedElement, renderedString, itemCount);
            NSSelector delayedHandler = new NSSelector("timerDelayedDisplayRenderedText",  new Class[] { RenderedTextInfo.class });
            mDelayedCallTimer = new NSTimer(0.1, 
                                            this, 
                                            delayedHandler, 
                                            info, 
                                            false);
            mMainRunLoop.addTimerForMode(mDelayedCallTimer, "NSDefaultRunLoopMode");
        }
    }


    /**
     * Passes a null tree walker, because background renders carry none.
     */
    protected void timerDelayedDisplayRenderedText(NSTimer timer)
    {
        displayRenderedText((RenderedTextInfo) timer.userInfo(), null);
    }


    /**
     * Last TSet focused in this DOM. getCurrentTSet falls back to the displayed element when it is
     * null, and handleDOMLoaded reposts it when it is set.
     */
    private TSetXElement mCurrentTSet;
    /**
     * Updates the file popup, file icon, status line and menus for the focused TSet. It also
     * stores its ID under "lastElementID", so the next open resumes there.
     */
    protected void handleTSetFocused(NSNotification notification)
    {
        if (mDOMDocument == notification.object())
        {
            TSetXElement tree = XliffNotifications.getTSetFromNotification(notification);
            if (null != (tree)) {
                
                //Select the Current File Name
                mCurrentFileNameDisplay.chooseItemByObject(tree.getParentFileElement(), false);
                FileCocoaTreeElement parentFileNode = 
                    new FileCocoaTreeElement(tree.getParentFileElement());
                iCurrentFileIcon.setImage(parentFileNode.getIcon());

                //Show a status
                showStatusForTSet(tree);
                
                //Update the Menus
                updateMenusForTSet(tree);

                // Read back by getDocumentStartingPoint the next time this document is opened.
                mDocumentPrefs.setPref("lastElementID", tree.getUniqueID());
                
                mCurrentTSet = tree;
            }
        }
    }

    
    public void hideIndeterminateProgress()
    {
    	abandonDelayedProgressBar(null);
    }

    
    /**
     * Called from useDOM for each DOM used. Registrations keyed on mDOMDocument only receive that
     * DOM's posts, the layout ones are keyed on the text view, and the last three have no object
     * filter. All selectors are declared with an Object parameter.
     */
    protected void initNotifications() 
    {
        NSNotificationCenter notify = NSNotificationCenter.defaultCenter();
        Class[] methodParams = new Class[] { Object.class };

        notify.addObserver(
            this, new NSSelector("handleTSetFocused", methodParams),
            "X.FocusedTSet", mDOMDocument);
        
        notify.addObserver(
                this, new NSSelector("handleSelectTranslation", methodParams),
                "X.SelectTrans", mDOMDocument);
        
        notify.addObserver(
                this, new NSSelector("handleElementClicked", methodParams),
                "X.ElementClicked", mDOMDocument);

        notify.addObserver(this, 
            new NSSelector("handleDOMChanged", methodParams), "X.DomChanged", mDOMDocument);

        notify.addObserver(this, 
          new NSSelector("handleFinishedLayout", methodParams), "X.FinishedLayout", mTextView);

        notify.addObserver(this, 
          new NSSelector("handleStartedLayout", methodParams), "X.StartedLayout", mTextView);

        notify.addObserver(
            this, new NSSelector("handleRedrawDocumentRequest", methodParams),
            "X.RedrawDoc", null);

        notify.addObserver(this, 
            new NSSelector("handleSelectDocument", methodParams), 
            "X.SelectDoc", null);

        notify.addObserver(this, 
          new NSSelector("handleDocumentWillSave", methodParams), 
          "X.DocWillSave", null);
    }
    
    /**
     * Uses PublicationCenter, which looks up the handler methods by name on this object.
     */
    public void initGenericSubscriptions()
    {
        PublicationCenter center = PublicationCenter.sharedInstance();
        
        center.subscribe(this, center.getMethodForObject(this, "handleApplyDictionaryFinished"), 
                "kTMFinished", null);

        center.subscribe(this, center.getMethodForObject(this, "handleApplyDictionaryStarted"), 
                "kTMStarted", null);
        
    }


    /**
     * Hides the progress sheet and clears mThreadedRenderer before stopping the old renderer. Any
     * result it still delivers then fails the identity check in handleRenderedString.
     */
    protected void killThreadedRenderer()
    {
        if (mThreadedRenderer != null) {
            abandonDelayedProgressBar(null);
            mOldThreadedRenderer = mThreadedRenderer;
            mThreadedRenderer = null;
            mOldThreadedRenderer.pullHandbrake();
        }

    }

    public void moveToNextFile(Object sender)
    {
        // Delegates to the SectionMovement outlet.
        iSectionMovement.moveToNextFile(sender);    
    }

    public void moveToPreviousFile(Object sender)
    {
        iSectionMovement.moveToPreviousFile(sender);
    }

    protected void postDocumentClosingNotification()
    {
        // Posts "X.DocClosing" with the DOM as object, so observers keyed on this DOM can react
        // before it is released.
        NSNotification notification = new NSNotification("X.DocClosing", 
                                                         mDOMDocument, null);
        NSNotificationCenter.defaultCenter().postNotification(notification);
    }

    public void printDocument(Object sender)
    {
        // Prints the text view's contents, running the operation against the translation window.
        NSPrintOperation printObject = NSPrintOperation.printOperationWithView(mTextView);
        printObject.runModalOperation(iTranslationWindow, null, null, null);
    }

    /**
     * Writes the frame into the document prefs. It skips empty documents and calls made before
     * prefs exist, and is called on move, resize and save.
     */
    protected void rememberWindowPosition()
    {
        if (false == mEmptyDoc)  //Don't remember the position if we failed to load the file!
        {
            if (null != mDocumentPrefs)
                mDocumentPrefs.setPref("window-position", 
                                       iTranslationWindow.stringWithSavedFrame());
        }
  }

    /**
     * Runs the XSL synchronously on the current DOM and logs the time taken. A null result posts
     * nothing; otherwise the result is posted as replacing the current DOM.
     */
    protected void runXSLScript(String xslName)
    {
        String timerName = "runXSLScript";
        DebugTimer.sharedInstance().start(timerName);
        Node newDoc = XSLUtilities.runXSL(mDOMDocument, xslName);
        DebugTimer.sharedInstance().stop(timerName, "Time to execute " + xslName);

        if (null != newDoc) 
            XliffNotifications.postDOMChanged(mDOMDocument, (Document) newDoc);
    }

    /**
     * Each run writes the report to a newly created temporary file.
     */
    protected void runXSLReport(String xslName)
    {
        // If the temporary file cannot be created, the error is printed and the report is not run.
        String reportPath;
        try {
            File reportFile = File.createTempFile("report", ".html");
            reportPath = reportFile.getAbsolutePath();
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }
        XSLUtilities.runXSL(mDOMDocument, xslName, reportPath, null);
        // Opens the generated HTML with the workspace's default handler.
        NSWorkspace.sharedWorkspace().openTempFile(reportPath);
    }

    /**
     * Selects in place when the target is the displayed element or one of its descendants and the
     * text view manages the selection. Otherwise it re-renders elementToRender in the background
     * and queues elementToSelect for displayRenderedText. For example, a unit inside the shown
     * group is selected at once, while a unit in another file triggers a render first.
     */
    protected void selectElement(Element elementToRender, 
                                 Element elementToSelect,
                                 boolean findTranslation)
    { 
        boolean isSelected = false;
        if ((elementToSelect == mCurrentlyDisplayedElement)
            || XMLUtilities.isDescendentOf(elementToSelect, mCurrentlyDisplayedElement))
        {
            isSelected = mTextView.selectElement(elementToSelect, findTranslation);
        }
        
        if (false == isSelected)
        {
            displayElement(elementToRender);
            // Safe to set after displayElement starts, because the result is applied later from a
            // timer on the main run loop.
            mSelectElement = elementToSelect;
            mSelectTranslationOnlyFlag = findTranslation;
        }
    }

    /**
     * A non-TSet element is rendered and selected on its own. A TSet is rendered in the context of
     * its parent group, falling back to its file element and then to itself, while the TSet is the
     * element selected.
     */
    public void selectElementInParentGroup(Element element, boolean findAssociatedTranslation)
    {
        if (false == XliffDefinitions.isTSet(element))
            selectElement(element, element, findAssociatedTranslation);
        else 
        {
            TSetXElement tree = (TSetXElement) XliffElementFactory.createElement(element);
        
            Element startingPoint = tree.getParentGroup();
            if (null == startingPoint)
                startingPoint = tree.getParentFileElement();
        
            if (null == startingPoint)
                startingPoint = element;
        
            selectElement(startingPoint, element, findAssociatedTranslation);
            
            if (startingPoint != element)
                mSelectElement = element;
        }
    }

    /**
     * A delay of 0 shows the sheet at once; any other delay is left to DelayedProgressBar. Any
     * previous mSheetController is replaced.
     */
    public void showIndeterminateProgress(int sheetDelay)
    {
        String labelKey = "Processing...";
        String labelInstruction = "Message in a progress dialog";
        mSheetController = new DelayedProgressBar(sheetDelay, iTranslationWindow, 
                    LocUtils.locString(labelKey, labelInstruction), null);
        
        if (0 == sheetDelay)
            mSheetController.displaySheet();
    }

	/**
	 * Counts the elements linked to this TSet, and a MessageFormat choice chooses the wording. For
	 * example, size 2 matches "1<" and gives "2 other items have the same original text", while 0
	 * gives the "No other items" text.
	 */
	protected void showStatusForTSet(TSetXElement tree)
	{
	    int size = tree.getLinkedElements().size();
	    
	    String statusKey = "{0,choice,0#No other items with the same original text " +
	        "|1#One other item has the same original text" +
	        "|1<{0,number,integer} other items have the same original text}"; 
	    String statusInstructions = "Used in status bar to indicate the number of " + 
	        "items linked to this item.  Formatted using Java MessageFormat " +
	        "to handle plurals";
	        
	    MessageFormat format = new MessageFormat(LocUtils.locString(statusKey, statusInstructions));
	    String status = format.format(new Object[] { new Integer(size)});
	    
	    mStatusController.setStatus(status);
	}

    /**
     * NSDrawer state 1 (opening) and NSDrawer.OpenState count as open; a drawer that is closed or
     * closing is opened by the toggle.
     */
    private boolean shouldHide(NSDrawer drawer)
    {
        return (NSDrawer.OpenState == drawer.state()) || (1 == drawer.state());
    }

    /**
     * Opens the drawer when it is closed or closing, closes it otherwise, and stores the result as
     * the auto-open pref, so the next load follows this toggle.
     */
    public void toggleOutlineDrawer(Object sender)
    {
        boolean shouldOpen = (false == shouldHide(iOutlineDrawer));
        if (shouldOpen)
            iOutlineDrawer.open();
        else
            iOutlineDrawer.close();
        
        if (null != mDocumentPrefs)
            mDocumentPrefs.setPref("General.AutoOpenDrawerOnLoading", (shouldOpen) ? "TRUE" : "FALSE");
    }

    /**
     * Empty hook that handleTSetFocused calls; a subclass can override it to update its menus.
     */
    protected void updateMenusForTSet(TSetXElement tree)
    {
    }

    /**
     * Flushes user prefs; failures are printed and ignored.
     */
    protected void updatePrefs() {
        try {
            UtilityPrefs.userPrefs().flush();
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the document's saved frame first, then the app-wide "window-position"; with neither,
     * the nib frame stays. Runs on load and each time the window becomes main.
     */
    protected void useSavedWindowPosition()
    {
        String frameLocString = mDocumentPrefs.getPref("window-position");
        
        if (null == frameLocString)
            frameLocString = UtilityPrefs.userPrefs().getPref("window-position", null);
        
        if  (null != frameLocString)
            iTranslationWindow.setFrameFromString(frameLocString);
    }

    protected void updateFileList()
    {
        // Rebuilds the popup from the DOM root, and each item routes to
        // handleElementSelectedFromPopup.
        mCurrentFileNameDisplay.clearAll();

        NSSelector selector = new NSSelector("handleElementSelectedFromPopup", new Class[] { NSMenuItem.class });

        new XliffElementMenuFiller(mCurrentFileNameDisplay.getMenu(), mDOMDocument.getDocumentElement(), selector);
        mCurrentFileNameDisplay.chooseItemByIndex(1, false);    
    }
    
    /**
     * For example, 1 gives "One Item Displayed" and 5 gives "5 Items Displayed".
     */
    protected void updateItemCount(int itemCount)
    {
        String labelKey = "{0,choice,0#No Items Displayed|1#One Item Displayed" +
                    "|1<{0,number,integer} Items Displayed}"; 
       String labelInstructions = "Used in status bar to indicate the number of " + 
            "visible items.  Formatted using Java MessageFormat " +
            "to handle plurals";
        String countString = StringUtilities.format(LocUtils.locString(labelKey, labelInstructions), itemCount);
        iItemCount.setStringValue(countString);
    }

    /**
     * Sets mDOMDocument first, because updateFileList and initNotifications read it. A null
     * starting point marks the document empty and returns false. Otherwise it renders the starting
     * point's file synchronously and queues the starting element as a translation-only selection,
     * which displayRenderedText applies.
     */
    protected boolean useDOM(Document doc)
    {
        boolean result = false;
        mDOMDocument = doc;
        updateFileList();
        initNotifications();   
        
        Element startingPoint = getDocumentStartingPoint(doc, mDocumentPrefs);
        if (null == startingPoint)
            handleEmptyDocument();
        else
        {
            TreeWalker filter = getDocumentStartingFilter(doc, startingPoint);
            mSelectTranslationOnlyFlag = true;
            mSelectElement = startingPoint;
            displayFilteredElement(startingPoint, filter);
            result = true;
        }
        
        return result;    
    }

    protected void handleEmptyDocument()
    {
        // Keeps the first 7 characters of the current text and replaces the rest with the message,
        // so the text storage must hold at least 7 characters.
        NSRange rect = new NSRange(7, mTextView.textStorage().length() - 7);
        mTextView.textStorage().replaceCharactersInRange(rect, 
                LocUtils.locString("No Information to display", 
                                   "Displayed in the main text view if there is no valid information found in the text file "));
        mTextView.setEditable(false);
        mTextView.setSelectable(false);
        
        // Also stops the window position from being saved and the drawer from auto-opening.
        mEmptyDoc = true;
    }

    /**
     * Restores the saved frame, announces the DOM through kDocumentDidBecomeMain, and records this
     * controller as frontmost.
     */
    public void windowDidBecomeMain(NSNotification notification)
    {
        if (null != mDOMDocument)
            useSavedWindowPosition();
        
        NSNotification newNotification = new NSNotification(kDocumentDidBecomeMain, mDOMDocument, null);
        NSNotificationCenter.defaultCenter().postNotification(newNotification);
        
        mFrontmostTranslationWindowController = this;
    }

    /**
     * Every move is saved into the document prefs, unless the document is empty.
     */
    public void windowDidMove(NSNotification notification)
    {
        rememberWindowPosition();
    }

    /**
     * Resizes are saved the same way as moves.
     */
    protected void windowDidResize(NSNotification notification)
    {
        rememberWindowPosition();
    }

	/**
	 * Posts the closing notification while the DOM is still set, then removes all observers before
	 * freeing resources, so no notification handler runs afterwards. Prefs are flushed before the
	 * document's tidyUpAutoSave is invoked reflectively; a failure there is printed.
	 */
	public void windowWillClose(NSNotification notification)
    {
        postDocumentClosingNotification();
        NSNotificationCenter.defaultCenter().removeObserver(this);
        updatePrefs();
        
        freeResources();

        try {
            NSSelector.invoke("tidyUpAutoSave", new Class[] {}, document(), new Object[] {});
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (null != window())
            {}
        System.out.println("a1");

    }

    public void changeTargetLocale(Object sender)
    {
        // Runs only when DeModel's okayToRun returns true, then asks the user with this window and
        // the current DOM.
        if (DeModel.sharedInstance().okayToRun())
            ChangeTargetLocaleController.askUser(window(), getDocument());
    }

    /**
     * Returns the focused TSet when there is one. Otherwise it builds a new TSet from the
     * displayed element if that is a trans-unit, or from its first descendant trans-unit, and
     * returns null when none is found. The built TSet is not stored in mCurrentTSet.
     */
    public TSetXElement getCurrentTSet()
    {
        TSetXElement tset = mCurrentTSet;
        
        if (null == tset)
        {
	        if (XliffDefinitions.isATransUnit(mCurrentlyDisplayedElement))
	            tset = new TSetXElement(mCurrentlyDisplayedElement);
	        else
	        {
	            Element childTransUnit = XliffMiscellany.getFirstTransUnit(mCurrentlyDisplayedElement);
	            if (null != childTransUnit)
	                tset = new TSetXElement(childTransUnit);
	        }
        }
        
        return tset;
    }
}
