package com.ralritor.lfe.cocoa.prefs;

import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSFont;
import com.apple.cocoa.application.NSFontManager;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.foundation.NSArray;
import com.ralritor.cocoa.prefs.MacUtilityPrefs;
import com.ralritor.loc.LocUtils;

/**
 * Preference keys paired with their default values. The font defaults are not final, because
 * initFonts may replace them during class initialisation. The colour, image and font defaults are
 * created when the class loads, so Cocoa must be usable by then.
 */
public class PrefsConstants
{
        /**
   * The preference key which stores the path to an external tool
   * to view (not edit) XML documents.
   *
   */
  public static final String kXMLViewerApp = "XMLViewerApp";
  
  /**
   * TextEdit provides a fallback during any attempts to view XML.
   */
  public static final String kXMLViewerAppDefault = "TextEdit";
    
  /**
   * The preference key which stores the value designating if
   * the text view style behaviour is alternating row colours.
   * Ensure that the value for this key, if present, is a
   * Boolean object
   *
   * @see #kEdShouldAlternateRowColoursDefaultValue
   */
  public static final String kEdShouldAlternateRowColours =
      "Editor.ShouldAlternateRowColours";
  
  /**
   * By default the text view shows alternating row colours.
   *
   * @see #kEdShouldAlternateRowColours
   */
  public static final boolean kEdShouldAlternateRowColoursDefaultValue = true;

  /**
   * This is the prefs key we expect to store a String value in.
   */
  public static final String kSpecialCharacters =
		  "General.SpecialCharacters";
  /**
   * This is the default value for the special characters string. Adjust it to
   * your liking.
   */
  public static final String kSpecialCharactersDefaultValue =
	  "@%^&*()_+#\u00A7\u00B6";

  /**
   * The preference key which stores the Background Color
   * for the text view
   *
   * @see #kEdBackgroundColourDefaultValue
   */
  public static final String kEdBackgroundColour = "Editor.BackgroundColour";

  /**
   * That is, the default colour for the background of the text view
   *
   * @see #kEdBackgroundColour
   */
  public static final NSColor kEdBackgroundColourDefaultValue =
      NSColor.colorWithCalibratedRGB(1F, 0.9333F, 0.8313F, 1F);


  /**
   * Key for the translation background colour. Its default (1, 0.945, 0.88) is slightly lighter in
   * green and blue than the editor background default (1, 0.9333, 0.8313).
   */
  public static final String kEdTranslationBackgroundColour =
      "Editor.TranslationBackgroundColour";

  /**
   * The default background colour for translations
   *
   * @see #kEdTranslationBackgroundColour
   */
  public static final NSColor kEdTranslationBackgroundColourDefaultValue =
      NSColor.colorWithCalibratedRGB(1F, 0.945F, 0.88F, 1F);
    
  /**
   * The key where we store the row group count.
   */
  public static final String kRunCount = "General.RowGroupCount";

  /**
   * The default value for kRunCount.
   */
  public static final int kRunCountDefaultValue = 0;

  /**
   * The key we use to store the list of Right to Left languages. The content
   * of this key should be an NSArray of NSString objects - each of which
   * specifies a language code.
   *
   * @see #RTL_LOCALE_LIST_DEFAULTS
   */
  public static final String RTL_LOCALE_LIST = "Editor.RTL.locales";
  
  /**
   * The default value for the Editor's RTL languages.
   *
   * @see #RTL_LOCALE_LIST
   */
  public static final NSArray RTL_LOCALE_LIST_DEFAULTS =
	  new NSArray(new Object[] { "he", "he_IL", "heb", "yi", "yid", "ar", "ara" });

  /**
   * Key used to store the String which describes a FontManager font.
   *
   * @see #kEdStandardFontDefaultValue
   */
  public static final String kEdStandardFont = "Editor.StandardFont";

  /**
   * The default standard editor font, Helvetica 12pt.
   *
   * @see #kEdStandardFont
   */
  public static NSFont kEdStandardFontDefaultValue =
      NSFont.fontWithNameAndSize("Helvetica", 12F);

  /**
   * The font used for 'group' headers
   *
   * @see #kGroupHeaderFontDefaultValue
   * @see #kFileHeaderFont
   */
  public static final String kGroupHeaderFont = "Editor.GroupHeaderFont";

