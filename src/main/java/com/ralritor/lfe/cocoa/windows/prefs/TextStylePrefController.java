/*
 * Edits the fonts and colours of six text sections, keeping them in two maps keyed by the tag that
 * each item of the section popup carries. initUI fills the maps from stored prefs and shows the
 * selected section. The popup, the font panel and the colour well then change only the maps, and
 * savePrefs writes every entry back and flushes. A new font arrives as a notification that
 * PreferenceWindowController.changeFont posts with the converted font under kNewFontKey, so
 * initNotifications must have run for font choices to land here. mDirtyFlag records whether a
 * document redraw is owed on the next save.
 */
package com.ralritor.lfe.cocoa.windows.prefs;

import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSColorWell;
import com.apple.cocoa.application.NSFont;
import com.apple.cocoa.application.NSFontManager;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.cocoa.prefs.MacUtilityPrefs;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.cocoa.prefs.PrefsConstants;

import java.io.IOException;
import java.util.HashMap;

public class TextStylePrefController extends PrefController {

	// Interface Vars
	public NSColorWell iTextColour;
	public NSTextField iTextStyleSample;
	public NSPopUpButton iTextSectionPopup;
	public NSButton iChooseFontButton;
	
	/**
	 * These are section tags and must match the tags of the items in iTextSectionPopup, since
	 * setTextSection and handleFontWasSelected use the selected item's tag as the map key.
	 * Sections 1 to 3 carry only a font; 4 to 6 carry a font and a colour.
	 */
	public static final int kGeneralTextSection = 1;
	public static final int kCommentTextSection = 2;
	public static final int kTranslationSection = 3;
	public static final int XML_HIGHLIGHTING_STYLE = 4;
	public static final int DIFF_ADDED_WORD = 5;
	public static final int DIFF_REMOVED_WORD = 6;

	/**
	 * Set by reset, colourChanged and handleFontWasSelected; savePrefs clears it and asks for one
	 * document redraw.
	 */
	boolean mDirtyFlag = false;
	
	/**
	 * Maps the section tag to an NSFont; loadFonts puts an entry for every tag from 1 to 6, while
	 * mColours only gets tags 4, 5 and 6.
	 */
	HashMap mFonts;
	HashMap mColours;
	
	/**
	 * Tag of the section last shown by setTextSection; colourChanged stores the new colour under
	 * it, so it is null until setTextSection first runs.
	 */
	protected Integer currentSection;
	
	/*-----------------------------------------------------------------------------------------------------------*/
	/*
		Actions / Notifications & Delegate Support
	*/
	/*-----------------------------------------------------------------------------------------------------------*/
	
	/** Register for Notifications from PrefsWindowController
	 *
	 */
	protected void initNotifications() {
		
		// Keeps the base class registrations before adding the font one.
		super.initNotifications();
		
		// The selector is looked up by name and parameter types, so handleFontWasSelected must
		// stay public with a single NSNotification parameter.
		NSSelector handler = new NSSelector("handleFontWasSelected", new Class[] {NSNotification.class});
		
		// A null object matches posts from any sender; changeFont in PreferenceWindowController
		// posts this name with itself as the sender.
		NSNotificationCenter.defaultCenter().addObserver(this,
														 handler,
														 PreferenceWindowController.kFontSelectedNotification,
														 null);
		
	} // initNotifications
	
	/*-----------------------------------------------------------------------------------------------------------*/
	/*
		Initialisation
	*/
	/*-----------------------------------------------------------------------------------------------------------*/
	
	/** Load Prefs and populate the UI
	 *
	 */
	public void initUI() {
		
		// The maps must exist before setTextSection reads them.
		loadFonts();
		
		setTextSection(null);		// update UI for the current popup selection
		
	} // initUI
	
	/*-----------------------------------------------------------------------------------------------------------*/

