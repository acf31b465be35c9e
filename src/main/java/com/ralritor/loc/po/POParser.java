/*
 * Reads a gettext PO or POT text stream into a PODocument, one blank-line-separated entry at a
 * time. parse repeatedly calls readEntry, which sorts each line into msgid, msgstr and their
 * plural forms, msgctxt, unknown keywords, "#|" previous-text comments, other comments or "#~"
 * markers, and hands it to a handler that fills the entry held in mEntry. Handlers that gather
 * multi-line text read further lines themselves, marking the BufferedReader before each look-ahead
 * and resetting it when a line does not belong, so the stream must support mark and reset.
 * mLineCount is advanced for every consumed line and is used both to number entries and to locate
 * parse errors. All per-parse state lives in fields, so one instance handles one stream at a time.
 */
package com.ralritor.loc.po;

import com.ralritor.parsers.IllegalLineStart;
import com.ralritor.parsers.ParseException;
import com.ralritor.utils.regex.RegExUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class POParser
{
	
	/**
	 * The quote that opens and closes PO string text; isEmptyLine looks for it on an entry's first
	 * line.
	 */
	private static final char kTextStartMarker = '"';
	public static final String kPOFileExtension = "po";
	public static final String kPOTFileExtension = "pot";
	/**
	 * Reader used by every read helper; set by parse, and look-ahead lines are pushed back into it
	 * with reset.
	 */
	private BufferedReader mInputStream;
	
	
	/**
	 * Separator placed between the pieces of an ordinary quoted multi-line string.
	 */
	private char kNewLineCharacter = '\n';

	
	
	/**
	 * Read-ahead limit passed to mark before each look-ahead line; reset relies on the line read
	 * since the mark fitting within this many characters.
	 */
	private static final int kLargeReadAheadBufferSize = 40960;
	
	private static final String kCommentStartCharacter = "#";
	/**
	 * Document built by parse; also what parse returns when the stream is rejected.
	 */
	private PODocument mPODocument;
	static final String kOriginalTextTag = "msgid";
	static final String kAltOriginalTextTag = "# " + kOriginalTextTag;
	public static final String kOriginalPluralTextTag = "msgid_plural";
	static final String kTranslatedTextTag = "msgstr";
	static final String kAltTranslatedTextTag = kCommentStartCharacter + " " + kTranslatedTextTag;
	public static final String kTranslatedPluralTextTag = "msgstr[";
	public static final String MESSAGE_CONTEXT_TAG = "msgctxt";
	/**
	 * Entry under construction in readEntry; every handle method writes into it.
	 */
	private POEntry mEntry;
	/**
	 * Scratch buffer shared by readAndAssembleMultilineText and handleUnknownKeywordStart; each
	 * clears it first and returns a String built from it, so reuse does not alter earlier results.
	 */
	private StringBuffer mTextBuffer = new StringBuffer();
	/**
	 * Number of the next line to read: it starts at 1 and rises with each consumed line, so right
	 * after a read the current line is mLineCount - 1.
	 */
	private int mLineCount = 1;
	/**
	 * Matches a first line whose text after the first quote ends in a backslash, e.g. msgid "abc\
	 * with group 1 abc.
	 */
	public static final Pattern kFirstLineContinuationPattern = Pattern.compile("[^\"]*\"(.*)\\\\s*$");
	/**
	 * Middle line of backslash-continued text; group 1 leaves out the final backslash.
	 */
	public static final Pattern kLineContinuationPattern = Pattern.compile("(.*)\\\\$");
	/**
	 * Closing line of backslash-continued text; group 1 is everything before the last quote, so
	 * def" gives def.
	 */
	public static final Pattern kLastLineContinuationPattern = Pattern.compile("(.*)\"\\s*$");
	private static final String kYeuckyTildeMarker = "#~";
	private static final String kYeuckyTildeSpaceMarker = "#~ ";
	/**
	 * Greedy, so it spans from the first quote to the last: msgid "a"b" yields a"b.
	 */
	private static final Pattern kQuotedContentsPattern = Pattern.compile("\"(.*)\"\\s*$");
	/**
	 * A continuation line holding only a quoted string, optionally led by #~; any other line ends
	 * the string.
	 */
	private static final Pattern kStrictQuotedContentsPattern = Pattern.compile("^(" + kYeuckyTildeMarker + ")?\\s*\"(.*)\"\\s*$");
	private static final Pattern kEmptyLinePattern = Pattern.compile("^\\s*$");
	/**
	 * First line of a "#|" comment: a keyword then quoted text, e.g. #| msgid "Old" gives Old.
	 */
	public static final Pattern FIRST_LINE_OF_PREVIOUS_Xxx_PATTERN = Pattern.compile("#\\|\\s*[\\w-]+\\s+\"(.*)\"\\s*");
	public static final Pattern FOLLOW_ON_LINE_OF_PREVIOUS_Xxx_PATTERN = Pattern.compile("#\\|\\s*\"(.*)\"\\s*");
	
	
	/**
		Parse the PO File stream, returning us a done PO Document
		
		@param inInputStream a BufferedReader.  Must support mark() and reset()
		@return a complete PO Document stuffed with PO entries, or null if the stream doesn't support mark and reset
		@throws IOException if reading the stream fails.
		@throws ParseException if we encounter an unexpected Line Start- makes it hard to parse properly.
	*/
	
	public PODocument parse(BufferedReader inInputStream) throws IOException, ParseException
	{
		mInputStream = inInputStream;
		// Without mark and reset nothing is read; the error is printed and parse returns
		// mPODocument as it stands, which is null on a fresh parser.
		if (false == mInputStream.markSupported())
		{
			System.err.println("Error : stream doesn't support Mark and Reset - couldn't parse stream.");
		}
		else
		{
			mPODocument = new PODocument();
			POEntry	theRawEntry;
			// readEntry returns null only when input ends before any line that sets entryIsValid,
			// so this loop runs to the end of the stream.
			while (null != (theRawEntry = readEntry()))
			{
				// A block made only of comment lines passes through readEntry as a valid entry and
				// is dropped by this test.
				if ((theRawEntry.getOriginalText().length() > 0) || (theRawEntry.getTranslatedText().length() > 0))
				{
					// Skip entries that have neither original nor translated text
					mPODocument.addEntry(theRawEntry);
				}
			}
			mPODocument.normalisePlurals();
		}
		return mPODocument;
	}
	
	/**
	 * Only msgid, msgstr, comment and unrecognised lines set entryIsValid; msgctxt, unknown
	 * keyword and "#|" lines do not, so a blank line after only those does not close the entry and
	 * they are kept with the next one.
	 */
	private POEntry readEntry() throws IOException, ParseException
	{
		String inString;
		boolean entryIsValid = false;
		// The entry is numbered with the next line to read, which may be a blank line before its
		// first real line.
		mEntry = new POEntry(mLineCount);
		while(true)
		{
			inString = readStripedLine();
			if (null == inString)
			{
				break;	// if it wasn't valid, we will return a null entry the next bit.
			}
			// Blank lines before any content are skipped, so runs of blank lines between entries
			// produce no empty entries.
			if (kEmptyLinePattern.matcher(inString).matches())
			{
				if (false != entryIsValid)
				{
					break;	// end of entry.
				}
				continue;
			}
			if (inString.startsWith(kYeuckyTildeMarker) && kEmptyLinePattern.matcher(inString.substring(kYeuckyTildeMarker.length())).matches())
			{
				continue;	// A bare "#~" line holds nothing and, as for msgfmt, is skipped.
			}
			// The longer "#~ " marker is tested first so its space is removed too; the rest is
			// classified like any line, e.g. #~ msgid "x" is handled as msgid "x" on an entry
			// passed to markAsYeucky. Bare markers were skipped above, so the remainder is never
			// empty.
			if (inString.startsWith(kYeuckyTildeSpaceMarker))
			{
				mEntry.markAsYeucky(kYeuckyTildeSpaceMarker);
				inString = inString.substring(kYeuckyTildeSpaceMarker.length());
			}
			else if (inString.startsWith(kYeuckyTildeMarker))
			{
				mEntry.markAsYeucky(kYeuckyTildeMarker);
				inString = inString.substring(kYeuckyTildeMarker.length());
			}
			// msgid is a prefix of msgid_plural and msgstr of msgstr[, so each plural test sits
			// inside its general test.
			if (isOriginalTextStart(inString))
			{
				entryIsValid = true;
				if (isPluralOriginalTextStart(inString))
				{
					handlePluralOriginalTextStart(inString);
				}
				else
				{
					handleOriginalTextStart(inString);
				}
			}
			else if (isTranslatedTextStart(inString))
			{
				entryIsValid = true;
				if (isPluralTranslationTextStart(inString))
				{
					handlePluralTranslatedTextStart(inString);
				}
				else
				{
					handleTranslatedTextStart(inString);
				}
			}
			else if (isMessageContextStart(inString))
			{
				handleMsgctxtStart(inString);
			}
			else if (looksLikeAKeywordStart(inString))
			{
				handleUnknownKeywordStart(inString);
			}
			else if (POUtilities.isPreviousMsgidComment(inString))
			{
				handlePreviousMsgidStart(inString);
			}
			else if (POUtilities.isPreviousMsgidPluralComment(inString))
			{
				handlePreviousMsgidPluralStart(inString);
			}
			else if (POUtilities.isPreviousMsgContextComment(inString))
			{
				handlePreviousMsgctxtStart(inString);
			}
			else if (inString.startsWith(kCommentStartCharacter))
			{
				entryIsValid = true;
				handleCommentLine(inString);
			}
			else
			{
				// Any other line is an error; handleUnknownLineStart always throws.
				entryIsValid = true;
				handleUnknownLineStart(inString);
			}
		}
		return (entryIsValid ? mEntry : null);
	}
	
	//--------------------------------------------------------------------------------
	public boolean looksLikeAKeywordStart(String inString)
	{
		return PODefinitions.PO_KEYWORD_START_PATTERN.matcher(inString).matches();
	}
	
	//--------------------------------------------------------------------------------
	public boolean isMessageContextStart(String inString)
	{
		return PODefinitions.PO_MSGCTXT_START_PATTERN.matcher(inString).matches();
	}
	
	//--------------------------------------------------------------------------------
	private void handleUnknownLineStart(String inString) throws IllegalLineStart
	{
		System.out.println("inString '" + inString + "'");
		// mLineCount - 1 is the number of the offending line just read.
		throw new IllegalLineStart(mLineCount - 1);
	}
	
	//--------------------------------------------------------------------------------
	private boolean isOriginalTextStart(String inString)
	{
		// Accepts the tag at the start or after one leading character and optional spaces, e.g. #
		// msgid "x"; readEntry passes only non-empty lines, so substring(1) always has a character
		// to drop.
		return (inString.startsWith(kOriginalTextTag)
				|| (inString.substring(1).trim().startsWith(kOriginalTextTag)));
	}
	
	//--------------------------------------------------------------------------------
	private boolean isPluralOriginalTextStart(String inString)
	{
		return (inString.startsWith(kOriginalPluralTextTag)
				|| (inString.substring(1).trim().startsWith(kOriginalPluralTextTag)));
	}
	
	//--------------------------------------------------------------------------------
	private boolean isTranslatedTextStart(String inString)
	{
		return (inString.startsWith(kTranslatedTextTag)
				|| (inString.substring(1).trim().startsWith(kTranslatedTextTag)));
	}
	
	//--------------------------------------------------------------------------------
	private boolean isPluralTranslationTextStart(String inString)
	{
		return (inString.startsWith(kTranslatedPluralTextTag)
				|| (inString.substring(1).trim().startsWith(kTranslatedPluralTextTag)));
	}
	
	//--------------------------------------------------------------------------------
	private void handleTranslatedTextStart(String inString) throws IOException, ParseException
	{
		String theAssembledText = readAndAssembleMultilineText(inString);
		mEntry.setTranslatedText(theAssembledText);
		// Records a first line of msgstr "" followed by quoted lines, which the assembled text
		// cannot show because no separator is added while the buffer is empty.
		if (isEmptyLine(inString, theAssembledText))
		{
			// If the line was empty
			mEntry.setTranslationStartsWithEmptyLine(true);
		}
	}
	
	//--------------------------------------------------------------------------------
	private void handleMsgctxtStart(String inString) throws IOException, ParseException
	{
		// msgctxt text is assembled like msgid and msgstr, so it can span several quoted or
		// backslash-continued lines.
		mEntry.setMsgctxt(readAndAssembleMultilineText(inString));
	}
	
	//--------------------------------------------------------------------------------
	private boolean isEmptyLine(String inFirstLine, String theAssembledText)
	{
		boolean theTextWasEmpty = false;
		if (theAssembledText.length() > 0)
		{
			int theFirstOpeningQuote = inFirstLine.indexOf(kTextStartMarker);
			int theLastClosingQuote = inFirstLine.lastIndexOf(kTextStartMarker);
			// True only for non-empty text whose first line has adjacent quotes: msgid "" then
			// "Hi" gives true, msgid "" alone gives false, msgid "a" gives false.
			theTextWasEmpty = ((-1 != theFirstOpeningQuote) && (-1 != theLastClosingQuote) && (theLastClosingQuote - theFirstOpeningQuote == 1));
		}
		return theTextWasEmpty;
	}

	//--------------------------------------------------------------------------------
	private void handlePluralTranslatedTextStart(String inString) throws IOException, ParseException
	{
		// Each msgstr[ line adds one more plural form in the order met; the bracketed index is not
		// read here.
		mEntry.addTranslatedTextPlural(readAndAssembleMultilineText(inString));
	}
	
	//--------------------------------------------------------------------------------
	private void handleOriginalTextStart(String inString) throws IOException, ParseException
	{
		String theAssembledText = readAndAssembleMultilineText(inString);
		mEntry.setOriginalText(theAssembledText);
		if (isEmptyLine(inString, theAssembledText))
		{
			// If the line was empty
			mEntry.setOriginalStartsWithEmptyLine(true);
		}
	}
	
	//--------------------------------------------------------------------------------
	private void handlePluralOriginalTextStart(String inString) throws IOException, ParseException
	{
		mEntry.addOriginalTextPlural(readAndAssembleMultilineText(inString));
	}
	
	//--------------------------------------------------------------------------------
	/*
		Called for a keyword this parser doesn't know.  The keyword line is kept raw, together with
		any following lines that start with a quote.
	*/
	
	public void handleUnknownKeywordStart(String inString) throws IOException
	{
		// Clearing is needed because readAndAssembleMultilineText uses the same buffer.
		mTextBuffer.setLength(0);
		mTextBuffer.append(inString);
		String aNextString;
		// Optional whitespace then a quote marks a line belonging to the unknown keyword.
		Matcher theLineByLineMatcher = Pattern.compile("^\\s*\".*").matcher("");
		while(true)
		{
			mInputStream.mark(kLargeReadAheadBufferSize);
			aNextString = mInputStream.readLine();
			if (null == aNextString)
			{
				break; // end of file kind of detected.
			}
			if (false == theLineByLineMatcher.reset(aNextString).matches())
			{
				// The non-quoted line is pushed back for readEntry to classify.
				mInputStream.reset();
				break;
			}
			// Only accepted lines are counted, keeping mLineCount in step with the reader after a
			// reset.
			mLineCount++;
			mTextBuffer.append("\n");
			mTextBuffer.append(aNextString);
		}
		mEntry.addUnknownKeywordRawItem(mTextBuffer.toString());
	}
	
	//--------------------------------------------------------------------------------
	protected String slurpMultilinePreviousText(String inString) throws ParseException, IOException
	{
		// Joins the first "#|" line and its "#|" follow-on lines, always adding a newline before
		// each follow-on, so #| msgid "" then #| "x" gives a newline then x.
		StringBuffer theUnescapedText = new StringBuffer();
		Matcher theMatches = FIRST_LINE_OF_PREVIOUS_Xxx_PATTERN.matcher(inString);
		if (theMatches.matches())
		{
			theUnescapedText.append(theMatches.group(1));
			String aNextString;
			Matcher theLineByLineMatcher = FOLLOW_ON_LINE_OF_PREVIOUS_Xxx_PATTERN.matcher("");
			while(true)
			{
				mInputStream.mark(kLargeReadAheadBufferSize);
				aNextString = mInputStream.readLine();
				if (null == aNextString)
				{
					break; // end of file detected.
				}
				if (false == theLineByLineMatcher.reset(aNextString).matches())
				{
					mInputStream.reset();
					break;
				}
				mLineCount++;
				theUnescapedText.append("\n");
				theUnescapedText.append(theLineByLineMatcher.group(1));
			}
		}
		else
		{
			// Reached when the line lacks a keyword and quoted text after #|, e.g. #| msgid with
			// no quotes.
			throw new ParseException ("Invalid Previous Msgid or Msgctxt comment", mLineCount - 1);
		}
		return theUnescapedText.toString();
	}

	//--------------------------------------------------------------------------------
	private String readAndAssembleMultilineText(String inString) throws IOException, ParseException
	{
		/*
			A first line matching kFirstLineContinuationPattern is continued with a backslash;
			otherwise the text is the quoted part followed by any strictly quoted lines.
		*/
		
		mTextBuffer.setLength(0);
		// Backslash-continued text goes to readContinuedMultilineText, which appends to the buffer
		// cleared just above.
		if (false == kFirstLineContinuationPattern.matcher(inString).matches())
		{
			// Not a backslash continued start, so a normal line.
			Matcher theMatches = kQuotedContentsPattern.matcher(inString);
			
			// A line with fewer than two quotes, such as msgstr alone, finds no match.
			if (false == theMatches.find())
			{
				// if it looks like a normal line but winds up being missing text, we're unhappy
				throw new ParseException (mLineCount - 1);	// Missing text. 
			}
			mTextBuffer.append(RegExUtils.highestMatchResult(theMatches));

			String aNextString;
			while(true)
			{
				mInputStream.mark(kLargeReadAheadBufferSize);
				aNextString = mInputStream.readLine();
				// Counted before the end-of-input check and taken back when the line is pushed
				// back, so mLineCount stays one past the last consumed line.
				mLineCount++;
				if (null == aNextString)
				{
					break; // end of file detected.
				}
				Matcher theMultipartMatches = kStrictQuotedContentsPattern.matcher(aNextString);
				if (false == theMultipartMatches.find())
				{
					// not a strict continuation
					mInputStream.reset();
					mLineCount--;
					break;
				}
				// A separator is added only once the buffer holds text, so for msgid "" followed
				// by two quoted lines, the first of them gets no leading separator.
				if (mTextBuffer.length() > 0)
				{
					mTextBuffer.append(kNewLineCharacter);
				}
				mTextBuffer.append(RegExUtils.highestMatchResult(theMultipartMatches));
			}
		}
		else
		{
			readContinuedMultilineText(inString, mTextBuffer);
		}
		return mTextBuffer.toString();
	}
	
	//--------------------------------------------------------------------------------
	private void readContinuedMultilineText(String inString, StringBuffer ioText) throws IOException, ParseException
	{
		String aNextString = null;
		// Called only when the first line matches kFirstLineContinuationPattern, so the loop runs
		// at least once and aNextString holds the closing line afterwards. msgid "abc\ then def"
		// gives abc, newline, def. Lines here are read without mark, so a bad closing line is not
		// pushed back and raises ParseException.
		Matcher theCheckForContinuationCharacter = kFirstLineContinuationPattern.matcher(inString);
		while (theCheckForContinuationCharacter.matches())
		{
			// This could be a continuation of a multi, or else is isn't.
			ioText.append(theCheckForContinuationCharacter.group(1)).append("\n");
			
			aNextString = mInputStream.readLine();
			if (null == aNextString)
			{
				throw new ParseException (mLineCount - 1);	// Input ended inside continued text.
			}
			mLineCount++;
			theCheckForContinuationCharacter = kLineContinuationPattern.matcher(aNextString);
		}

		Matcher theLastLineMatches = kLastLineContinuationPattern.matcher(aNextString);
		if (false == theLastLineMatches.matches())
		{
			// if it looks like a normal line but winds up being missing text, we're unhappy
			throw new ParseException (mLineCount - 1);	// Missing text or bad line.. 
		}
		else
		{
			/*
				We have found a line that ends with a quote, (i.e. end of a multiline)
			*/
			ioText.append(theLastLineMatches.group(1));
		}
	}
	
	//--------------------------------------------------------------------------------
	private void handleCommentLine(String inString)
	{
		// Comment lines are stored whole, including the leading #.
		mEntry.addComment(inString);
	}
	
	//--------------------------------------------------------------------------------
	protected void handlePreviousMsgidStart(String inString) throws ParseException, IOException
	{
		String theUnescapedText = slurpMultilinePreviousText(inString);
		mEntry.setPreviousMsgid(theUnescapedText);
	}
	
	//--------------------------------------------------------------------------------
	protected void handlePreviousMsgidPluralStart(String inString) throws ParseException, IOException
	{
		String theUnescapedText = slurpMultilinePreviousText(inString);
		mEntry.setPreviousMsgidPlural(theUnescapedText);
	}
	
	//--------------------------------------------------------------------------------
	protected void handlePreviousMsgctxtStart(String inString) throws ParseException, IOException
	{
		String theUnescapedText = slurpMultilinePreviousText(inString);
		mEntry.setPreviousMsgctxt(theUnescapedText);
	}
	
	//--------------------------------------------------------------------------------
	/**
		Reads the next line and advances the line count.
	*/
	
	private String readStripedLine() throws IOException
	{
		// Incrementing before the read leaves mLineCount one past the returned line, which is why
		// errors report mLineCount - 1; at end of input it still rises.
		mLineCount++;
		return mInputStream.readLine();
	}
	
}