  /**
   * 'Group' header font. By default, the header shown above a blob of
   * text, labeling each item.
   */
  public static NSFont kGroupHeaderFontDefaultValue =
      NSFont.fontWithNameAndSize("Helvetica-Bold", 12F);

  /**
   * The font used for 'file' headers
   *
   * @see #kFileHeaderFontDefaultValue
   * @see #kGroupHeaderFont
   */
  public static final String kFileHeaderFont = "Editor.FileHeaderFont";

  /**
   * 'File' header font. By default, the header shown above a blob of
   * text, identifying the source file.
   */
  public static NSFont kFileHeaderFontDefaultValue =
      NSFont.fontWithNameAndSize("Monaco", 11F);

  /**
   * Key used to store the String which describes a FontManager font.
   *
   * @see #kEdOriginalContentFontDefaultValue
   */
  public static final String kEdOriginalContentFont =
	  "Editor.OriginalContentFont";

  /**
   * The default font for original content, Helvetica 12pt.
   *
   * @see #kEdOriginalContentFont
   * @see #kEdTransContentFontDefaultValue
   */
  public static NSFont kEdOriginalContentFontDefaultValue =
      NSFont.fontWithNameAndSize("Helvetica", 12F);

  /**
   * Key used to store the String which describes a FontManager font.
   *
   * @see #kEdTransContentFontDefaultValue
   */
  public static final String kEdTransContentFont =
	  "Editor.TranslationContentFont";

  /**
   * The default font for translated content, Helvetica 12pt.
   *
   * @see #kEdTransContentFont
   * @see #kEdOriginalContentFontDefaultValue
   */
  public static NSFont kEdTransContentFontDefaultValue =
      NSFont.fontWithNameAndSize("Helvetica", 12F);

  /**
   * The Note Content Font.
   *
   * @see #kEdNoteContentFontDefaultValue
   */
  public static final String kEdNoteContentFont =
	  "Editor.NoteContentFont";

  /**
   * This is the default font for the Note Content.
   *
   * @see #kEdNoteContentFont
   */
  public static NSFont kEdNoteContentFontDefaultValue =
      NSFont.fontWithNameAndSize("Times-Italic", 12F);

  /**
   * Deleted and added words both default to NSColor.blueColor(), so the two share a colour until
   * the user changes one.
   */
  public static final String DELETED_WORD_COLOUR =
	  "Editor.DeletedWord.colour";
  public static final NSColor DELETED_WORD_COLOUR_DEFAULT_VALUE =
	  NSColor.blueColor();

  public static final String ADDED_WORD_COLOUR = "Editor.AddedWord.colour";
  public static final NSColor ADDED_WORD_COLOUR_DEFAULT_VALUE =
	  NSColor.blueColor();
  
  public static final String XML_HIGHLIGHTING_COLOUR =
          "Editor.xmlSyntaxHighlight.colour";
  
  /**
   * Calibrated RGB of about 30%, 70% and 76% for red, green and blue, fully opaque.
   */
  public static final NSColor XML_HIGHLIGHTING_COLOUR_DEFAULT_VALUE =
          NSColor.colorWithCalibratedRGB(0.298F, 0.7F, 0.759F, 1.000F);

  /**
   * The key where we store the first of the five user notes.
   */
  public static final String kUserNoteOne = "UserNoteOne";
  /**
   * Provides the default value for kUserNoteOne
   */
  public static final String kUserNoteOneDefaultValue =
	  LocUtils.locString("Re-visit this item",
						 "The default text for one of the User notes");
  /**
   * The key where we store user note two
   */
  public static final String kUserNoteTwo = "UserNoteTwo";
  /**
   * The deault value for user note two
   */
  public static final String kUserNoteTwoDefaultValue =
	  LocUtils.locString("Check this information with client",
						 "The default text for one of the User notes");
  /**
   * The key where we store user note three
   */
  public static final String kUserNoteThree = "UserNoteThree";
  /**
   * The default value for user note three
   */
  public static final String kUserNoteThreeDefaultValue =
	  LocUtils.locString("Re-check spelling",
						 "The default text for one of the User notes");
  /**
   * The key where we store user note four
   */
  public static final String kUserNoteFour = "UserNoteFour";
  /**
   * The default value for user note four
   */
  public static final String kUserNoteFourDefaultValue =
	  LocUtils.locString("Start from here",
						 "The default text for one of the User notes");
  
