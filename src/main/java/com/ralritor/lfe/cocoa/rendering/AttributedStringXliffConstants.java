/*
 * Builds and holds the Cocoa text attributes used to render XLIFF content as attributed strings:
 * paragraph styles, attribute dictionaries for headers, notes, original and translated content,
 * and inline-tag styles coloured by nesting depth. Static rulers and strings are built when the
 * class loads. Everything else is built once, when sharedInstance first runs the constructor, and
 * fonts and colours are read from the preferences at that point. The constructor's steps must keep
 * their order, because later dictionaries embed rulers and fonts taken from earlier ones. The
 * per-level bold and italic getters hand out shared mutable dictionaries that are recoloured on
 * every call.
 */
package com.ralritor.lfe.cocoa.rendering;

import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSFont;
import com.apple.cocoa.application.NSFontManager;
import com.apple.cocoa.application.NSMutableParagraphStyle;
import com.apple.cocoa.application.NSParagraphStyle;
import com.apple.cocoa.application.NSTextTab;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableDictionary;
import com.ralritor.cocoa.prefs.MacUtilityPrefs;
import com.ralritor.lfe.cocoa.prefs.PrefsConstants;
import com.ralritor.lfe.prefs.UtilityPrefs;
import com.ralritor.loc.LocUtils;

import org.w3c.dom.Element;

public class AttributedStringXliffConstants {
	
	/**
	 * Lazily created singleton; it stays null until the first sharedInstance call.
	 */
	protected static AttributedStringXliffConstants mSharedInstance = null;
	
	/**
	 * Builds the instance on the first call and returns that same object afterwards, so preference
	 * values captured in the constructor stay fixed for its lifetime.
	 */
	public static AttributedStringXliffConstants sharedInstance () {
		if (null == mSharedInstance) {
			mSharedInstance = new AttributedStringXliffConstants();
		}
		
		return mSharedInstance;
	}

	
	
	// symbols for the note priorities, indexed by priority
	public String [] kNotePrioritySymbols = new String [] {
		 "\u24c4",
		  "\u2460",
		  "\u2461",
		  "\u2462",
		  "\u2463",
		  "\u2464",
		  "\u2465",
		  "\u2466",
		  "\u2467",
		  "\u2468",
		  "\u2469"
			};
	
	// paragraph Styles
	public NSParagraphStyle kDefaultHeaderRuler ;
    public NSParagraphStyle kDefaultRuler ;
	/**
	 * Static initialisers run in textual order, so these three rulers exist before
	 * kDefaultContentStyle wraps one of them. The kHeadIndent and kDefaultHeadIndentTabStop
	 * constants they read are compile-time constants, so they are usable even though they are
	 * declared further down.
	 */
	public static NSParagraphStyle kDefaultContentRuler = createDefaultContentRuler();
	public static NSParagraphStyle kLTRTranslationContentRuler = createLTRTranslationContentRuler();
	public static NSParagraphStyle kRTLTranslationContentRuler = createRTLTranslationContentRuler();
	/**
	 * Single-entry dictionary that maps the paragraph-style key to the shared content ruler.
	 */
	public static final NSDictionary kDefaultContentStyle = new NSDictionary (kDefaultContentRuler, "NSParagraphStyle");
	
	public static final String  kFirstLineHeadIndent = "Renderer.FirstHeadIndent";
	public static final String kHeadIndent = "Renderer.HeadIndent";
	/**
	 * Default head indent in points. It is also the first left tab stop in createDefaultRuler, so
	 * wrapped lines line up with that stop.
	 */
	public static final int kDefaultHeadIndentTabStop = 112;
	
	public NSDictionary kFileHeaderStyle ;
	public NSDictionary kGroupHeaderStyle ;

	
	public NSDictionary kStandardStyle ;
	public NSDictionary kkAltTransStyle ;
	public NSDictionary kNoteTitleStyle ;
	public NSDictionary kNoteContentStyle ;
	public NSDictionary kTranslationTitleStyle ;
	public NSDictionary kLTRTranslationContentStyle ;
	public NSDictionary kRTLTranslationContentStyle;
	public NSDictionary kAltTransStyle ;
	public NSDictionary kOriginalContentStyle ;
	
