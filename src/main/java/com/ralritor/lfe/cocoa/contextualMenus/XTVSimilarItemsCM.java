/*
 * Builds the "Similar Items" contextual-menu entry for a clicked TSetXElement and handles the
 * commands it offers. buildMenuItem wraps a submenu made by createSubMenu: two find commands, a
 * separator, then one item per linked element of the clicked set. Each item targets this instance
 * and carries a TSetXElement or an Element as its represented object, which the handle methods
 * read back from the sender. The find handlers open a FindResultsWindowController that lists the
 * matches. Choosing a linked element posts an element-clicked notification instead. One shared
 * instance is handed out by sharedInstance.
 */
package com.ralritor.lfe.cocoa.contextualMenus;

import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.lfe.cocoa.find.FindResultsWindowController;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.cocoa.security.DeModel;
import com.ralritor.lfe.cocoa.utils.LFECocoaUtils;
import com.ralritor.lfe.xliff.XliffUtilitiesExtras;
import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.loc.LocUtils;
import com.ralritor.utils.StringUtilities;

import java.util.Vector;

import org.w3c.dom.Element;

public class XTVSimilarItemsCM extends XTVBaseSectionCM {
    /**
     * Created lazily by sharedInstance and reused for every later call.
     */
    protected static XTVSimilarItemsCM        mSharedInstance = null;
        
    //------------------------------------------------------------------------------------
    // Holds on to every FindResultsWindowController that has been opened so that the
    // non-modal results windows stay alive.  The controllers are never released.
    protected Vector                        mWindowLeak = new Vector();

    /**
     * Action given to the different-translations item when there is nothing to show, so choosing
     * that item does not reach handleFindDifferentTranslation.
     */
    protected NSSelector                    mDummySelector = new NSSelector("invalidMethod", new Class[] { Object.class} );

    //============================================================
    // instance methods
    //============================================================
    //------------------------------------------------------------------------------------
    public void addLinkedItems(TSetXElement tSet, NSMenu menu) {
        Vector linkedItems = tSet.getLinkedElements();
        
        for (int i = 0, count = linkedItems.size(); i < count; i += 1) {
            menu.addItem(menuItemForElement((Element)linkedItems.elementAt(i)));
            }
        }

    //------------------------------------------------------------------------------------
    public NSMenuItem buildMenuItem(XTVContextualClickInfo info) {
        NSMenuItem scMenu = new NSMenuItem(LocUtils.locString("Similar Items",
                "Used as a menu title in a contextual menu.  Lists items that have similar original text"), null, "");
        scMenu.setEnabled(true);
        
        NSMenu subMenu = createSubMenu(info);
        
        scMenu.setSubmenu(subMenu);

        // Unregistered copies still get the entry, marked with the pro icon. The handlers
        // themselves check DeModel.okayToRun before doing anything.
        if (false == DeModel.sharedInstance().isRegistered()) {
            scMenu.setImage(LFECocoaUtils.getProIcon());
            }
        
        return scMenu;
    }

    //------------------------------------------------------------------------------------
    /**
    * Create the sub-menu holding the find commands followed by one item for each
    * linked element.
    * @param       info contains the information about the context menu.  info.mTSet is
    * the item that was clicked.
    * @return      the populated sub menu
    */
    public NSMenu createSubMenu(XTVContextualClickInfo info) {
        NSMenu           subMenu = new NSMenu();
    
        subMenu.addItem(getSimilarItemsMenuItem(info.mTSet));  // Show Items
        subMenu.addItem(getDifferentTranslationsMenuItem(info.mTSet));  // Show items with different translations
        // Separates the two commands from the list of linked element paths that addLinkedItems
        // adds next.
        subMenu.addItem(new NSMenuItem().separatorItem());
        
        addLinkedItems(info.mTSet, subMenu);
                    
        return subMenu;
    }

    //------------------------------------------------------------------------------------
    public NSMenuItem getDifferentTranslationsMenuItem(TSetXElement tSet) {
        NSMenuItem retval = new NSMenuItem(LocUtils.locString("Show those Items using a Different Translation", "Used as a menu title in a contextual menu"), null, "");
        NSSelector selector = 
            new NSSelector("handleFindDifferentTranslation", new Class[] { Object.class } );
        retval.setTarget(this);
        retval.setRepresentedObject(tSet);
        // The item is enabled either way. A non-empty list gives it
        // handleFindDifferentTranslation, and an empty list gives it mDummySelector.
        if (XliffUtilitiesExtras.getListOfDifferentItems(tSet).size() > 0) {
            retval.setAction(selector);
        } else {
            retval.setAction(mDummySelector);
            }
        retval.setEnabled(true);
        
        if (false == DeModel.sharedInstance().isRegistered()) {
            retval.setImage(LFECocoaUtils.getProIcon());
            }
        
        return retval;
        }
    
