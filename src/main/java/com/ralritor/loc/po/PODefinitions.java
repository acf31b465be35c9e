/*
 * Shared constants for reading gettext PO files, mapping them to XLIFF and writing them back. They
 * cover the data type and file extension names, author labels for the kinds of '#' comment, and
 * the character after '#' that picks each kind. They also cover note priorities, XLIFF context
 * group names and context types, and regexes for msgfmt error lines, msgctxt lines, keyword lines
 * and nplurals. POEntry.getCommentType pairs the comment characters with these author labels, and
 * PODocument reads the plural count through PLURAL__HEADER_ATTRIBUTE and PO_NPLURALS_PATTERN.
 */
package com.ralritor.loc.po;

import com.ralritor.loc.LocUtils;

import java.util.regex.Pattern;

public interface PODefinitions {
	
	public static final String kPODataType = "po";
	public static final String kPOFileExtension = "po";

	/**
	 * Each comment-author label is built by LocUtils.locString from a key and a description of the
	 * comment kind it marks.
	 */
	public static final String kFlagCommentAuthor = LocUtils.locString("flag", "Used to indicate that the comment is a flag type comment");
	public static final String kReferenceCommentAuthor = LocUtils.locString("reference", "Used to indicate that the comment is a reference comment");
	public static final String kAutoCommentAuthor = LocUtils.locString("auto", "Used to indicate that the comment was generated automatically");
	public static final String kTranslatorCommentAuthor = LocUtils.locString("Translator", "Used to indicate the comment was written by a human translator");

	public static final String kLFEGeneratedCommentAuthor = LocUtils.locString("Generated", "Used to indicate that the comment was automatically generated on import");
	/**
	 * Priority given to notes created on import, kept as an int, while the note priorities below
	 * are strings.
	 */
	public static final int kLFEGeneratedCommentDefaultPriority = 8;

	/**
	 * Comment type characters are read at column 1, right after '#', so "#. text" is an auto
	 * comment, "#: file:12" a reference and "#, fuzzy" a flag.
	 */
	public static final char kAutoCommentCharacter = '.';
	public static final char kReferenceCommentCharacter = ':';
	public static final char kFlagCommentCharacter = ',';
	/**
	 * Marker that starts a previous-msgctxt comment, for example "#| msgctxt ...".
	 */
	public static final String PREVIOUS_MSGCTXT_COMMENT_MARKER = "| msgctxt";

	// translator comments use the space character.
	public static final char kTranslatorCommentCharacter = ' ';

	/**
	 * hasFuzzyFlag looks for this text inside flag comments without regard to case.
	 */
	public static final String kFuzzyComment = "fuzzy";

	public static final String kDefaultNotePriority = "5";
	public static final String kTranslatorNotePriority = "3";
	public static final String kFuzzyFlagNotePriority = "2";

	public static final String kCompendiaFileExtension = "po";
	

	/**
	 * For "file.po:12: bad" group 1 is "12" and group 3 is " bad"; for "file.po:12:5: bad" the
	 * optional group 2 takes "5" and group 3 is again " bad".
	 */
	public static final Pattern kMsgfmtErrorPattern = Pattern.compile("[^:]*:(\\d+):(\\d+)*:?(.*)");
    public static final int kErrorLineNumberGroup = 1;
    public static final int kErrorMessageGroup = 3;
	/**
	 * Prefix for generated ids of PO units.
	 */
	public static final String kPODefaultIDPrefix = ".po:";

    /**
     * XLIFF context group holding flag comments such as fuzzy.
     */
    public static final String kFlagContextGroupName = "po-flag";
    public static final String kFlagContextGroupPurpose = "generally for error checking";
    /**
     * The xliff context-type for a fuzzy flag comment entry.
     * <br>can be used:<br>
     * <code>xctx:kFlagContextType="fuzzy"</code>
     */
    public static final String kFlagContextType = "flag";

    /**
     * XLIFF context group holding reference comments, with source file and line number as context
     * types.
     */
    public static final String REFERENCE_CONTEXT_GROUP_NAME = "po-reference";
	/**
	 * The xliff context-type for an original textual location. Gettext 
	 * reference comments start with #:
	 * <br>can be used:<br>
	 * <code>xctx:kOriginalLocationType="locationstring"</code>
	 */
    public static final String ORIGINAL_LOCATION = "location";
    public static final String PURPOSE_UNKNOWN = "unknown";
    public static final String CONTEXT_TYPE__UNKNOWN_COMMENT = "unknown_comment";
    public static final String kReferenceSourceFileContextType = "sourcefile";
    public static final String kReferenceLineNumberContextType = "linenumber";

	// The context information gleamed from "msgctxt" 
	public static final String PO_CONTEXT_CONTEXTGROUP_NAME = "po-context";

	/**
	 * Context types for msgctxt and for the previous msgctxt, msgid and msgid_plural values kept
	 * from "#|" comments.
	 */
	public static final String PO_CONTEXT_CONTEXTGROUP_PURPOSE = "match information";
	public static final String PO_PREVIOUSCONTEXT_CONTEXT_TYPE = "x-previous-msgctxt";
	public static final String PO_PREVIOUS_MSGID__CONTEXT_TYPE = "x-previous-msgid";
    public static final String PO_PREVIOUS_MSGID_PLURAL_CONTEXT_TYPE = "x-previous-msgid-plural";
	public static final String PO_MSGCTXT_CONTEXT_TYPE = "x-msgctxt";

	/**
	 * Matches a line that starts with msgctxt followed by whitespace, such as msgctxt "menu".
	 */
	public static final Pattern PO_MSGCTXT_START_PATTERN = Pattern.compile("^msgctxt\\s+.*");

    
	// property Keywords 
	public static final String PROP_TYPE__UNKNOWN_KEYWORD = "x-po-unknown-keyword";

	/**
	 * Property types for unknown comments and keywords, then header attribute names looked up in
	 * the header entry.
	 */
	public static final String PROP_TYPE__UNKNOWN_COMMENT = "x-po-unknown-comment";
	public static final String kBugReportEmailAddress = "Report-Msgid-Bugs-To";
	public static final String PLURAL__HEADER_ATTRIBUTE = "Plural-Forms";


	/* 
	   This can be a bit tricky to get a valid regex since we only want 
	   things that look like:
	   keyword "blah blah" ["blah" ...] 
	*/
	public static final Pattern PO_KEYWORD_START_PATTERN = Pattern.compile("^\\w\\w+\\s+(\".*\"\\s*)*$");
	/**
	 * In "nplurals=3; plural=..." group 1 captures "3"; spaces around '=' are allowed.
	 */
	public static final Pattern PO_NPLURALS_PATTERN = Pattern.compile("nplurals\\s*=\\s*(\\d+)");

}