	public NSDictionary kHeadGapStyle ;

    	
	/**
	 * Resolved through LocUtils once, when the class loads, with the second argument as the
	 * translator's note.
	 */
	public final static String kUnknownValueString = LocUtils.locString ("N/A", "Must be short, used in place of something like [button] when the information wasn't specified in the xliff file (normally it will be)");
    public final static String kKeyString = LocUtils.locString ("Key=\"", "Indicates that the following item is a key ( from a key/value pair) inside a strings file");
    public final static String kUnknownAuthor = LocUtils.locString ("Note", "Used in the note title when the author name is unknown");
    
    
    
    public static final NSDictionary kUnderlineStyle = new NSDictionary(new Integer(1) , "NSUnderline");    
    /**
     * Instance field initialisers run before the constructor body, so the colour preferences here
     * are read before any of the constructor's steps.
     */
    public NSDictionary DeletedWordStyle = new NSDictionary(
    			new Object [] {new Integer (1), MacUtilityPrefs.sharedPrefs().getPref ("Editor.DeletedWord.colour", PrefsConstants.DELETED_WORD_COLOUR_DEFAULT_VALUE)},
    			new Object [] {"NSUnderline", "NSColor"});

    public NSDictionary AddedWordStyle = new NSDictionary(
			new Object [] {new Integer (1),MacUtilityPrefs.sharedPrefs().getPref ("Editor.AddedWord.colour", PrefsConstants.ADDED_WORD_COLOUR_DEFAULT_VALUE)},
			new Object [] {"NSUnderline","NSColor"});
    