  /**
   * The key where we store user note number five
   */
  public static final String kUserNoteFive = "UserNoteFive";
  /**
   * The default value for user note five
   */
  public static final String kUserNoteFiveDefaultValue =
	  LocUtils.locString("Has been verified by client",
						 "The default text for one of the User notes");

  /**
   * The key which stores the target locale code
   *
   * @see #kTargetLocaleDefaultValue
   */
  public static final String kTargetLocale = "General.DefaultTargetLocale";

  /**
   * In the absence of a stored target locale value, we need something that is
   * good enough to proceed with.
   *
   * @see #kTargetLocale
   */
  public static final String kTargetLocaleDefaultValue = "fr";

  /**
   * The key which stores the source locale code
   *
   * @see #kSourceLocaleDefaultValue
   */
  public static final String kSourceLocale = "General.DefaultSourceLocale";

  /**
   * In the absence of a stored source locale value, we need something that is
   * good enough to proceed with.
   *
   * @see #kSourceLocale
   */
  public static final String kSourceLocaleDefaultValue = "en";

  /**
   * Specifies if we should automatically apply the chosen locales to new
   * documents.
   *
   * @see #kAutoUseDefaultLocalesDefaultValue
   */
  public static final String kAutoUseDefaultLocales =
      "General.AutoUseDefaultLocales";
  
  /**
   * By default, the chosen locales are not applied automatically
   *
   * @see #kAutoUseDefaultLocales
   */
  public static final boolean kAutoUseDefaultLocalesDefaultValue = false;

  /**
   * We may want to, or not want to, automatically set the status of 'trans-units'
   * that we change.
   *
   * @see #kAutoSetTranslationStatusDefaultValue
   */
  public static final String kAutoSetTranslationStatus =
      "Editor.ShouldAutoSetTranslationStatus";
  
  /**
   * We will by default automatically update the translation status to reflect
   * changes made to newly changed content of 'trans-unit' tags.
   *
   * @see #kAutoSetTranslationStatus
   */
  public static final boolean kAutoSetTranslationStatusDefaultValue = true;

  /**
   * Allow the editor to update the status of an XLIFF 'trans-unit' to a
   * user-defined value
   *
   * @see #kAutoTranslationStatusDefaultValue
   */
  public static final String kAutoTranslationStatusDefault =
      "Editor.AutoTranslationStatusDefault";
  
  /**
   * By default, use the 'state' attribute value of 'translated'
   *
   * @see #kAutoTranslationStatusDefault
   */
  public static final String kAutoTranslationStatusDefaultValue =
      "translated";

  /**
   * The Label we use for this particular preference
   */
  public static final String kAutoSavePeriod =
      "AutoSave.PeriodInSeconds";
  /**
   * Measured in seconds, as the key says: 60 means one autosave per minute.
   */
  public static final int kAutoSavePeriodDefaultValue = 60;

  /**
   * The preference key used to store the state of the AvailableStyles Window.
   *
   * @see #kAutoShowAvailableStylesWindowDefaultValue
   */
  public static final String kAutoShowAvailableStylesWindow =
      "Windows.AutoShowAvailableStylesWindow";
  
  /**
   * Don't (by default) automatically show the Available Styles Window
   *
   * @see #kAutoShowAvailableStylesWindow
   */
  public static final boolean kAutoShowAvailableStylesWindowDefaultValue =
      false;


  /**
   * The label we use for this particular preference
   */
  public static final String kAutoSaveEnabled = "AutoSave.Enabled";
  /**
   * Autosave is enabled by default; the interval comes from kAutoSavePeriod.
   */
  public static final boolean kAutoSaveEnabledDefaultValue = true;

  /**
   * The preference key which stores whether continuous spell checking shall be
   * enabled.
   *
   * @see #kContinuousSpellCheckingDefaultValue
   */
  public static final String kContinuousSpellChecking =
      "Editor.ContinuousSpellChecking";
  
  /**
   * By default, continuous spell checking is enabled.
   *
   * @see #kContinuousSpellChecking
   */
  public static final boolean kContinuousSpellCheckingDefaultValue = true;

