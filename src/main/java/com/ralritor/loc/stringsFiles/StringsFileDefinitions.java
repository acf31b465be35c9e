package com.ralritor.loc.stringsFiles;

import java.util.regex.Pattern;

/**
 * Constants shared by the strings file parser and writer.
 */
public class StringsFileDefinitions
{
    public static final String kMultiLineCommentStart = "/*";
    public static final String kMultiLineCommentEnd   = "*/";
    /**
     * A single "/" is enough to mark a comment, which is why callers test kMultiLineCommentStart
     * first.
     */
    public static final String kCommentStart          = "/";
    public static final String kKeyValueSeparator     = "=";
    public static final String kNewLine               = "\n";
    public static final String kEndOfLineCharacter    = ";";  // line is terminated with this
    public static final String kSingleLineComment     = "//";
    /**
     * This is 2, the number of characters removed from a // comment.
     */
    public static final int kSingleLineCommentMarkerLength = kSingleLineComment.length();
    public static final char kQuoteCharacter          = '\"';
    public static final String kStringsFileExtension  = "strings";  // how a strings file is *supposed* to end (can't be sure)
    /*
     * The pattern matches: a quoted or unquoted key, "=", a quoted or unquoted value,
     * the terminating ";", and an optional trailing // comment.
     */
    public static final String kOptionalCommentAtEndPattern  = "((//){1}(.*))*" ;
    /**
     * A bare key or value may not contain whitespace, '=' or '"'. A quoted term captures the text
     * between its quotes. Example: `"hi" = "Hello"; // greeting` gives key hi, value Hello and
     * comment " greeting".
     */
    public static final Pattern kKeyValueCommentPattern = Pattern.compile(
                                                                  "^((\\s*([^\\s=\"]+)\\s*)|" // get the unquoted key (either this key group is filled
                                                                + "(\\s*\"(.*)\"\\s*))="      // ...or this is filled)
                                                                + "((\\s*\"(.*)\"\\s*)|"  // get the quoted or unquoted value 
                                                                + "(\\s*([^\\s=\"]+)\\s*));\\s*"  
                                                                // eat a // & everything after it
                                                                + kOptionalCommentAtEndPattern); 
    
    // define the groups contained in the regex, to be consistent across the 
    // parser & writer
    public static final int kUnquotedKeyGroup = 3;
    /**
     * Groups 3 and 5 hold the key; the parser takes whichever one matched.
     */
    public static final int kQuotedKeyGroup = 5;
    /**
     * Group 8 holds the text between quotes and group 10 the bare value. The parser accepts
     * whichever is non-null, so both forms work.
     */
    public static final int kUnquotedValueGroup = 10;
    public static final int kQuotedValueGroup = 8;
    /**
     * The text after "//", or null when there is no trailing comment.
     */
    public static final int kCommentGroup = 13;
}