    public NSDictionary XmlTagStyle = new NSDictionary (
			new Object [] { MacUtilityPrefs.sharedPrefs().getPref ("Editor.xmlSyntaxHighlight.colour", PrefsConstants.XML_HIGHLIGHTING_COLOUR_DEFAULT_VALUE)},
			new Object [] { "NSColor"});
				
		
			
			
	public AttributedStringXliffConstants ()
	{
		// The header and default rulers must come first, because createFileHeaderStyle,
		// createGroupHeaderStyle and kStandardStyle embed them.
		kDefaultHeaderRuler = createDefaultHeaderRuler();
	    kDefaultRuler = createDefaultRuler();
		kFileHeaderStyle = createFileHeaderStyle();
		kGroupHeaderStyle = createGroupHeaderStyle();
		// Values pair with keys by position: the colour goes under NSColor and the content ruler
		// under NSParagraphStyle.
		kAltTransStyle = new NSDictionary (
				new Object [] {NSColor.colorWithDeviceRGB(.2f, .2f, (0.75f - 0.15f), 0.8f),
						  			kDefaultContentRuler}, new Object [] {"NSColor", "NSParagraphStyle"});
		
		// Tags the run with the custom Xlf.Section attribute set to HeadGap, alongside a
		// translucent grey.
		kHeadGapStyle = new NSDictionary (
				new Object [] {
						"HeadGap",
						NSColor.colorWithDeviceRGB(.2f, .2f, .2f, 0.3f)},
				new Object [] { 
						"Xlf.Section",
						"NSColor"});
		
			kTranslationTitleStyle = new NSDictionary (
					NSColor.blackColor(), "NSColor");
		
			kkAltTransStyle = new NSDictionary (
					NSColor.colorWithDeviceRGB(.3529f, .2235f, .2588f, 0.8f), "NSColor");
		
		
			// Its NSFont entry later serves as the original-content font through
			// getOriginalContentFont, so this must be built before the original bold and italic
			// styles below.
			kStandardStyle = new NSDictionary (
					new Object [] {
							NSColor.grayColor(),
							MacUtilityPrefs.sharedPrefs().getPref("Editor.StandardFont", PrefsConstants.kEdStandardFontDefaultValue),
							"Standard",
							kDefaultRuler},
					new Object [] {
							"NSColor",
							"NSFont",
							"Xlf.Section",
							"NSParagraphStyle"});
			
			kNoteTitleStyle = new NSDictionary (
					new Object [] {
							NSColor.colorWithDeviceRGB(.3529f, .2235f, .2588f, 1.0f),
							"NoteTitle"},
					new Object [] {
							"NSColor",
							"Xlf.Section"});
							
			// Apart from colour, font and ruler, this sets the section to NoteContent and also
			// sets Xlf.Editable, as the translation content styles do.
			kNoteContentStyle = new NSDictionary (
					new Object [] {NSColor.colorWithDeviceRGB(.3529f, .2235f, .2588f, 1.0f),
							MacUtilityPrefs.sharedPrefs().getPref("Editor.NoteContentFont", PrefsConstants.kEdNoteContentFontDefaultValue),
							"NoteContent",
							kDefaultContentRuler,
							"Yep"},
					new Object [] {"NSColor", "NSFont", "Xlf.Section", "NSParagraphStyle", "Xlf.Editable",});
			
			kOriginalContentStyle = new NSDictionary (
					new Object [] {"OriginalContent", kDefaultContentRuler},
					new Object [] {"Xlf.Section", "NSParagraphStyle"});
			
		
			// getTranslationContentFont reads the font from this dictionary, so it must exist
			// before the translation bold and italic dictionaries below. The RTL variant differs
			// only in its ruler.
			kLTRTranslationContentStyle = new NSDictionary (
					new Object [] {
							MacUtilityPrefs.sharedPrefs().getPref("Editor.TranslationContentFont", PrefsConstants.kEdTransContentFontDefaultValue),
							"TransContent",
							kLTRTranslationContentRuler,
							"Yep",
							NSColor.blackColor(),
							MacUtilityPrefs.sharedPrefs().getPref("Editor.TranslationBackgroundColour", PrefsConstants.kEdTranslationBackgroundColourDefaultValue)
							},
					new Object [] {
							"NSFont",
							"Xlf.Section",
							"NSParagraphStyle",
							"Xlf.Editable",
							"NSColor",
							"NSBackgroundColor"});
			
			kRTLTranslationContentStyle = new NSDictionary (
					new Object [] {
							MacUtilityPrefs.sharedPrefs().getPref("Editor.TranslationContentFont", PrefsConstants.kEdTransContentFontDefaultValue),
							"TransContent",
							kRTLTranslationContentRuler,
							"Yep",
							NSColor.blackColor(),
							MacUtilityPrefs.sharedPrefs().getPref("Editor.TranslationBackgroundColour", PrefsConstants.kEdTranslationBackgroundColourDefaultValue)
							},
					new Object [] {
							"NSFont",
							"Xlf.Section",
							"NSParagraphStyle",
							"Xlf.Editable",
							"NSColor",
							"NSBackgroundColor"});

			// Each trait dictionary starts with only a font. Its colour is filled in later by the
			// matching getter for the requested nesting level.
			mTranslationContentItalicStyle = new NSMutableDictionary ();
			mTranslationContentItalicStyle.setObjectForKey(NSFontManager.sharedFontManager ().convertFontToHaveTrait(getTranslationContentFont(), NSFontManager.ItalicFontMask) ,"NSFont");
			
			mTranslationContentBoldStyle = new NSMutableDictionary ();
			mTranslationContentBoldStyle.setObjectForKey(NSFontManager.sharedFontManager ().convertFontToHaveTrait(getTranslationContentFont() ,NSFontManager.BoldFontMask), "NSFont");
			
			mOriginalContentItalicStyle = new NSMutableDictionary ();
			mOriginalContentItalicStyle.setObjectForKey(NSFontManager.sharedFontManager ().convertFontToHaveTrait(getOriginalContentFont(), NSFontManager.ItalicFontMask) ,"NSFont");
			
			mOriginalContentBoldStyle = new NSMutableDictionary ();
			mOriginalContentBoldStyle.setObjectForKey(NSFontManager.sharedFontManager ().convertFontToHaveTrait(getOriginalContentFont() ,NSFontManager.BoldFontMask), "NSFont");
			
					
					
			// The same colour as the first entry of mNestedLevelsColours, so unknown inline tags
			// and the bold and italic styles share one colour per depth.
			NSColor colour1 = PrefsConstants.kColorForFirstLevelInlineDefaultValue;
			// Underline style, underline colour and text colour per depth: the underline value
			// alternates 2, 1, 2, 1 across levels 1 to 4.
			mLevel1UnknownInlineTagStyle = new NSDictionary(
					new Object [] {new Integer (2), colour1, colour1},
					new Object [] {"NSUnderline", "NSUnderlineColor", "NSColor"});
			
			mLevel2UnknownInlineTagStyle = new NSDictionary(
					new Object [] {new Integer (1), NSColor.redColor(), NSColor.redColor()},
					new Object [] {"NSUnderline", "NSUnderlineColor", "NSColor"});
			
			mLevel3UnknownInlineTagStyle = new NSDictionary(
					new Object [] {new Integer (2), NSColor.blueColor(), NSColor.blueColor()},
					new Object [] {"NSUnderline", "NSUnderlineColor", "NSColor"});
			
			mLevel4PlusUnknownInlineTagStyle = new NSDictionary(
					new Object [] {new Integer (1), NSColor.orangeColor(), NSColor.orangeColor()},
					new Object [] {"NSUnderline", "NSUnderlineColor", "NSColor"});
			
			// Indexed by nesting minus one in getStyleForUnknownInlineTag; the fourth entry also
			// serves every deeper level.
			mStylesForUnknownInLineTag = new NSDictionary[] {mLevel1UnknownInlineTagStyle, mLevel2UnknownInlineTagStyle, mLevel3UnknownInlineTagStyle, mLevel4PlusUnknownInlineTagStyle};
			
	}
	