  /**
   * The Label we use for this particular preference
   */
  public static final String kShouldAutoOpenDrawer =
      "General.AutoOpenDrawerOnLoading";
  /**
   * Defaults to YES
   */
  public static final boolean kShouldAutoOpenDrawerDefaultValue = true;
  /**
   * The Label we use for this particular preference
   */
  public static final String kMostRecentDictionary =
      "General.LastDictionaryPath";
  public static final String kMostRecentDictionaryDefaultValue = "";

  /**
   * The key used to store the value of the default TMX format
   */
  public static final String kDefaultTMXDataType =
      "General.defaultTMXDataType";
  
  /**
   * The default TMX data type
   */
  public static final String kDefaultTMXDataTypeDefaultValue =
      "macres";

  /**
   * The key which stores the 'has-been-run-before' value
   */
  public static final String kFirstRun =
      "General.FirstTimeFlag";
  
  /**
   * By default, this is the first run.
   */
  public static final boolean kFirstRunDefaultValue = true;
  /**
   * The key for the registered user name
   */
  public static final String kRegisteredUser =
      "Registration.User";
  /**
   * The key for the registered company name
   */
  public static final String kRegisteredCompany =
      "Registration.Company";
  
  /**
   * The default value for the license's User field
   */
  public static final String kRegisteredUserDefaultValue = "";
  /**
   * The default value for the license's Company field
   */
  public static final String kRegisteredCompanyDefaultValue = "";    

  /**
   * This is The Label we use for this particular preference
   */
  public static final String kColorForFirstLevelInline =
      "Editor.ColorForFirstLevelInline";
  
  /**
   * Sensible Default
   */
  public static final NSColor kColorForFirstLevelInlineDefaultValue =
      NSColor.colorWithCalibratedRGB(1F, 0.5F, 0.5F, 1F);
  /**
   * This is The Key we use for this particular preference
   */
  public static final String kUserName = "User.UserName";
  
  /**
   * Sensible Default
   */
  public static final String kUserNameDefaultValue = "*Set User Name in Prefs*";
  /**
   * This is The Key we use for this particular preference
   */
  public static final String kUserEmailAddress = "User.EmailAddress";
  /**
   * Sensible Default
   */
  public static final String kUserEmailAddressDefaultValue = "*Set Email address in Preferences*";
  /**
   * This is The Key we use for this particular preference
   */
  public static final String kUserTelephoneNumber = "User.TelephoneNumber";
  
  /**
   * Sensible Default is Blank
   */
  public static final String kUserTelephoneNumberDefaultValue = "";
  /**
   * This is The Label we use for this particular preference
   */
  public static final String kUserCompanyName = "User.CompanyName";
  
  /**
   * Sensible Default is Blank
   */
  public static final String kUserCompanyNameDefaultValue = "";
  /**
   * This is The Label we use for this particular preference
   */
  public static final String kUserPhoto = "User.Photo";
  
  /**
   * Sensible Default is the application icon
   */
  public static final NSImage kUserPhotoDefaultValue =
      NSImage.imageNamed("NSApplicationIcon");
  /**
   * Key recording whether the user has accepted the licence. The default below assumes they have
   * not.
   */
  public static final String kUserAgreedToLicense =
      "User.AgreedToLicense";
  /**
   * We cannot assume the user has agreed to the licence.
   */
  public static final boolean kUserAgreedToLicenseDefaultValue = false;
  /**
   * This is the autosave name for the content view frame.
   */
  public static final String kXliffViewAutosaveName = "Window.XliffViewFrame";

  /**
   * The preference key which stores whether the XLIFF view is shown
   * automatically.
   */
  public static final String kXliffViewAutoShow = "Window.XliffViewAutoShow";
        
  /**
   * The default value for kXliffViewAutoShow.
   */
  public static final boolean kXliffViewAutoShowDefaultValue = false;

  /**
   * Flag set once the default fonts have been initialised.
   */
  public static final boolean kDefaultFontsAreInited = initFonts();

  /**
   * Allow the user to choose at what degree of transparency they would like
   * their highlight colour
   */
  public static final String kInlineHighlightColour =
      "Editor.InlineElementsHighLightColour";
  