	/** Load All the fonts from Prefs
	 *
	 */
	protected void loadFonts() {
		
		// Fresh maps are made each time, so calling loadFonts again drops edits that were not
		// saved.
		mFonts = new HashMap();
		mColours = new HashMap();
		
		NSFont font;
		
		// Each key here must match the one savePrefs writes, or an edit would be saved where it is
		// never read back.
		font = getPref("Editor.StandardFont", PrefsConstants.kEdStandardFontDefaultValue);
		mFonts.put(new Integer(kGeneralTextSection), font);
		
		font = getPref("Editor.NoteContentFont", PrefsConstants.kEdNoteContentFontDefaultValue);
		mFonts.put(new Integer(kCommentTextSection), font);
		
		font = getPref("Editor.TranslationContentFont", PrefsConstants.kEdTransContentFontDefaultValue);
		mFonts.put(new Integer(kTranslationSection), font);
		
		font = getPref("Editor.XML_Highlighting.font", PrefsConstants.XML_HIGHLIGHTING_FONT_DEFAULT_VALUE);
		mFonts.put(new Integer(XML_HIGHLIGHTING_STYLE), font);
		
		// XML Colour
 		NSColor colour = getPref("Editor.xmlSyntaxHighlight.colour", PrefsConstants.XML_HIGHLIGHTING_COLOUR_DEFAULT_VALUE);
		mColours.put(new Integer(XML_HIGHLIGHTING_STYLE), colour);
		
		// Diff Added Word
		font = getPref("Editor.diff.wordAdded.font", PrefsConstants.DIFF_WORD_ADDED_FONT_DEFAULT_VALUE);
		mFonts.put(new Integer(DIFF_ADDED_WORD), font);

		// Added Word Colour
 		colour = getPref("Editor.AddedWord.colour", PrefsConstants.ADDED_WORD_COLOUR_DEFAULT_VALUE);
		mColours.put(new Integer(DIFF_ADDED_WORD), colour);
 		
		// Diff Removed Word
		font = getPref("Editor.diff.wordRemoved.font", PrefsConstants.DIFF_WORD_REMOVED_FONT_DEFAULT_VALUE);
		mFonts.put(new Integer(DIFF_REMOVED_WORD), font);

		// Deleted Word Colour
 		colour = getPref("Editor.DeletedWord.colour", PrefsConstants.DELETED_WORD_COLOUR_DEFAULT_VALUE);
		mColours.put(new Integer(DIFF_REMOVED_WORD), colour);
		
	} // loadFonts
	
	/*-----------------------------------------------------------------------------------------------------------*/
	/*
		User Methods
	*/
	/*-----------------------------------------------------------------------------------------------------------*/
	
	public void chooseFont(Object aSender) {
			
		// A choice in the panel reaches this pane only through the kFontSelectedNotification that
		// PreferenceWindowController.changeFont posts.
		NSFontManager.sharedFontManager().orderFrontFontPanel(this);
			
	} // chooseFont

	/*-----------------------------------------------------------------------------------------------------------*/
	public void setTextSection(Object aSender) {
		
		// Reads the tag, not the index, of the selected item; aSender is ignored, so callers pass
		// null to refresh the UI from the maps.
		int sectionNumber = iTextSectionPopup.selectedItem().tag();
		currentSection = new Integer(sectionNumber);
		
		// A new Integer equals the stored key by value, so the lookup works even though the
		// instances differ.
		NSFont textFont = (NSFont) mFonts.get(new Integer(sectionNumber));
		
		if (null == textFont) {
			
			// requested an unknown text section
			new Exception("Unknown Text Section requested : "+sectionNumber).printStackTrace();
			
	
		} else {
		
			// pointSize is a float, so a 12 point font shows as its display name followed by " -
			// 12.0".
			iTextStyleSample.setStringValue(""+textFont.displayName()+" - "+textFont.pointSize());
			
		} // if - else
			
		switch(sectionNumber) {
			
			// Unknown tags also land here, so after the stack trace above the font controls stay
			// visible and the colour well is hidden.
			default:
			case kGeneralTextSection:
			case kCommentTextSection:
			case kTranslationSection:
				hideColourWell();
				break;
				
			// These sections swap the font button and sample for the colour well, so only their
			// colour is edited here; their fonts are still loaded and saved.
			case XML_HIGHLIGHTING_STYLE:
			case DIFF_REMOVED_WORD:
			case DIFF_ADDED_WORD:
				showColourWell(currentSection);
				break;
			
		} // switch
			
	} // setTextSection


