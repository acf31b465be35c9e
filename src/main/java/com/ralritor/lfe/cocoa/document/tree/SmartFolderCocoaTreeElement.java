/*
 * Builds a virtual folder of the <trans-unit> elements in one DOM document that pass a NodeFilter,
 * and keeps that folder current. The constructor gathers the matching units into mStorage as tree
 * elements and registers for translation-update and DOM-changed notifications. The handlers either
 * re-test one unit or gather everything again. They then call publishSmartFolderUpdate, which
 * drops the cached display string and publishes SMARTFOLDER_UPDATED with the document. Subclasses
 * supply name() and may narrow shouldIncludeTransUnit.
 */
package com.ralritor.lfe.cocoa.document.tree;

import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSFont;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableAttributedString;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.cocoa.utils.CocoaUtils;
import com.ralritor.loc.LocUtils;
import com.ralritor.publications.PublicationCenter;
import com.ralritor.utils.StringUtilities;
import com.ralritor.xml.XMLUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.xerces.dom.TreeWalkerImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;
import org.w3c.dom.traversal.TreeWalker;

public abstract class SmartFolderCocoaTreeElement extends
        CocoaTreeElementImpl {

    /**
     * Children shown under the folder, each a TreeElement wrapping one accepted trans-unit; its
     * size is the item count shown beside the name.
     */
    List mStorage = new ArrayList();

    /**
     * Shared by every smart folder instance and loaded from the main bundle on first use.
     */
    private static NSImage mIcon = null;

    protected Document document;

    private NodeFilter nodeFilter;

    /**
     * Icon text attachment, built once on first display and shared by all instances.
     */
    private static NSAttributedString mIconString = null;

    /**
     * Used in both the title and the count attributes so they share one baseline offset.
     */
    public static final Float kBaselineOffset = new Float(7.0);

    /**
     * Key published through PublicationCenter whenever membership changes; the userInfo carries
     * the document under DOCUMENT.
     */
    public static final String SMARTFOLDER_UPDATED = "SmtFldr-up";

    public static final String DOCUMENT = "SmtFldr-dom";

    /**
     * The name uses the 12-point system font; the count below uses 9-point gray, both raised by
     * kBaselineOffset.
     */
    static NSDictionary mTitleAttribute = new NSDictionary(new Object[] {
            NSFont.systemFontOfSize(12.0f), kBaselineOffset }, new Object[] {
            NSAttributedString.FontAttributeName,
            NSAttributedString.BaselineOffsetAttributeName });

    static NSDictionary mCountAttribute = new NSDictionary(
            new Object[] { NSFont.systemFontOfSize(9), NSColor.grayColor(),
                    kBaselineOffset }, new Object[] {
                    NSAttributedString.FontAttributeName,
                    NSAttributedString.ForegroundColorAttributeName,
                    NSAttributedString.BaselineOffsetAttributeName });

    public SmartFolderCocoaTreeElement(Document document,
            NodeFilter nodeFilter) {
        // Passes null as the DOM element. The document and filter must be set before
        // populateSmartFolder runs, and any subclass override of shouldIncludeTransUnit is already
        // called here, before the subclass constructor body.
        super(null);
        this.document = document;
        this.nodeFilter = nodeFilter;
        populateSmartFolder(mStorage);
        initNotifications();
    }

    /**
     * Called after every change to mStorage; clearing the cached description makes the next
     * getDescriptionToDisplay rebuild the count.
     */
    protected void publishSmartFolderUpdate() {
        mDisplayDescription = null; // force re-gathering
        Map userInfo = new HashMap();
        userInfo.put(DOCUMENT, document);
        PublicationCenter.sharedInstance().publish(SMARTFOLDER_UPDATED, this,
                userInfo);
    }

    /**
     * Walks every trans-unit in document order and appends a tree element for each one the filter
     * accepts; callers that gather again must clear the list first.
     */
    protected void populateSmartFolder(List mStorage) {
        NodeIterator nt = XMLUtilities.createNamedElementIterator(document,
                "trans-unit");
        Element currentElement;
        while (null != (currentElement = (Element) nt.nextNode())) {
            if (shouldIncludeTransUnit(currentElement))
                mStorage.add(TreeElementFactory.createElement(currentElement));
        }
    }

    protected boolean shouldIncludeTransUnit(Element currentElement) {
        // Only FILTER_ACCEPT counts; FILTER_SKIP and FILTER_REJECT both leave the unit out.
        return NodeFilter.FILTER_ACCEPT == getNodeFilter().acceptNode(currentElement);
    }

    public NSImage icon() {
        if (mIcon == null) {
            mIcon = new NSImage(NSBundle.mainBundle().pathForResource(
                    "SmartFolderLarge", "tif"), true);
        }
        return mIcon;
    }

    public int numberOfLocalisableItems() {
        return mStorage.size();
    }

    protected List getChildrenList() {
        return mStorage;
    }

    public void becomeSelected() {
        // Hands listeners the root element plus a walker restricted to this folder's filter, so
        // the selection covers the folder's matches rather than one node.
        XliffNotifications.postElementClickedNotification(document
                .getDocumentElement(), false, getTreeWalker());
    }

    public String getContents() {
        return "getContents Not Used";
    }

    protected String getDescription() {
        return "getDescription Not Used";
    }

    /**
     * Builds a fresh walker on each call, rooted at the document element, showing all node types
     * through the current filter and expanding entity references, so a later setNodeFilter is
     * picked up.
     */
    protected TreeWalker getTreeWalker() {
        return new TreeWalkerImpl(document.getDocumentElement(),
                NodeFilter.SHOW_ALL, getNodeFilter(), true);
    }

    protected NodeFilter getNodeFilter() {
        return nodeFilter;
    }

    protected void setNodeFilter(NodeFilter nodeFilter) {
        this.nodeFilter = nodeFilter;
    }

    public Object getDescriptionToDisplay() {
        // Built lazily and cached until publishSmartFolderUpdate clears it: optional icon, then
        // the name in the title style, then the count.
        if (null == mDisplayDescription) {
            mDisplayDescription = new NSMutableAttributedString();
            NSAttributedString iconString = getIconString();
            if (null != iconString)
                mDisplayDescription.appendAttributedString(iconString);
            mDisplayDescription.appendAttributedString(new NSAttributedString(
                    name(), mTitleAttribute));

            // The choice pattern picks the text by count: 0 gives " No Items", 1 gives " One Item"
            // and 5 gives " 5 Items"; the leading space separates it from the name. The second
            // string is a note for translators.
            String countString = StringUtilities
                    .format(
                            LocUtils
                                    .locString(
                                            " {0,choice,0#No Items|1#One Item|1<{0,number,integer} Items}",
                                            "{0} will be replaced by the number of localisable items in this group"),
                            new Integer(numberOfLocalisableItems()));

            mDisplayDescription.appendAttributedString(new NSAttributedString(
                    countString, mCountAttribute));
        }
        return mDisplayDescription;
    }

    private NSAttributedString getIconString() {
        if (null == mIconString) {
            mIconString = CocoaUtils.createStringWithImageAttachment(
                    "SmartFolderLarge", "tif");
        }
        return mIconString;
    }

    // ===========================================================
    // Notifications
    // ===========================================================

    protected void initNotifications() {
        NSSelector selector = new NSSelector(
                "handleTranslationUpdatedNotification", new Class[] { Object.class });
        // Registered with a null object, so updates from any document arrive;
        // handleTranslationUpdatedNotification filters them by owner document.
        NSNotificationCenter.defaultCenter().addObserver(this, selector,
                "X.TransUpdated", null);
        initDOMBasedNotifications();
    }

    protected void initDOMBasedNotifications() {
        NSSelector selector = new NSSelector("handleDOMChanged",
                new Class[] { Object.class });
        // Observes only DOM changes posted with this document as the object, which is why
        // handleDOMChanged must re-register after swapping documents.
        NSNotificationCenter.defaultCenter().addObserver(this, selector,
                "X.DomChanged", document);
    }

    public void handleDOMChanged(NSNotification notification) {
        // Drops the observation tied to the old document before registering for the new one, so
        // later DOM changes are matched against the new document. The members are gathered again
        // from the new DOM.
        NSNotificationCenter.defaultCenter().removeObserver(this, null,
                document);
        document = XliffNotifications.getNewDOMFromNotification(notification);
        initDOMBasedNotifications();
        // The old members wrap elements of the old DOM, so they are discarded before gathering
        // again; the update is then published even if the count is unchanged.
        mStorage.clear();
        populateSmartFolder(mStorage);
        publishSmartFolderUpdate();
    }

    public void handleTranslationUpdatedNotification(
            NSNotification notification) {
        Element element = XliffNotifications
                .getElementFromNotification(notification);
        // Identity test on the owner document ignores updates to units in other open documents.
        if (document == element.getOwnerDocument()) {
            handleTranslationUpdated(element);
        }
    }

    private void handleTranslationUpdated(Element elt) {
        // Re-tests the unit against the filter: a unit that now fails is dropped and one that now
        // passes is added. Both calls do nothing when membership is already right, so no update is
        // published then.
        if (false == shouldIncludeTransUnit(elt)) {
            removeFromStorage(elt);
        } else {
            addToStorage(elt);
        }
    }

    protected void addToStorage(Element elt) {
        if (null == findElementInStorage(elt)) {
            // New members go to the end, so after updates the order can differ from document
            // order.
            mStorage.add(TreeElementFactory.createElement(elt));
            publishSmartFolderUpdate();
        }
    }

    protected void removeFromStorage(Element elt) {
        TreeElement elementToRemove = findElementInStorage(elt);
        if (null != elementToRemove) {
            mStorage.remove(elementToRemove);
            publishSmartFolderUpdate();
        }
    }

    /**
     * Linear scan comparing wrapped DOM elements by identity; returns the first match or null, and
     * serves both adding and removing.
     */
    protected TreeElement findElementInStorage(Element elt) {
        TreeElement elementToRemove = null;
        for (Iterator iter = mStorage.iterator(); iter.hasNext();) {
            TreeElement element = (TreeElement) iter.next();
            if (element.getDOMElement() == elt) {
                elementToRemove = element;
                break;
            }
        }
        return elementToRemove;
    }

}