  /**
   * White at 80% opacity
   */
  public static final NSColor kInlineHighlightColourDefaultValue =
      NSColor.colorWithCalibratedRGB(1F, 1F, 1F, 0.8F);
  
  /**
   * The key where we store the pripority we give note types generated by some
   * of the code.
   */
  public static final String kContextNotePriority = "General.defaultContextNotePriority";
  
  /**
   * The default value for kContextNotePriority
   */
  public static final int kContextNotePriorityDefaultValue = 10;

  /**
   * Key for whether a warning is shown when a strings file is loaded. The warning is shown by
   * default.
   */
  public static final String kShowStringsFileImportWarning =
      "General.showWarningWhenLoadingStringsFile";
  public static final boolean kShowStringsFileImportWarningDefaultValue = true;

  /**
   * The preference to store the last locale used by the 'Change Locale' menu
   * item
   *
   * @see #kChangeLocaleLastLocaleDefaultValue
   */
  public static final String kChangeLocaleLastLocale =
	  "General.ChangeLocale.LastLocale";
  
  /**
   * The fully generic default to use on initialization.
   *
   * @see #kChangeLocaleLastLocale
   */
  public static final String kChangeLocaleLastLocaleDefaultValue = "fr";

  /**
   * The preference to store the last operation used by the 'Change Locale'
   * menu item
   *
   * @see #kChangeLocaleLastOperationDefaultValue
   */
  public static final String kChangeLocaleLastOperation =
	  "General.ChangeLocale.LastOperation";
  
  /**
   * The default operation to use on initialization.
   *
   * @see #kChangeLocaleLastOperation
   */
  public static final int kChangeLocaleLastOperationDefaultValue = 1;

  

  /**
   * Key for the full path to the msgfmt executable. The default is an absolute path, so it only
   * works where the tool is installed at that location.
   */
  public static final String kMsgfmtLocation = "Gettext.msgfmt.location";
  public static final String kMsgfmtLocationDefaultValue =
	  "/sw/bin/msgfmt";

  /**
   * Key for the command-line template that builds a compendium. The default names its executable
   * by absolute path and keeps COMPENDIA and POFILES as upper-case words within the template.
   */
  public static final String kCreateCompendiaCommand =
	  "Gettext.createCompendia.template";
  public static final String kCreateCompendiaCommandDefaultValue =
	  "/usr/local/bin/msgcat -o COMPENDIA POFILES";

  /**
   * Key for the command-line template that applies a compendium. The default again names its tool
   * by absolute path.
   */
  public static final String kApplyCompendiaCommand =
	  "Gettext.Apply.Compendia.template";
  public static final String kApplyCompendiaCommandDefaultValue =
	  "/sw/bin/msgmerge -C COMPENDIA -o OUTPUTPOFILE /dev/null POFILE";

  /**
   * Store information about where Apple Glot is installed.
   */
  public static final String kAppleGlotLocation =
		  "AppleGlot.Location";
  /**
   * By default, no Apple Glot location is set.
   */
  public static final String kAppleGlotLocationDefaultValue =
		  "";

  /**
   * The key we use to enable/disable viewing the resource type and name
   * in the content view.
   */
  public static final String kViewResTypeAndName =
	  "Editor.View.ResTypeAndName";

  /**
   * Resource type and name are hidden in the content view by default.
   */
  public static final boolean kViewResTypeAndNameDefaultValue = false;

  /**
   * Key used to store the default host script folder - path to where
   * LFE will look for scripts.
   */
  public static final String kDefaultScriptPath =
	  "Script.Paths";

  /**
   * The leading '~' is not expanded by java.io.File, so code that opens this path as a file has to
   * expand it first.
   */
  public static final String kDefaultScriptPathDefaultValue =
	  "~/Application Support/LFE";

  /**
   * Whether scripted smart folders are used
   */
  public static final String kUseScriptedSmartFolders =
        "UseScriptedSmartFolders";
  /**
   * Default value choice.
   * @see #kUseScriptedSmartFolders
   */
  public static final boolean kUseScriptedSmartFoldersDefaultValue = false;

  /**
   * Tells us when to enable and disable XML highlighting
   */
  public static final String HIGHLIGHT_XML_TAGS =
          "Editor.Enable_XML_Highlighting";
  
