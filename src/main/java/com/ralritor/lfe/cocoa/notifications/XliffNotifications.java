/*
 * Central place for the names and user-info keys of the XLIFF notifications, plus static helpers
 * that post them on the default NSNotificationCenter and read their payloads back. Most post
 * helpers make the owner DOM Document of the element the notification object, so observers
 * registered for one document receive them. A few use the NSDocument, a window controller or the
 * element itself instead. Each getter looks up one key in userInfo and casts the result, giving
 * null when there is no userInfo or no entry. A value is found only when the poster and the reader
 * use the same key constant.
 */
package com.ralritor.lfe.cocoa.notifications;

import com.apple.cocoa.application.NSDocument;
import com.apple.cocoa.application.NSWindowController;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableDictionary;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.lfe.xliff.tree.XElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.TreeWalker;

public class XliffNotifications
	{		
	/**
	 * Notification names; each post helper below decides which of them it sends and what goes into
	 * its userInfo.
	 */
	public final static String kTSetFocused = "X.FocusedTSet";
	public final static String kElementClicked = "X.ElementClicked";
	public final static String kDocumentClosing = "X.DocClosing";

	public final static String kDocumentLoadedNotification = "X.DocLoaded";
	public final static String kDOMChangedNotification = "X.DomChanged";
	public final static String kFinishedLayoutNotification = "X.FinishedLayout";
	public final static String kStartedLayoutNotification = "X.StartedLayout";

 
 	public final static String kTranslationEnteredNotification = "X.TransEntered";
	public final static String kTranslationRemovedNotification = "X.TransRemoved";
	public final static String kTranslationChangedNotification = "X.TransChanged";
	public final static String kTranslationUpdatedNotification = "X.TransUpdated";
	public final static String kInlineElementsChangedNotification = "X.InlineChanged";
	public final static String kSelectTranslation = "X.SelectTrans";
	public final static String kRedrawDocumentRequest = "X.RedrawDoc";
	public final static String kSelectDocumentNotification = "X.SelectDoc";
	public final static String kStartHightlightingInlineElementNotification = "X.StartInlineHighlight";
	public final static String kFinishHighlightingInlineElementNotification = "X.FinishInlineHightlight";
	
	public final static String kNoteAddedNotification = "X.NoteAdded";
	public final static String kNoteRemovedNotification = "X.NoteRemoved";
	public final static String kNotePriorityChanged = "X.NotePriorityChanged";
	public final static String kNoteChangedNotification = "X.NoteChanged";
	public final static String kSelectionHasEnteredNoteNotification = "X.EnteredIntoNote";
	public final static String kSelectionHasLeftNoteNotification = "X.LeftNote";

	public final static String kWarningAddedNotification = "X.WarningAdded";
	public final static String kWarningRemovedNotification = "X.WarningRemoved";
	
	public final static String kShouldMoveToNextSectionNotification = "X.ShouldMoveOnToNextSection";
	public final static String kShouldMoveToPreviousSectionNotification = "X.ShouldPrevSectionMoveOnTo";
 	public final static String kTranslationStateChangedNotification = "X.TranslationStateChange";
	public final static String kDocumentWillSave = "X.DocWillSave";

 
  	/**
  	 * Keys into a notification's userInfo dictionary. For example, postDOMChanged stores under
  	 * kNewDOM and getNewDOMFromNotification reads kNewDOM.
  	 */
  	public final static String kTSet = "X.TSet";					// TSetXElement
	public final static String kXElement = "X.XElement";
	public final static String kElement = "X.Element";
	public final static String kFilter = "X.Filter";
	public final static String kDocument = "X.Document";
	public final static String kNSDocument = "X.NSDocument";
	public final static String kNewDOM = "X.NewDOM";
	public final static String kNoteElement = "X.NoteElement";
	public final static String kWarningElement = "X.WarningElement";
	public final static String kNewNotePriority = "X.NewNotePriority";
	public final static String kOriginalNotePriority = "X.OriginalNotePriority";
	public final static String kShowParentFlag = "X.ShowParentFlag";
	public final static String kOldValue = "X.OldValue";
	public final static String kNewValue = "X.NewValue";

	public final static String kBeginFindAndReplaceNotification = "FindAndReplaceBegin";
	public final static String kEndFindAndReplaceNotification = "FindAndReplaceEnd";

 
  	/**
  	 * Reads the TSetXElement stored under kTSet by postTSetNotification or
  	 * postTranslationStateChanged. Returns null without userInfo or without that entry, and the
  	 * cast throws ClassCastException if another type was stored.
  	 */
  	public static TSetXElement getTSetFromNotification(NSNotification notification)
		{
		TSetXElement inlineElement = null;
		NSDictionary dictionary = notification.userInfo();
		if( null != dictionary )
			{
			inlineElement = (TSetXElement) dictionary.objectForKey( XliffNotifications.kTSet );
			}
		return inlineElement;
		}	 

  	/**
  	 * Reads kXElement, which the note and warning helpers fill.
  	 */
  	public static XElement getXElementFromNotification(NSNotification notification)
		{
		XElement element = null;
		NSDictionary dictionary = notification.userInfo();
		if( null != dictionary )
			{
			element = (XElement) dictionary.objectForKey( XliffNotifications.kXElement );
			}
		return element;
		}	 


  	/**
  	 * Reads the replacement DOM that postDOMChanged stores under kNewDOM; the old DOM is that
  	 * notification's object.
  	 */
  	public static Document getNewDOMFromNotification(NSNotification notification)
		{
		Document newDOM = null;
		NSDictionary dictionary = notification.userInfo();
		if( null != dictionary )
			{
			newDOM = (Document) dictionary.objectForKey( XliffNotifications.kNewDOM );
			}
		return newDOM;
		}	 
	
	/**
	 * Reads kNoteElement, filled by postNoteNotification, postNotePriorityChanged and the note
	 * entered and left helpers.
	 */
	public static Element getNoteElementFromNotification(NSNotification notification)
		{
		Element element = null;
		NSDictionary dictionary = notification.userInfo();
		if( null != dictionary )
			{
			element = (Element) dictionary.objectForKey( XliffNotifications.kNoteElement );
			}
		return element;
		}	 
	
	/**
	 * Reads kElement, where the click, select, translation, TSet, note and warning posts put the
	 * DOM element.
	 */
	public static Element getElementFromNotification(NSNotification notification)
		{
		Element element = null;
		NSDictionary dictionary = notification.userInfo();
		if( null != dictionary )
			{
			element = (Element) dictionary.objectForKey( XliffNotifications.kElement );
			}
		return element;
		}	 

	/**
	 * Within this class only the three-argument postElementClickedNotification stores a filter, so
	 * for other click notifications this gives null.
	 */
	public static TreeWalker getFilterFromNotification(NSNotification notification)
		{
		return (TreeWalker) XliffNotifications.getValueForKeyInNotification( XliffNotifications.kFilter, notification );
		}
	
	/**
	 * Shared lookup behind the filter and old and new value getters. A missing dictionary and a
	 * missing key both give null, and it does no cast, so each caller casts to its own type.
	 */
	private static Object getValueForKeyInNotification(String key, NSNotification notification)
		{
		Object object = null;
		NSDictionary dictionary = notification.userInfo();
		if( null != dictionary )
			{
			object = dictionary.objectForKey( key );
			}
		return object;
		}	 

	/**
	 * The old and new values are the state strings that postTranslationStateChanged stores.
	 */
	public static String getOldValueFromNotification(NSNotification notification)
		{
		return (String) XliffNotifications.getValueForKeyInNotification( XliffNotifications.kOldValue, notification );
		}	 

	public static String getNewValueFromNotification(NSNotification notification)
		{
		return (String) XliffNotifications.getValueForKeyInNotification( XliffNotifications.kNewValue, notification );
		}	 

			
	/**
	 * The NSDocument itself is the object and no userInfo is sent.
	 */
	public static void postRedrawDocumentRequest(NSDocument document)
		{
		NSNotificationCenter.defaultCenter().postNotification( XliffNotifications.kRedrawDocumentRequest, document ); 
		}
		 
	public static void postSelectTranslationNotification(Element element)
		{
		// The element goes under kElement and its owner DOM document is the object.
		NSDictionary dict = new NSDictionary( element, XliffNotifications.kElement );
		NSNotification notification = new NSNotification( XliffNotifications.kSelectTranslation, element.getOwnerDocument(), dict ); 
		NSNotificationCenter.defaultCenter().postNotification( notification ); 
		}
			
	public static void postElementClickedNotification( Element element, boolean showParent )
		{
		// Boxes showParent as a Boolean under kShowParentFlag beside the element. The two arrays
		// pair by position, so value i goes with key i.
		NSDictionary dict = new NSDictionary(
			new Object[ ] { element, new Boolean( showParent ) },
			new Object[ ]{ XliffNotifications.kElement, XliffNotifications.kShowParentFlag } );
		NSNotification notification = new NSNotification( XliffNotifications.kElementClicked, element.getOwnerDocument(), dict ); 
		NSNotificationCenter.defaultCenter().postNotification( notification ); 
		}

	public static void postElementClickedNotification( Element element, boolean showParent, TreeWalker filter )
		{
		// Same layout as the two-argument form, plus the TreeWalker filter under kFilter.
		NSDictionary dict = new NSDictionary(
			new Object[ ] { element, new Boolean( showParent ), filter },
			new Object[ ]{ XliffNotifications.kElement, XliffNotifications.kShowParentFlag, XliffNotifications.kFilter } );
		NSNotification notification = new NSNotification( XliffNotifications.kElementClicked, element.getOwnerDocument(), dict ); 
		NSNotificationCenter.defaultCenter().postNotification( notification ); 
		}

	public static void postSimpleNotification( String name, Object sender )
		{
		// Sends no userInfo, so every getter returns null for notifications posted this way.
		NSNotification notification = new NSNotification( name, sender, null );
		NSNotificationCenter.defaultCenter().postNotification( notification ); 
		}

	public static void postFinishedLayout(Object sender)
		{
		// The sender is the notification object and there is no userInfo; postStartedLayout below
		// works the same way.
		NSNotification notification = new NSNotification( XliffNotifications.kFinishedLayoutNotification, sender );
		NSNotificationCenter.defaultCenter().postNotification( notification ); 
		}

	public static void postStartedLayout(Object sender)
		{
		NSNotification notification = new NSNotification( XliffNotifications.kStartedLayoutNotification, sender );
		NSNotificationCenter.defaultCenter().postNotification( notification ); 
		}

	/**
	 * The XLIFF DOM document is the object and no userInfo is sent.
	 */
	public static void postSelectDocument(Document xliffDoc)
		{ NSNotificationCenter.defaultCenter().postNotification( XliffNotifications.kSelectDocumentNotification, xliffDoc ); }
		 
	public static void postSimpleNotification( String name, Object sender, Object object, String key )
		{
		// Wraps one value under one key; the DOM-changed, translation entered or removed and note
		// selection helpers go through here.
		NSNotification notification = new NSNotification( name, sender, new NSDictionary( object, key ) );
		NSNotificationCenter.defaultCenter().postNotification( notification ); 
		}
	
	public static void postDocumentLoaded( NSWindowController controller, Document xml, NSDocument doc )
		{
		// The window controller is the object. The DOM goes under kDocument, read by
		// getDocumentFromNotification, and the NSDocument goes under kNSDocument.
		NSDictionary dict = new NSDictionary( new Object[ ]{ xml, doc }, new Object[ ] {XliffNotifications.kDocument, XliffNotifications.kNSDocument } );
		NSNotification notification = new NSNotification( XliffNotifications.kDocumentLoadedNotification, controller, dict ); 
		NSNotificationCenter.defaultCenter().postNotification( notification ); 
		}
				
	/**
	 * The previous DOM is the object and its replacement is stored under kNewDOM.
	 */
	public static void postDOMChanged( Document sender, Document newDOM )
		{ XliffNotifications.postSimpleNotification( XliffNotifications.kDOMChangedNotification, sender, newDOM, XliffNotifications.kNewDOM );}
					
	public static Document getDocumentFromNotification( NSNotification notification )
		{
		Document document = null;
		NSDictionary dictionary = notification.userInfo();
		if( null != dictionary )
			{ document = (Document) dictionary.objectForKey( XliffNotifications.kDocument ); }
		
		return document;
		}

	/**
	 * Removed and entered translations carry the element under kElement, with its owner document
	 * as the object.
	 */
	public static void postTranslationRemoved(Element element)
		{ XliffNotifications.postSimpleNotification( XliffNotifications.kTranslationRemovedNotification, element.getOwnerDocument(), element, XliffNotifications.kElement ); }

	public static void postTranslationEntered(Element element)
		{ XliffNotifications.postSimpleNotification( XliffNotifications.kTranslationEnteredNotification, element.getOwnerDocument(), element, XliffNotifications.kElement ); }

	public static void postTranslationChanged(TSetXElement tset)
		{ postTSetNotification( XliffNotifications.kTranslationChangedNotification, tset ); }

	public static void postTranslationUpdated(TSetXElement tset)
		{ postTSetNotification( XliffNotifications.kTranslationUpdatedNotification, tset ); }

	/**
	 * Stores the TSetXElement under kTSet and its DOM element under kElement, so observers can use
	 * either form. The object is the TSet's owner document. Translation changed, updated and
	 * inline-elements-changed all use this layout.
	 */
	public static void postTSetNotification(String notificationName, TSetXElement tset)
		{
		NSMutableDictionary dictionary = new NSMutableDictionary();
		dictionary.setObjectForKey( tset, XliffNotifications.kTSet );
		dictionary.setObjectForKey( tset.getDOMElement(), XliffNotifications.kElement );
		
		NSNotification notification = new NSNotification( notificationName, tset.getOwnerDocument(), dictionary );
		NSNotificationCenter.defaultCenter().postNotification( notification ); 
		}

	public static void postNoteAdded(XElement xelement, Element noteElement)
		{ postNoteNotification( XliffNotifications.kNoteAddedNotification, xelement, noteElement ); }
	
	public static void postNoteRemoved(XElement xelement, Element noteElement)
		{ postNoteNotification( XliffNotifications.kNoteRemovedNotification, xelement, noteElement ); }

	/**
	 * The priorities are boxed as Integer under kOriginalNotePriority and kNewNotePriority. Unlike
	 * the other note notifications, there is no XElement entry.
	 */
	public static void postNotePriorityChanged(Element noteElement, int originalPriority, int newPriority )
		{
		NSMutableDictionary dictionary = new NSMutableDictionary();
		dictionary.setObjectForKey( noteElement, XliffNotifications.kNoteElement );
		dictionary.setObjectForKey( new Integer( originalPriority ), XliffNotifications.kOriginalNotePriority );
		dictionary.setObjectForKey( new Integer( newPriority ), XliffNotifications.kNewNotePriority );
		
		NSNotification notification = new NSNotification( XliffNotifications.kNotePriorityChanged, noteElement.getOwnerDocument(), dictionary );
		NSNotificationCenter.defaultCenter().postNotification( notification ); 
		}	
	
	/**
	 * Leaving or entering a note puts the note under kNoteElement, not kElement.
	 */
	public static void postSelectionHasLeftNote(Element element)
		{ XliffNotifications.postSimpleNotification( XliffNotifications.kSelectionHasLeftNoteNotification, element.getOwnerDocument(), element, XliffNotifications.kNoteElement ); }

	public static void postSelectionHasEnteredNote(Element element)
		{ XliffNotifications.postSimpleNotification( XliffNotifications.kSelectionHasEnteredNoteNotification, element.getOwnerDocument(), element, XliffNotifications.kNoteElement ); }

	/**
	 * Carries the XElement under kXElement, its DOM element under kElement and the note under
	 * kNoteElement. The XElement's owner document is the object.
	 */
	public static void postNoteNotification(String notificationName, XElement xelement, Element noteElement)
		{
		NSMutableDictionary dictionary = new NSMutableDictionary();
		dictionary.setObjectForKey( xelement, XliffNotifications.kXElement );
		dictionary.setObjectForKey( xelement.getDOMElement(), XliffNotifications.kElement );
		dictionary.setObjectForKey( noteElement, XliffNotifications.kNoteElement );
		
		NSNotification notification = new NSNotification( notificationName, xelement.getOwnerDocument(), dictionary );
		NSNotificationCenter.defaultCenter().postNotification( notification ); 
		}

	public static void postWarningAddedNotification(XElement xelement, Element warningElement)
		{ postWarningNotification( XliffNotifications.kWarningAddedNotification, xelement, warningElement ); }
	
	public static void postWarningRemovedNotification(XElement xelement, Element warningElement)
		{ postWarningNotification( XliffNotifications.kWarningRemovedNotification, xelement, warningElement ); }

	/**
	 * Same layout as postNoteNotification, with the warning stored under kWarningElement.
	 */
	public static void postWarningNotification(String notificationName, XElement xelement, Element warningElement)
		{
		NSMutableDictionary dictionary = new NSMutableDictionary();
		dictionary.setObjectForKey( xelement, XliffNotifications.kXElement );
		dictionary.setObjectForKey( xelement.getDOMElement(), XliffNotifications.kElement );
		dictionary.setObjectForKey( warningElement, XliffNotifications.kWarningElement );
		
		NSNotification notification = new NSNotification( notificationName, xelement.getOwnerDocument(), dictionary );
		NSNotificationCenter.defaultCenter().postNotification( notification ); 
		}

	public static void postInlineElementsChanged(TSetXElement tset)
		{ postTSetNotification( XliffNotifications.kInlineElementsChangedNotification, tset ); }

	/**
	 * Here the inline element itself is the object and no userInfo is sent, so observers
	 * registered for a DOM Document object do not receive these notifications.
	 */
	public static void postStartHighlightingInline(Element inlineElement)
		{ XliffNotifications.postSimpleNotification( XliffNotifications.kStartHightlightingInlineElementNotification, inlineElement ); }

	public static void postFinishHighLightingInline(Element inlineElement)
		{ XliffNotifications.postSimpleNotification( XliffNotifications.kFinishHighlightingInlineElementNotification, inlineElement ); }


	/**
	 * The old and new state strings go under kOldValue and kNewValue, beside the TSet and its DOM
	 * element. They are read by getOldValueFromNotification and getNewValueFromNotification.
	 */
	public static void postTranslationStateChanged(
		TSetXElement elementWhoseStateHasChanged, String originalState, String newState)
		{
		NSDictionary dictionary = new NSDictionary(
			new Object[]{ originalState, newState, elementWhoseStateHasChanged, elementWhoseStateHasChanged.getDOMElement() },
			new Object[]{ XliffNotifications.kOldValue, XliffNotifications.kNewValue, XliffNotifications.kTSet, XliffNotifications.kElement }
			);
		NSNotification notification = new NSNotification(
			XliffNotifications.kTranslationStateChangedNotification, elementWhoseStateHasChanged.getOwnerDocument(), dictionary );
		NSNotificationCenter.defaultCenter().postNotification( notification );
		}
		
	/**
	 * The NSDocument being saved is the object and no userInfo is sent.
	 */
	public static void postDocumentWillSave(NSDocument document)
		{  XliffNotifications.postSimpleNotification( XliffNotifications.kDocumentWillSave, document );	 }
	}
