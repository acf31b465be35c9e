package com.ralritor.loc.po;

import com.ralritor.utils.StringUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * A single entry within a PODocument can contain comments and then
 * original text and translated text.
 * 
 */
public class POEntry {
	private static final Logger logger = Logger.getLogger(
		POEntry.class.getName());
	/**
	 * Stored comments keep their leading '#', so the type character sits at index 1.
	 */
	private static final int kCommentTypeColumn = 1; // 0 is '#'; 1 is the type character
	private ArrayList mComments = new ArrayList();
	private int mPOOriginalStartLine; 
	private String mOriginaltext = "";
	private String mOriginalTextPural = null;
	private String mTranslatedText = "";
	
	/**
	 * The localized author text is placed into the pattern without quoting, so any regex
	 * metacharacter in it changes what matches. Only whole-string matches count.
	 */
	public static final Pattern kIgnorableAuthorPattern = 
		Pattern.compile("^("
			+ PODefinitions.kLFEGeneratedCommentAuthor
			+ "|" + "Plural Form"
			+ "|" + "Singular Form"
			+ ")$");
	/**
	 * Marks an entry whose source line is not known; the constructors without a line number use
	 * it.
	 */
	public static final int kInvalidLineNumber = -1;
	
	/**
	 * If the original text started with a newline in the input file, this is
	 * true.
	 */
	public boolean mOriginalStartsWithEmptyLine = false;

	/**
	 * As per mOriginalStartsWithEmptyLine but for translated text.
	 */
	public boolean mTranslationStartsWithEmptyLine = false;
	/** 
	 * A prefix for a message identifier to identify it as being yeucky. 
	 * If this field is not null then the message is yeucky.
	 */
	private String mYeuckyPrefix;

	/** 
	 * ArrayList containing the plural versions of the translated text.
	 * index zero equals the singular form.
	 */
	private ArrayList mPluralTranslations;
	private String mMsgctxt;
	private List unknownKeywords = new ArrayList();
	/**
	 * used when the po entry contains a gettext 
	 * "alt-msgid" or previous-msgid comment.
	 */
	protected String previousMsgid;
	/**
	 * used when the po entry contains a gettext 
	 * "alt-msgid-plural" or previous-msgid-plural comment.
	 */
	protected String previousMsgidPlural;
	protected String previousMsgctxt;

	/** Creates a new instance of POEntry */
	public POEntry(String srcText, String tgtText, String comment) {
		this(srcText, tgtText, comment, kInvalidLineNumber);
	}

	public POEntry(
		String srcText,
		String tgtText,
		String comment,
		int lineNumber) {
		mOriginaltext = srcText;
		mTranslatedText = tgtText;
		if (null != comment) {
			addComment(comment);
		}
		mPOOriginalStartLine = lineNumber;
	}

	public POEntry() {
		mPOOriginalStartLine = kInvalidLineNumber;
	}

	public POEntry(int lineNumber) {
		this();
		mPOOriginalStartLine = lineNumber;
	}

	/**
	 * "#" alone, "# note" and any unlisted type character all count as translator comments, while
	 * "#." is automatic. A null comment throws.
	 */
	public static String getCommentType(String aComment) {
		String answer = PODefinitions.kTranslatorCommentAuthor;
		if (aComment.length() > kCommentTypeColumn) {
			char commentType = aComment.charAt(kCommentTypeColumn);
			switch (commentType) {
				case PODefinitions.kReferenceCommentCharacter :
					{
						answer = PODefinitions.kReferenceCommentAuthor;
						break;
					}
				case PODefinitions.kFlagCommentCharacter :
					{
						answer = PODefinitions.kFlagCommentAuthor;
						break;
					}
				case PODefinitions.kAutoCommentCharacter :
					{
						answer = PODefinitions.kAutoCommentAuthor;
						break;
					}
				default :
				    {
						break;
					}
			} // end switch
		} // end if
		return answer;
	} // end getCommentType

	/**
	 * Null comments are not stored, so comment indexes count only non-null comments.
	 */
	public void addComment(String newComment) {
		if (null != newComment) {
			mComments.add(newComment);
		} else {
			logger.log(Level.WARNING,
				"Null was passed in as the comment text, and therefore discarded");
		}
	}

	public String getCommentByIndex(int index) throws IndexOutOfBoundsException {
		return (String) mComments.get(index);
		// let the exception be thrown if the index is out of range.
	}

	public int countComments() {
		return mComments.size();
	}

	public void setOriginalText(String may) {
		mOriginaltext = may;
	}

    public void setPreviousMsgid(String may) {
        previousMsgid = may;
    }


	public void setTranslatedText(String may) {
		mTranslatedText = may;
	}

	public String getTranslatedText() {
		return mTranslatedText;
	}

