package com.ralritor.lfe.cocoa.undo;

import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSUndoManager;
import com.ralritor.lfe.xliff.XliffUndo;
import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.loc.LocUtils;

import org.w3c.dom.Element;

/**
 * A subclass of
 * {@link com.ralritor.lfe.xliff.XliffUndo XliffUndo}
 * that implements undo functionality using the
 * {@link com.apple.cocoa.foundation.NSUndoManager NSUndoManager} class.
 */
public class CocoaXliffUndo extends XliffUndo {

   // ----------------------------------------------------------
   public CocoaXliffUndo(NSUndoManager undo_mgr) {
      mUndoManager = undo_mgr;
   }

   // ----------------------------------------------------------
   /**
    * Handles the "note added" undo action by registering a suitable action with
    * the undo manager.
    *
    * 
    * @param node The DOM node of the new note.
    */
   public void handleNoteAdded(Element node) {
      // NSSelector matches the method by name and parameter types, so these must match
      // undoNoteAdded exactly.
      NSSelector selector = new NSSelector("undoNoteAdded", new Class[]{
         Element.class  });
      mUndoManager.registerUndoWithTarget(this, selector, node);
      mUndoManager.setActionName(mNoteAddedActionName);
   }
   
   // ----------------------------------------------------------
   protected void undoNoteAdded(Element node) {
      // The parent is read before the superclass undo runs, so the redo action registered below
      // keeps the parent the note had before the undo.
      Element parent = (Element)node.getParentNode();
      super.undoNoteAdded(node);
      // NSUndoManager records an action registered while undoing as a redo, so this makes "Add
      // Note" redoable.
      handleNoteRemoved(node, parent);
      // Reapplied after the redo registration so the menu items keep the "Add Note" name.
      mUndoManager.setActionName(mNoteAddedActionName);
   }
   
   // ----------------------------------------------------------
   /**
    * Handles the "note removed" undo action by registering a suitable action
    * with the undo manager.
    *
    * 
    * @param node The DOM node of the removed note.
    * @param parent The parent node of the removed note.
    */
   public void handleNoteRemoved(Element node, Element parent) {
      // Both parameters are Element.
      NSSelector selector = new NSSelector("undoNoteRemoved", new Class[]{
         Element.class,
         Element.class  });
      mUndoManager.registerUndoWithTargetAndArguments(this, selector,
         new Object[] { node, parent });
      mUndoManager.setActionName(mNoteRemovedActionName);
   }
   
   // ----------------------------------------------------------
   protected Element undoNoteRemoved(Element node, Element parent) {
      node = super.undoNoteRemoved(node, parent);
      // The redo is registered against the element returned by the superclass, which may differ
      // from the one passed in.
      handleNoteAdded(node);
      mUndoManager.setActionName(mNoteRemovedActionName);
      return(node);
   }
   
   // ----------------------------------------------------------
   /**
    * Sets the translation text of an element, and registers an undo action to
    * revert it back to its previous value.
    *
    * 
    * @param ele The element to update.
    * @param str The new translation string.
    * @param actionName A plain-text string that describes this editing action.
    * This is used to customize the names of the Undo and Redo menu items. For
    * example, if you specify "Paste," then the menu items will be labeled
    * "Undo Paste" and "Redo Paste." Can be null, in which case no action name
    * is set.
    */
   public void setTranslation (TSetXElement ele, String str, String actionName)
   {
      // The old text is read before it is overwritten, so undo restores the prior value.
      String oldTranslation = ele.getTranslationText();
      ele.setTranslation(str);
      handleTranslationSet(ele.getDOMElement(), oldTranslation, actionName);
   }
   
   // ----------------------------------------------------------
   /**
    * Handles the "translation set" undo action, by registering a suitable
    * action with the undo manager.
    *
    * 
    * @param ele  The element.
    * @param str  The old translation text.
    * @param actionName An optional custom undo menu string.
    */
   protected void handleTranslationSet(Element ele, String str, String actionName) {
      NSSelector selector = new NSSelector("undoTranslationSet", new Class[]{
         Element.class,
         String.class  });
      mUndoManager.registerUndoWithTargetAndArguments(this, selector,
         new Object[] { ele, str });
      if (null != actionName)
         mUndoManager.setActionName(actionName);
   }
   
   // ----------------------------------------------------------
   protected void undoTranslationSet(Element ele, String str) {
      // The current text is captured before the revert, so the redo action can restore it.
      String current = new TSetXElement(ele).getTranslationText();
      super.undoTranslationSet(ele, str);
      // A null action name leaves the name the undo manager already holds in place.
      handleTranslationSet(ele, current, null);
   }

   /** The undo manager object that we will use to register undo actions. */
   NSUndoManager mUndoManager;

   /** The action name for "adding a note," for the Undo menu. */
   static final String mNoteAddedActionName = LocUtils.locString(
      "Add Note", "Used by the system to create the text of the Undo menu item");
   
   /** The action name for "removing a note," for the Undo menu. */
   static final String mNoteRemovedActionName = LocUtils.locString(
      "Remove Note", "Used by the system to create the text of the Undo menu item");
}