	private void hideColourWell() {
		
		iTextColour.setHidden(true);
		iChooseFontButton.setHidden(false);
		iTextStyleSample.setHidden(false);
		
	} // hideColourWell

	private void showColourWell(Integer aSection) {
		
		iTextColour.setHidden(false);
		iChooseFontButton.setHidden(true);
		iTextStyleSample.setHidden(true);
		
		// Shows the stored colour for the section; for tag 5 that is the colour loaded from
		// Editor.AddedWord.colour.
		iTextColour.setColor((NSColor) mColours.get(aSection));
		
	} // showColourWell

	
	
	/*-----------------------------------------------------------------------------------------------------------*/
	
	/** Loads given preference from system prefs
	 * @param aKey
	 * @param aDefaultValue
	 * @return
	 */
	public NSFont getPref(String aKey, NSFont aDefaultValue) {										
		
		// Both getPref overloads delegate to the shared MacUtilityPrefs store, and the overload is
		// chosen by the static type of the default.
		return(MacUtilityPrefs.sharedPrefs().getPref(aKey, aDefaultValue));
		
	} // getPref

	public NSColor getPref(String aKey, NSColor aDefaultValue) {										
		
		return(MacUtilityPrefs.sharedPrefs().getPref(aKey, aDefaultValue));
		
	} // getPref
	
	/** Saves a colour
	 * @param aKey
	 * @param aValue
	 */
	public void setPref(String aKey, NSColor aValue) {
		
		// Writes to the shared store; savePrefs flushes it after all the writes.
		MacUtilityPrefs.sharedPrefs().setPref(aKey, aValue);
		
	} // setPref
	
	/** Saves a font
	 * @param aKey
	 * @param aValue
	 */
	public void setPref(String aKey, NSFont aValue) {
		
		MacUtilityPrefs.sharedPrefs().setPref(aKey, aValue);
		
	} // setPref
	
	/** Saves all pane controlled prefs
	 *
	 */
	public void savePrefs() {
		
		// All six fonts and three colours are written whether or not any of them changed.
		setPref("Editor.StandardFont", (NSFont) mFonts.get(new Integer(kGeneralTextSection)));
		setPref("Editor.NoteContentFont", (NSFont) mFonts.get(new Integer(kCommentTextSection)));
		setPref("Editor.TranslationContentFont", (NSFont) mFonts.get(new Integer(kTranslationSection)));
		
		setPref("Editor.XML_Highlighting.font", (NSFont) mFonts.get(new Integer(XML_HIGHLIGHTING_STYLE)));
		NSColor col = (NSColor) mColours.get(new Integer(XML_HIGHLIGHTING_STYLE));
		System.out.println("XML : '"+col+"'");
		setPref("Editor.xmlSyntaxHighlight.colour", col);
		
		setPref("Editor.diff.wordAdded.font", (NSFont) mFonts.get(new Integer(DIFF_ADDED_WORD)));
		col = (NSColor) mColours.get(new Integer(DIFF_ADDED_WORD));
		setPref("Editor.AddedWord.colour", col);
		System.out.println("Added Word : '"+col+"'");
		
		
		setPref("Editor.diff.wordRemoved.font", (NSFont) mFonts.get(new Integer(DIFF_REMOVED_WORD)));
		col = (NSColor) mColours.get(new Integer(DIFF_REMOVED_WORD));
		setPref("Editor.DeletedWord.colour", col);
		System.out.println("Deleted Word : '"+col+"'");
		
		// Only a change made since the last save triggers the redraw, and the flag is cleared
		// first.
		if (mDirtyFlag) {
			
			mDirtyFlag = false;		// Redraw in a mo...
			XliffNotifications.postRedrawDocumentRequest(null);
			
		} // if
		
		
		try {
			
			// A failed flush is printed and not rethrown, so the caller carries on as if the save
			// worked.
			MacUtilityPrefs.sharedPrefs().flush();
			
		} catch (IOException e) {
			e.printStackTrace();
		} // try-catch
		
	} // savePrefs
	