  /**
   * Default value for highlighting XML tags.
   */
  public static final boolean HIGHLIGHT_XML_TAGS_DEFAULT_VALUE = true;

  public static final String XML_HIGHLIGHTING_FONT =
          "Editor.XML_Highlighting.font";

  /**
   * Read once, at class load, from the user's stored original-content font, with
   * kEdOriginalContentFontDefaultValue passed as the fallback. A later change to that preference
   * does not update this constant. The diff word fonts below are built the same way.
   */
  public static final NSFont XML_HIGHLIGHTING_FONT_DEFAULT_VALUE =
          MacUtilityPrefs.sharedPrefs().getPref(kEdOriginalContentFont,
          kEdOriginalContentFontDefaultValue);


          /**
           * The font used to show an 'added' word in the diff results
           */
          public static final String DIFF_WORD_ADDED_FONT =
                  "Editor.diff.wordAdded.font";
          
          /**
           * The default font for an 'added' word in the diff results,
           * taken from the original content font
           */
          public static final NSFont DIFF_WORD_ADDED_FONT_DEFAULT_VALUE =
                  MacUtilityPrefs.sharedPrefs().getPref(kEdOriginalContentFont,
                  kEdOriginalContentFontDefaultValue);


          public static final String DIFF_WORD_REMOVED_FONT =
                  "Editor.diff.wordRemoved.font";
          
          /**
           * The default font for a 'removed' word in the diff results,
           * taken from the original content font
           */
          public static final NSFont DIFF_WORD_REMOVED_FONT_DEFAULT_VALUE =
                  MacUtilityPrefs.sharedPrefs().getPref(kEdOriginalContentFont,
                  kEdOriginalContentFontDefaultValue);
          
          /**
           * Po file prefs key - do we strip the Open Office escape sequences.
           */
          public static final String SHOULD_STRIP_OOO_ESCAPES =
                "PO.stripOpenOfficeEscapes";
  
          /**
           * By default, the Open Office escape sequences are not stripped.
           */
          public static final boolean SHOULD_STRIP_OOO_ESCAPES_DEFAULT_VALUE = false;

  /**
   * Replaces any default font that could not be created by name with a
   * user font of a similar size.
   */
  public static boolean initFonts() {
	// Runs once, from the initializer of kDefaultFontsAreInited. Java sets static fields in
	// textual order, so the font defaults declared above are already assigned here, while fields
	// declared after that call are not yet. NSFont.fontWithNameAndSize returns null when the named
	// font is not installed, and each check below catches that case.
	if (null == kEdStandardFontDefaultValue) {
	  System.out.println("Standard Editor Font not found");
	  kEdStandardFontDefaultValue =
		  NSFont.userFontOfSize(12F);
	}

	if (null == kGroupHeaderFontDefaultValue) {
	  System.out.println("Group Header Font not found");
		kGroupHeaderFontDefaultValue =
			NSFont.userFontOfSize(12F);
	}

	if (null == kFileHeaderFontDefaultValue) {
	  System.out.println("File Header Font not found");
		// Monaco is a fixed-pitch font, so its fallback is the user's fixed-pitch font at the same
		// 11pt.
		kFileHeaderFontDefaultValue =
			NSFont.userFixedPitchFontOfSize(11F);
	}

	if (null == kEdTransContentFontDefaultValue) {
	  System.out.println("Translation Font not found");
		kEdTransContentFontDefaultValue =
			NSFont.userFontOfSize(12F);
	}

	if (null == kEdNoteContentFontDefaultValue) {
	  System.out.println("Note Content Font not found");
	  // The same name is tried again before falling back to the user font.
	  NSFont font =
	      NSFont.fontWithNameAndSize("Times-Italic", 12F);

	  if (null == font) {
		font =
			NSFont.userFontOfSize(12F);

		// The fallback is made italic to match Times-Italic. If the user font has no italic face,
		// convertFontToHaveTrait returns it unchanged.
		font = NSFontManager.sharedFontManager().convertFontToHaveTrait(font, NSFontManager.ItalicFontMask);
	  }

	  kEdNoteContentFontDefaultValue = font;
	}
	
	// Always true; kDefaultFontsAreInited only records that the checks ran.
	return true;
  }
}