	/**
	 * Ruler for standard rows: a centred tab at 80, then nine left tabs every 28 points from 112,
	 * that is 112, 140 and so on up to 112 + 224 = 336.
	 */
	public NSParagraphStyle createDefaultRuler() {
		NSMutableParagraphStyle paragraphStyle = new NSMutableParagraphStyle ();
	    // tab stops: a centred one, then left ones every 28 points from the head indent
		float startPosition = kDefaultHeadIndentTabStop;
		NSArray tabArray = new NSArray(new Object [] {
	    		new NSTextTab (NSTextTab.CenterTabStopType, 80),
	    		new NSTextTab (NSTextTab.LeftTabStopType, startPosition),
			new NSTextTab (NSTextTab.LeftTabStopType, startPosition + 28),
			new NSTextTab (NSTextTab.LeftTabStopType, startPosition + 56),
			new NSTextTab (NSTextTab.LeftTabStopType, startPosition + 84),
			new NSTextTab (NSTextTab.LeftTabStopType, startPosition + 112),
			new NSTextTab (NSTextTab.LeftTabStopType, startPosition + 140),
			new NSTextTab (NSTextTab.LeftTabStopType, startPosition + 168),
			new NSTextTab (NSTextTab.LeftTabStopType, startPosition + 196),
			new NSTextTab (NSTextTab.LeftTabStopType, startPosition + 224)
		});

	    paragraphStyle.setTabStops(tabArray);
	    // The first line defaults to indent 0 and the wrapped lines to 112, so by default
	    // continuation lines align under the first left tab stop.
	    float f = UtilityPrefs.userPrefs().getPref(kFirstLineHeadIndent, 0);
	    paragraphStyle.setFirstLineHeadIndent(f);
	    
	    f = UtilityPrefs.userPrefs().getPref(kHeadIndent, kDefaultHeadIndentTabStop);
	    paragraphStyle.setHeadIndent(f);
	    
	    paragraphStyle.setLineBreakMode(NSParagraphStyle.LineBreakByWordWrapping);
	    paragraphStyle.setParagraphSpacingBefore(5.0f);
	    
	    return paragraphStyle;
	}
	