	public String getOriginalText() {
		return mOriginaltext;
	}

	public String getPreviousMsgid() {
		return previousMsgid;
	}

	public String getOriginalPluralText() {
		return mOriginalTextPural;
	}

	/**
	 * returns true for plural forms.
	 */
	public boolean hasOriginalPluralText() {
		return (null != mOriginalTextPural);
	}

	/**
	 * returns true for plural forms.
	 */
	public boolean hasPluralTranslations() {
		return ((null != mPluralTranslations) &&
			(0 != mPluralTranslations.size()));
	}

	/**
	 * The comment needs more than two characters. "#. x" gives "x" after trimming, while "#."
	 * gives "". Quotes around the remainder are removed as well.
	 */
	public static String getCommentText(String aComment) { // this will lose the
		// type of the Comment.
		String answer = "";
		if (aComment.length() > ( (kCommentTypeColumn + 1)//0th and 1st char
			// are the comment
			// type designator
		)) {
			answer = stripSurroundingQuotes(aComment.substring( (kCommentTypeColumn + 1)
				));
		}
		return answer;
	}
	/**
	 * Trims first, then removes quotes only as a pair at both ends. So "\"\"" becomes "", and a
	 * lone quote is kept.
	 */
	public static String stripSurroundingQuotes(String aString) {
		String answer = aString.trim();
		if ((answer.length() > 1)
			&& ('"' == answer.charAt(0))
			&& ('"' == answer.charAt(answer.length() - 1))) {
			answer = answer.substring(1, answer.length() - 1);
		}
		return answer;
	}

	public int getPOStartingLineNumber() {
		return mPOOriginalStartLine;
	}

	/**
	 * A non-null prefix marks the entry and is written before its msgid and msgstr lines; null
	 * clears the mark.
	 */
	public void markAsYeucky(String yeuckyPrefix) {
		mYeuckyPrefix = yeuckyPrefix;
	}
	public boolean isYeucky() {
		return (null != mYeuckyPrefix);
	}
	public String getYeuckyPrefix() {
		return mYeuckyPrefix;
	}

	public boolean hasFuzzyFlag() {
		boolean answer = false;
		for (Iterator iter = mComments.iterator(); iter.hasNext();) {
			String comment = (String) iter.next();
			if (getCommentType(comment).equals(PODefinitions.kFlagCommentAuthor)) {
				if (-1 != comment.toLowerCase().indexOf(PODefinitions.kFuzzyComment)) {
					answer = true;
					break;
				}
			}
		}
		return answer;
	}

	public void addOriginalTextPlural(String newPlural) {
		mOriginalTextPural = newPlural;
	}

	public void addTranslatedTextPlural(String newPlural) {
		getPluralTranslations().add(newPlural);
	}

	/**
	 * Creates the list on first call and returns it live, and the plural normalising in PODocument
	 * changes it in place. Calling this alone does not make hasPluralTranslations true, because an
	 * empty list counts as none.
	 */
	public ArrayList getPluralTranslations() {
		if (null
			== mPluralTranslations) {
			mPluralTranslations = new ArrayList();
		}
		return mPluralTranslations;
	}

	/**
	 * @see Object#toString() 
	 */
	public String toString() {
		// Output order is comments, "#|" previous lines, raw unknown keywords, msgctxt, msgid,
		// msgid_plural, then msgstr or msgstr[n]. The prefix goes before msgid and msgstr lines
		// and their continuations, never before comments or msgctxt. The result always ends with a
		// newline.
		StringBuffer status = new StringBuffer();
		String prefix = isYeucky() ? getYeuckyPrefix() : "";

		// print the comments, if we have any.
		int count = this.countComments();
		for (int i = 0; i < count; i++) {
			status.append(getCommentByIndex(i));
			status.append("\n");
		}

		if (hasPreviousMsgid()) {
            status.append(regeneratePreviousComment(
                    "msgid", getPreviousMsgid()));
        }
		if (hasPreviousMsgidPlural()) {
            status.append(regeneratePreviousComment(
                    "msgid-plural", getPreviousMsgidPlural()));
        }
		if (hasPreviousMsgctxt()) {
            status.append(regeneratePreviousComment(
                    "msgctxt", getPreviousMsgctxt()));
        }

		for (Iterator iter = unknownKeywords.iterator(); iter.hasNext();) {
			String unknown = (String) iter.next();
			status.append(unknown);
			status.append("\n");
		}

		if (this.hasMsgctxt()) {
			status.append("msgctxt");
			status.append(" ");
            appendFormattedText(status, getMsgctxt(), "");
			status.append("\n");
        }

		status.append(prefix);
		status.append("msgid");
		status.append(" ");
		appendFormattedText(status, getOriginalText(), prefix);

		if (this.hasOriginalPluralText()) {
			status.append("\n");
			status.append(prefix);
			status.append("msgid_plural");
			status.append(" ");
            appendFormattedText(status, getOriginalPluralText(), prefix);
		}
		// Each plural translation is written as msgstr[i], numbered by its list position.
		if (this.hasPluralTranslations()) {
			int size = mPluralTranslations.size();
			for (int i = 0; i < size; i++) {
				appendPlural(status, getPluralTranslatedTextByIndex(i), i, prefix);
			}
		} else {
			if (hasOriginalPluralText()) {
				// An original plural without plural translations is written
				// as a single msgstr[0] holding the translated text.
				appendPlural(
					status,
					getTranslatedText(),
					0, prefix);
			} else { 
				status.append("\n");
				status.append(prefix);
				status.append("msgstr");
				status.append(" ");
                appendFormattedText(status, getTranslatedText(), prefix);
            }
		}
		status.append("\n");

		return status.toString();
	}