    //------------------------------------------------------------------------------------
    public NSMenuItem getSimilarItemsMenuItem(TSetXElement tSet) {
        NSMenuItem retval = new NSMenuItem(LocUtils.locString("Show Items", "Used as a menu title in a contextual menu"), null, "");
        NSSelector selector = 
            new NSSelector("handleFindSimilarItems", new Class[] { Object.class } );
        retval.setAction(selector);
        retval.setTarget(this);
        retval.setEnabled(true);
        retval.setRepresentedObject(tSet);  // used by handleFindSimilarItems
        
        if (false == DeModel.sharedInstance().isRegistered()) {
            retval.setImage(LFECocoaUtils.getProIcon());
            }
        
        return retval;
        }
    
    //------------------------------------------------------------------------------------
    public void handleFindDifferentTranslation(NSMenuItem sender) {
        if (DeModel.sharedInstance().okayToRun()){
            TSetXElement    selectedTSet = (TSetXElement)sender.representedObject();
            String              ourPath = XliffUtilitiesExtras.buildElementPath(selectedTSet.getDOMElement(), true);
            
                // create a message to describe the results
            String messageFormat = 
                LocUtils.locString("{0,choice,0#No items were found with matching Original Text but differing Translation to that used by item \"{1}\"|1#One item was found with matching Original Text but differing Translation to that used by item \"{1}\"|1<{0,number,integer} items were found with matching Original Text but differing Translation to that used by item \"{1}\"}", 
                    "Appears at the top of the find results window detailing how many items were found.  Parameter 0 is the number of items.  Parameter 1 is the path to the item that all other items are compared to .  Formatted using Java MessageFormat to handle plurals");
            // The count and the list shown in the window come from two separate
            // getListOfDifferentItems calls on the same set. A count of 0, 1 or 3 makes the choice
            // pattern pick "No items…", "One item…" or "3 items were found…", and {1} becomes the
            // set's path.
            Object[] messageArgs = new Object[] { new Integer(XliffUtilitiesExtras.getListOfDifferentItems(selectedTSet).size()), ourPath };
            String message = StringUtilities.format(messageFormat, messageArgs);
            
            FindResultsWindowController controller =
                new FindResultsWindowController(
                    message,
                    XliffUtilitiesExtras.getListOfDifferentItems(selectedTSet),
                    selectedTSet.getOwnerDocument());
            controller.showWindow(this);
            mWindowLeak.add(controller);
            }
    }
    
    //------------------------------------------------------------------------------------
    public void handleFindSimilarItems(NSMenuItem sender) {
        if (DeModel.sharedInstance().okayToRun()){
            TSetXElement    selectedTSet = (TSetXElement)sender.representedObject();
            String              ourPath = XliffUtilitiesExtras.buildElementPath(selectedTSet.getDOMElement(), true);
            
                // create a message to describe the results
            String messageFormat = 
                    LocUtils.locString("{0,choice,0#No items were found with Original Text matching that of item \"{1}\"|1#One item was found whose Original Text is the same as that of item \"{1}\"|1<{0,number,integer} items were found with Original Text matching that of item \"{1}\"}", 
                        "Appears at the top of the find results window detailing how many items were found.  Parameter 0 is the number of items.  Parameter 1 is the path to the item that all other items are compared to. Formatted using Java MessageFormat to handle plurals");
            // For example, two linked elements produce "2 items were found with Original Text
            // matching that of item …".
            Object[] messageArgs = new Object[] { new Integer(selectedTSet.getLinkedElements().size()), ourPath };
            String message = StringUtilities.format(messageFormat, messageArgs);
            
            FindResultsWindowController controller =
                new FindResultsWindowController(
                    message,
                    selectedTSet.getLinkedElements(),
                    selectedTSet.getOwnerDocument());
            controller.showWindow(this);
            mWindowLeak.add(controller);            
            }
        }

    //------------------------------------------------------------------------------------
    public void handleSelectedElement(NSMenuItem sender) {
        if (DeModel.sharedInstance().okayToRun()){
            XliffNotifications.postElementClickedNotification((Element)sender.representedObject(), true);
            }
        }

    //------------------------------------------------------------------------------------
    public Vector menuItemsForEvent(XTVContextualClickInfo info) {
        Vector retval = new Vector();
        retval.add(buildMenuItem(info));
        return retval;
    }

    //------------------------------------------------------------------------------------
    public NSMenuItem menuItemForElement(Element element) {
        String elementPath = XliffUtilitiesExtras.buildElementPath(element, true);
        NSMenuItem retval = new NSMenuItem(elementPath, null, "");
        NSSelector selector = 
            new NSSelector("handleSelectedElement", new Class[] { Object.class } );
        retval.setAction(selector);
        retval.setTarget(this);
        retval.setEnabled(true);
        retval.setRepresentedObject(element);
        return retval;
        }

    //------------------------------------------------------------------------------------
    //============================================================
    // static methods
    //============================================================
    public static XTVSimilarItemsCM sharedInstance() {
        if (null == XTVSimilarItemsCM.mSharedInstance){
            XTVSimilarItemsCM.mSharedInstance = new XTVSimilarItemsCM();
            }
        return XTVSimilarItemsCM.mSharedInstance;
    }

    }