	/**
	 * Centred ruler that both the file header style and the group header style embed.
	 */
	public NSParagraphStyle createDefaultHeaderRuler () {
        NSMutableParagraphStyle paragraphStyle = new NSMutableParagraphStyle ();
        // paragrah style for header:
        paragraphStyle.setAlignment(NSParagraphStyle.CenterTextAlignment);
        return paragraphStyle;
	}

	
	/**
	 * Both indents come from the same preference, so every line of a content paragraph starts at
	 * the same offset, 112 by default.
	 */
	public static NSMutableParagraphStyle createDefaultContentRuler () {
		NSMutableParagraphStyle paragraphStyle = new NSMutableParagraphStyle ();
		float f = UtilityPrefs.userPrefs().getPref(kHeadIndent, kDefaultHeadIndentTabStop);
	    paragraphStyle.setHeadIndent(f);
	    paragraphStyle.setFirstLineHeadIndent(f);
	    paragraphStyle.setAlignment(NSParagraphStyle.LeftTextAlignment);
		paragraphStyle.setLineBreakMode(NSParagraphStyle.LineBreakByWordWrapping);
        return paragraphStyle;
	}
	
	public static NSMutableParagraphStyle createLTRTranslationContentRuler () {
		NSMutableParagraphStyle paragraphStyle = new NSMutableParagraphStyle ();
		float f = UtilityPrefs.userPrefs().getPref(kHeadIndent, kDefaultHeadIndentTabStop);
	    paragraphStyle.setHeadIndent(f);
	    paragraphStyle.setFirstLineHeadIndent(f);
	    paragraphStyle.setAlignment(NSParagraphStyle.LeftTextAlignment);
		paragraphStyle.setLineBreakMode(NSParagraphStyle.LineBreakByWordWrapping);
		return paragraphStyle;
	}

	/**
	 * Right-aligned, right-to-left ruler for translations in right-to-left languages. Unlike the
	 * LTR ruler, it sets no head indents.
	 */
	public static NSMutableParagraphStyle createRTLTranslationContentRuler () {
		NSMutableParagraphStyle paragraphStyle = new NSMutableParagraphStyle ();
		float f = UtilityPrefs.userPrefs().getPref(kHeadIndent, kDefaultHeadIndentTabStop);
	    paragraphStyle.setAlignment(NSParagraphStyle.RightTextAlignment);
        paragraphStyle.setBaseWritingDirection(NSParagraphStyle.RightToLeftWritingDirection);
		paragraphStyle.setLineBreakMode(NSParagraphStyle.LineBreakByWordWrapping);
		return paragraphStyle;
	}


	/**
	 * File headers use grey text, the file-header font preference, the centred header ruler and
	 * the section value Standard.
	 */
	public NSDictionary createFileHeaderStyle ( ) {
		return new NSDictionary (
				new Object [] {
						NSColor.grayColor(),
						MacUtilityPrefs.sharedPrefs().getPref("Editor.FileHeaderFont", PrefsConstants.kFileHeaderFontDefaultValue),
						"Standard",
						kDefaultHeaderRuler},
				new Object [] {
						"NSColor",
						"NSFont",
						"Xlf.Section",
						"NSParagraphStyle"});

	}

	/**
	 * Same shape as the file header style but black, with the group-header font and no Xlf.Section
	 * entry.
	 */
	public NSDictionary createGroupHeaderStyle () {
		return new NSDictionary (
				new Object [] {
						NSColor.blackColor(),
						MacUtilityPrefs.sharedPrefs().getPref("Editor.GroupHeaderFont", PrefsConstants.kGroupHeaderFontDefaultValue),
						kDefaultHeaderRuler},
				new Object [] {
						"NSColor",
						"NSFont",
						"NSParagraphStyle"});
	}
	