    protected String regeneratePreviousComment(String altKeyword, String value) {
        // output a comment like 
        // #| msgid "This is the text to be translated."
        // or 
        // #| msgid "This is the text to"
        // #| "be translated."
        // Newlines in the value are turned into multiple lines.
        StringBuffer status = new StringBuffer();
        // split drops trailing empty strings, so "a\n" writes only `#| msgid "a"`. A value of "\n"
        // gives no pieces at all, and the length check then writes nothing. An empty value still
        // writes `#| msgid ""`.
        String[] pieces = value.split("\n");
        if (pieces.length > 0) {
            status.append("#| ").append(altKeyword).append(
                    " \"").append(pieces[0]).append("\"\n");
            for (int i = 1; i < pieces.length; i++) {
                status.append("#| \"").append(pieces[i]).append("\"\n");                
            }
        }
        return status.toString();
    }

    public boolean hasPreviousMsgid() {
        return null != previousMsgid;
    }
    public boolean hasPreviousMsgctxt() {
        return null != previousMsgctxt;
    }
    public boolean hasPreviousMsgidPlural() {
        return null != previousMsgidPlural;
    }

	public boolean hasUnknownKeywordFields() {
		return ((null != unknownKeywords) && (unknownKeywords.size() > 0));
	}

	private void appendPlural(
		StringBuffer status,
		String pluralText,
		int i,
		String prefix) {
		status.append("\n");
		status.append(prefix);
		status.append("msgstr[");
		status.append(i);
		status.append("] ");
		appendFormattedText(status, pluralText, prefix);
	}

	private String getPluralTranslatedTextByIndex(int index) {
		return (String) mPluralTranslations.get(index);
	}

	/**
	 * With prefix "p", "a\nb" becomes "a" on one line and p"b" on the next. The newline itself is
	 * not kept inside the quotes.
	 */
	private void appendFormattedText(StringBuffer aBuffer, String unformatted, String prefix) {
        String translated = unformatted;
		// only newlines are turned into quoted continuation lines
		translated = StringUtilities.replace(translated, "\n", "\"\n" + prefix + "\"");
		aBuffer.append("\"" + translated + "\"");
	}

	public boolean isOriginalStartsWithEmptyLine() {
		return mOriginalStartsWithEmptyLine;
	}

	public void setOriginalStartsWithEmptyLine(boolean originalStartsWithEmptyLine) {
		this.mOriginalStartsWithEmptyLine = originalStartsWithEmptyLine;
	}

	public boolean isTranslationStartsWithEmptyLine() {
		return mTranslationStartsWithEmptyLine;
	}

	public void setTranslationStartsWithEmptyLine(boolean translationStartsWithEmptyLine) {
		this.mTranslationStartsWithEmptyLine = translationStartsWithEmptyLine;
	}



    public void setPreviousMsgctxt(String may) {
        previousMsgctxt = may;
    }

    public String getPreviousMsgctxt() {
        return previousMsgctxt;
    }



    public void setPreviousMsgidPlural(String may) {
        previousMsgidPlural = may;
    }

    public String getPreviousMsgidPlural() {
        return previousMsgidPlural;
    }

	
	/**
	 * The msgctxt string found, with it's keyword struck out.
	 */
	public void setMsgctxt(String may) {
		mMsgctxt = may;
	}
	public String getMsgctxt() {
		return mMsgctxt;
	}
	public boolean hasMsgctxt() {
		return ((null != mMsgctxt));
	}

	public void addUnknownKeywordRawItem(String rawText) {
		unknownKeywords.add(rawText);
	}
	/**
	 * Returns the live list; each item is written back verbatim on its own line, before msgctxt.
	 */
	public List getUnknownKeywordItems() {
		return unknownKeywords;
	}
}