	/** Shows the default fonts and colours; savePrefs stores them
	 *
	 */
	public void reset() {
		
		// Puts the defaults into the maps only; nothing is stored until savePrefs runs.
		mFonts.put(new Integer(kGeneralTextSection), PrefsConstants.kEdStandardFontDefaultValue);
		mFonts.put(new Integer(kCommentTextSection), PrefsConstants.kEdNoteContentFontDefaultValue);
		mFonts.put(new Integer(kTranslationSection), PrefsConstants.kEdTransContentFontDefaultValue);
		mFonts.put(new Integer(XML_HIGHLIGHTING_STYLE), PrefsConstants.XML_HIGHLIGHTING_FONT_DEFAULT_VALUE);
		mColours.put(new Integer(XML_HIGHLIGHTING_STYLE), PrefsConstants.XML_HIGHLIGHTING_COLOUR_DEFAULT_VALUE);
		mFonts.put(new Integer(DIFF_ADDED_WORD), PrefsConstants.DIFF_WORD_ADDED_FONT_DEFAULT_VALUE);
		mColours.put(new Integer(DIFF_ADDED_WORD), PrefsConstants.ADDED_WORD_COLOUR_DEFAULT_VALUE);
		mFonts.put(new Integer(DIFF_REMOVED_WORD), PrefsConstants.DIFF_WORD_REMOVED_FONT_DEFAULT_VALUE);
		mColours.put(new Integer(DIFF_REMOVED_WORD), PrefsConstants.DELETED_WORD_COLOUR_DEFAULT_VALUE);
		
		// Refreshes the sample and the colour well for the section now selected.
		setTextSection(null);
		
		mDirtyFlag = true;			// will need to redraw doc on save
		
	} // reset
	
	/*-----------------------------------------------------------------------------------------------------------*/
	
	public void colourChanged(Object aSender) {
		
		// Assumes the sender is the colour well; any other sender fails the cast.
		NSColor col = ((NSColorWell) aSender).color();
		mColours.put(currentSection, col);
		iTextColour.setColor(col);		// should already be the case, but hey, what the..
		
		mDirtyFlag = true;
		
	} // colourChanged
	
	
	/** Listener for NewFont Notification from PreferenceWindowController
	 * @param aNotification
	 */
	public void handleFontWasSelected(NSNotification aNotification) {
		
		
		// This key is the one PreferenceWindowController.changeFont uses for its dictionary.
		Object newFont = aNotification.userInfo().objectForKey(PreferenceWindowController.kNewFontKey);
		
		if (null != newFont) {
			
			// The font goes to the section selected now, which is the one shown; a null font still
			// refreshes the UI and marks the pane dirty.
			int sectionNumber = iTextSectionPopup.selectedItem().tag();
			
			mFonts.put(new Integer(sectionNumber), newFont);
			
		} // if
		
		setTextSection(null);		// Forces update appropriately
		
		mDirtyFlag = true;			// will need to redraw doc on save
		
		
	} // handleFontWasSelected
	
	
	
	/*-----------------------------------------------------------------------------------------------------------*/
	/*
		Support Methods
	*/
	/*-----------------------------------------------------------------------------------------------------------*/
	
	/** The ID for this pref pane
	 * @return
	 */
	public String identifier() {
		
		// tabViewDidSelectTabViewItem finds the pane by the selected tab's identifier, so the tab
		// item for this pane must carry "editor".
		return("editor");
		
	} // identifier

	/*-----------------------------------------------------------------------------------------------------------*/
	
	public int getPreferredHeight() {
		// Window height in points; the top edge is kept, so a window 340 high at y 400 becomes 385
		// high at y 355.
		return(385);
	} // getPreferredHeight

	/*-----------------------------------------------------------------------------------------------------------*/

} // class TextStylePrefController