	/**
	 * Reads the font that the constructor stored in kStandardStyle, so it is usable only once that
	 * dictionary is built.
	 */
	public NSFont getOriginalContentFont ()
	{
		return (NSFont)kStandardStyle.valueForKey("NSFont");
	}


	private NSFont getTranslationContentFont() {
		return (NSFont)kLTRTranslationContentStyle.valueForKey ("NSFont");
	}
	
	
	/**
	 * Foreground colours for nesting depths 1 to 4, indexed by depth minus one in the bold and
	 * italic getters.
	 */
	protected NSColor [] mNestedLevelsColours = new NSColor [] {
			PrefsConstants.kColorForFirstLevelInlineDefaultValue,
			NSColor.redColor (), 
			NSColor.blueColor (),
			NSColor.orangeColor ()
	};

	// some different levels of depth styled using these:
	private NSDictionary mLevel1UnknownInlineTagStyle;
	private NSDictionary mLevel2UnknownInlineTagStyle;
	private NSDictionary mLevel3UnknownInlineTagStyle;
	private NSDictionary mLevel4PlusUnknownInlineTagStyle;
	private static NSDictionary [] mStylesForUnknownInLineTag;

	/**
	 * Depths 1 to 3 map to their own style: for example, nesting 2 gives index 1, red with a
	 * single underline. Nesting 0, negative values, and 4 or more all fall to the level-4-plus
	 * orange style. The element argument does not affect the result.
	 */
	public NSDictionary getStyleForUnknownInlineTag (Element el, int nesting)
    {
    	if (nesting > 0 && nesting < 4) {
    		return mStylesForUnknownInLineTag[nesting - 1];
    	} else {
    		return mLevel4PlusUnknownInlineTagStyle;
    	}
    }
	
	// dictionaries that are altered in place (with the foreground colour) for styles that
	// are flavoured by nesting depth
	private NSMutableDictionary mTranslationContentItalicStyle;
	private NSMutableDictionary mTranslationContentBoldStyle;
	private NSMutableDictionary mOriginalContentItalicStyle;
	private NSMutableDictionary mOriginalContentBoldStyle;
	
	
	/**
	 * Overwrites the colour of one shared dictionary and returns it, so each call recolours what
	 * earlier callers received; apply it before the next call. nestingLevel must be 1 to 4,
	 * otherwise the colour lookup throws an index exception.
	 */
	public NSDictionary getTranslationContentItalicStyle (int nestingLevel)
	{
		mTranslationContentItalicStyle.setObjectForKey(mNestedLevelsColours[nestingLevel - 1], "NSColor");
		return mTranslationContentItalicStyle;
    }
    
    /**
     * Same shared-dictionary rule as the italic getter: level 3 sets the colour to blue in place
     * and returns the same object every time.
     */
    public NSDictionary getTranslationContentBoldStyle (int nestingLevel)
	{
		mTranslationContentBoldStyle.setObjectForKey(mNestedLevelsColours[nestingLevel - 1], "NSColor");
		return mTranslationContentBoldStyle;
    }
    
    /**
     * Italic variant of the original-content font, recoloured in place for the given depth, which
     * must be 1 to 4.
     */
    public NSDictionary getOriginalContentItalicStyle (int nestingLevel)
	{
		mOriginalContentItalicStyle.setObjectForKey(mNestedLevelsColours[nestingLevel - 1], "NSColor");
		return mOriginalContentItalicStyle;
    }
    
    /**
     * Bold variant of the original-content font, recoloured in place. With a depth of 1 to 4, the
     * colour matches that of getStyleForUnknownInlineTag at the same depth.
     */
    public NSDictionary getOriginalContentBoldStyle (int nestingLevel)
	{
		mOriginalContentBoldStyle.setObjectForKey(mNestedLevelsColours[nestingLevel - 1], "NSColor");
		return mOriginalContentBoldStyle;
    }

}
