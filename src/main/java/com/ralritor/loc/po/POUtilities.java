package com.ralritor.loc.po;

import com.ralritor.cocoa.loc.po.POError;
import com.ralritor.lfe.prefs.UtilityPrefs;
import com.ralritor.lfe.utils.FileUtilities;
import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.loc.xliff.XliffUtils;
import com.ralritor.parsers.ParseException;
import com.ralritor.utils.CommandException;
import com.ralritor.utils.CommandLineUtils;
import com.ralritor.utils.StringUtilities;
import com.ralritor.xml.XMLUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class POUtilities
{

 	private static final String kPOTempFilePrefix = "lfe-po-";
	public static final String kProjectIdVersion = "Project-Id-Version";
	public static final String kPOTCreationDate = "POT-Creation-Date";
	public static final String kPORevisionDate = "PO-Revision-Date";
	public static final String kLastTranslator = "Last-Translator";
	public static final String kLanguageTeam = "Language-Team";
	public static final String kMimeVersion = "MIME-Version";
	public static final String kContentType = "Content-Type";
	public static final String kContentTransferEncoding = "Content-Transfer-Encoding";
	public static final String kPOHeaderDateFormat = "yyyy-MM-dd HH:mm";
	private static final String kPOFilesPlaceHolder = "POFILES";
	private static final String kPOFilePlaceHolder = "POFILE";
	private static final String kOutputPOFilePlaceHolder = "OUTPUTPOFILE";
	private static final String kCompendiaPlaceHolder = "COMPENDIA";	

    /**
     * Matches any flag line with fuzzy anywhere in it, e.g. "#, c-format, fuzzy".
     */
    public static final Pattern kFuzzyCommentPattern = 
        Pattern.compile("^#,.*fuzzy.*");    
        
    public static final Pattern kFlagCommentPattern = 
        Pattern.compile("^#,.*");    
    /**
     * Captures each flag that follows whitespace, up to the next comma: "#, fuzzy, c-format"
     * yields "fuzzy" and "c-format".
     */
    public static final Pattern kFlagCommentFlagGroupPattern = 
        Pattern.compile("\\s+([^,]+)");    
    public static final Pattern kReferenceCommentPattern = 
        Pattern.compile("^#:.*");    
    /**
     * "#: src/a.c:12" gives group 1 "src/a.c" and group 2 "12". The file part cannot contain a
     * colon, whitespace or #.
     */
    public static final Pattern kReferenceCommentGroupPattern = 
        Pattern.compile("([^\\s#:]*):(\\d+)");    
        
    /**
     * Needs whitespace right after the #, so flag (#,), reference (#:) and previous (#|) comments
     * do not match.
     */
    public static final Pattern TRANSLATORS_COMMENT_PATTERN = 
        Pattern.compile("^#\\s+.*");    
        
    /**
     * msgid must be followed by whitespace, so "#| msgid-plural" lines do not match here.
     */
    public static final Pattern PREVIOUS_MSGID_PATTERN = 
        Pattern.compile("^#\\|\\s*msgid\\s+.*");   
        
    public static final Pattern PREVIOUS_MSGCTXT_PATTERN = 
        Pattern.compile("^#\\|\\s*msgctxt\\s+.*");   
        
    /**
     * The greedy group runs to the last quote on the line.
     */
    public static final Pattern PREVIOUS_MSGCTXT_CONTENT_PATTERN = 
        Pattern.compile("^#\\|\\s*msgctxt\\s+\"(.*)\"\\s*");   
        
    public static final Pattern PREVIOUS_MSGID_PLURAL_PATTERN = 
        Pattern.compile("^#\\|\\s*msgid-plural\\s+.*");   
    public static final Pattern PREVIOUS_MSGID_PLURAL_CONTENT_PATTERN = 
        Pattern.compile("^#\\|\\s*msgid-plural\\s+\"(.*)\"\\s*$");
    
    private static List mPOFileExtension = null;
    
    /**
     * Returns the attribute value, "" if not found, or null if the
     * document has no header trans-unit.
     */
    public static String getHeaderAttribute(
            Document aXliffPO, String aAttributeName) {
        String lReturn = null;
        Element lHeader = XliffMiscellany.getFirstTransUnit(aXliffPO);
        if (null != lHeader) {
            lReturn = getAttributeFromHeaderText(aAttributeName, 
                    new TSetXElement(lHeader).getTranslationText());
        }
        return lReturn;
    }

    public static String getAttributeFromHeaderText(
            String aAttributeName, String aHeaderText) {

        String lReturn = "";
        
        Range lRange = findAttribute(aAttributeName, aHeaderText);
        if (null != lRange) {
            lReturn = aHeaderText.substring(lRange.getStart(), lRange.getEnd());
        }
        return lReturn;
    }
    
    /**
     * Finds "Name: " in the header text and returns the index range of its value, or null if the
     * name is absent. The value ends at the next real newline, or at the end of the text, and then
     * drops a trailing quote and a trailing literal backslash-n, in that order. For a raw header
     * line like Language-Team: French\n" the order matters: the quote is the last character, so it
     * has to be removed before the \n is visible.
     */
    public static Range findAttribute(String aAttributeName, String aHeaderText) {
        Range lReturn = null;
        int lStart = -1;
        int lEnd = -1;
        String lAttributeAndValue = aAttributeName + ": ";
        lStart = aHeaderText.indexOf(lAttributeAndValue);
        if (-1 != lStart) {
            lStart = lStart + lAttributeAndValue.length();
            lEnd = aHeaderText.indexOf("\n", lStart);
            if (-1 == lEnd) {
                lEnd = aHeaderText.length(); 
            }
            String lValue = aHeaderText.substring(lStart, lEnd);
            // verify quotes.
            if (lValue.endsWith("\"")) {
                lValue = lValue.substring(0, lValue.length() - 1);
                lEnd--;
            }
            if (lValue.endsWith("\\n")) {
                lValue = lValue.substring(0, lValue.length() -2);
                lEnd = lEnd - 2;
            }
        }
        // lEnd is only set once the name is found, so an absent attribute yields null rather than
        // a range of (-1, -1).
        if (-1 != lEnd) {
            lReturn = (new POUtilities()).new Range(lStart, lEnd);
        }
        return lReturn;
    }
    
    /**
     * Replaces only the value between "Name: " and the trailing \n or quote, so the line structure
     * is kept. Returns aHeaderText unchanged if the attribute is absent.
     */
    public static String setAttribute(
            String aAttributeName, String aNewValue, String aHeaderText) {
        String lReturn = null;
        Range lRange = findAttribute(aAttributeName, aHeaderText);
        if (null != lRange) {
            lReturn = new StringBuffer(aHeaderText).replace(
                    lRange.getStart(), lRange.getEnd(), aNewValue).toString();
        }       
        return (null != lReturn) ? lReturn : aHeaderText;
    }
    /**
     * Return a string suitable for the format "User Name &lt;email&gt;".
     * 
     * @param aUserName
     * @param aEmail
     * @return
     */
    public static String formatTranslatorInfo(String aUserName, String aEmail) {
        // StringBuffer appends a null name or email as the text null.
        return new StringBuffer().
            append("").
            append(aUserName).
            append(" <").
            append(aEmail).
            append(">").
            toString();
    }
    
    /**
     * Appends the local zone's offset in force at aDate, daylight saving included, as a sign and
     * four digits. The offset is in milliseconds and is turned into minutes and then hhmm form:
     * 3600000 ms gives 100, which is padded to "+0100", and -18000000 ms gives "-0500".
     */
    public static String formatDate(Date aDate) {
        String lReturn = new SimpleDateFormat(kPOHeaderDateFormat).format(aDate);
        int lRawOffset = 
            new GregorianCalendar().getTimeZone().getOffset(aDate.getTime()) / 60000;
        lRawOffset = (lRawOffset / 60) * 100 + lRawOffset % 60;
        lReturn = new StringBuffer().append(lReturn).
                append((lRawOffset >= 0)? "+" : "-").toString();
        // The sign is already written, so only the magnitude is padded. Each test below adds one
        // zero, giving exactly four digits for values under 10000.
        lRawOffset = Math.abs(lRawOffset);
        if (lRawOffset < 1000) {
            lReturn = new StringBuffer().
                    append(lReturn).
                    append("0").toString();
        }
        if (lRawOffset < 100) {
            lReturn = new StringBuffer().
                    append(lReturn).
                    append("0").toString();
        }
        if (lRawOffset < 10) {
            lReturn = new StringBuffer().
                    append(lReturn).
                    append("0").toString();
        }
        lReturn = new StringBuffer().
                       append(lReturn).
                       append(lRawOffset).toString();
        return lReturn;
    }
    
    /**
     * Returns the trans-unit *id* attribute for a given po line.
     * See <code>getTransUnitIndexForPOLine()</code>, this is the caller
     * for it.
     * 
     * @see POUtilities.getTransUnitIndexForPOLine()
     * 
     * @param aPODocument the po document.
     * @param aPOLine the po line.
     * @return the id attribute of the trans unit.
     */
    public static String getTransUnitIDForPOLine(
            PODocument aPODocument, int aPOLine) {
        int lTransUnitIndex = getTransUnitIndexForPOLine(aPODocument, aPOLine);
        // convert to a string identifier
        return POToXliffConverter.createIDString(lTransUnitIndex);
    }
    
    /**
     * Returns the zero-based element number for a given po line.
     * So, if this function returned 20, you could go to PODocument's
     * getEntryByIndex method to get the entry.  Or you could create the XLIFF
     * value for the unit by converting to a string value.
     * 
     * End of document returns the value of aPODocument.countEntries().
     * 
     * @param aPODocument  POs.
     * @param aPOLine The currently selected po line.
     *
     */
    private static int getTransUnitIndexForPOLine(
            PODocument aPODocument, int aPOLine) {
        int lTransUnitIndex = 0;
        // A plural entry is one trans-unit per form, so units are counted, not entries: the
        // result is the first unit of the entry before the first one starting at aPOLine or later.
        int lPreviousFirstUnit = 0;
        int lNextUnit = 1;
        int lCount = aPODocument.countEntries();
        for (int lEntryIndex = 0; lEntryIndex < lCount; lEntryIndex++) {
            POEntry lEntry = aPODocument.getEntryByIndex(lEntryIndex);
            if (aPOLine <= lEntry.getPOStartingLineNumber()) {
                lTransUnitIndex = lPreviousFirstUnit;
                break;
            }
            lPreviousFirstUnit = lNextUnit;
            lNextUnit += lEntry.hasOriginalPluralText() ? Math.max(2, lEntry.getPluralTranslations().size()) : 1;
        }
        // Check for end-of-document.
        if (0 == lTransUnitIndex) {
            // Return the last entry's first unit.
            lTransUnitIndex = lPreviousFirstUnit;
        }
        return lTransUnitIndex;
    }
    
    /**
     * Returns true if the document is a po document, false otherwise.
     * It looks at the type attribute for the file elements.
     * @param aDocument the xliff document.
     * @return true if the document is a po document, false otherwise.
     */
    public static boolean isPODocument(Document aDocument) {
        // Decides only from the data type of the first file element.
        return XliffUtils.getFirstDataType(aDocument).equals("po");
    }

	/**
	 * Converts a po file to an xliff document.  This method assumes
	 * the po file's name without path pieces should be used as the
	 * name of the po document, stored in the xlif/file@original
	 * attribute.
	 * @param aBasePath the base path to use.
	 * @param aPOFilename the file name of the po file.
	 * @param aSourceLocale source locale for the trans-unit's source
	 *          locale attribute.
	 * @param aTargetLocale the target locale for the xliff file's
	 *          target locale attribute.
	 * @return the newly created document.
	 * @throws ParseException if there was a problem parsing the po.
	 * @throws UnsupportedEncodingException
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static Document poToXliffDocument(
			String aBasePath,
			String aPOFilename,
			String aSourceLocale,
			String aTargetLocale)
			throws ParseException, UnsupportedEncodingException, FileNotFoundException, IOException {
		
		POToXliffConverter lConverter = new POToXliffConverter();
		// With an empty parent, java.io.File resolves the child against the system-dependent
		// default directory, not the working directory.
		if (null == aBasePath) {
		    aBasePath = "";
		}
		return poToXliffDocument(lConverter, aBasePath, aPOFilename, aSourceLocale, aTargetLocale);
	}

	public static Document poToXliffDocument(
			POToXliffConverter aConverter,
			String aBasePath,
			String aPOFilename,
			String aSourceLocale,
			String aTargetLocale)
		throws UnsupportedEncodingException, FileNotFoundException, IOException, ParseException {
			
		POParser lParser = new POParser();
		String lFullPathToPO = new File(aBasePath, aPOFilename).getAbsolutePath();
		// First, grab the encoding so POs that declare a charset
		// are read with that charset.
		String lEncoding = guessEncoding(lFullPathToPO);
		lEncoding = convertToPossibleJavaEncodingName(lEncoding);
		BufferedReader lReader = new BufferedReader(
		        new InputStreamReader(
		                new FileInputStream(lFullPathToPO),
		                lEncoding));
		PODocument lO1D = null; 
		try {
			lO1D = lParser.parse(lReader);
		}
		catch (ParseException ei) {
		    // Provide decent default error reporting.
		    ei.setFilename(aPOFilename);
		    throw ei;
		}
		finally {
		    lReader.close();
		}
		String lNameForDocument = aPOFilename;
		// Absolute paths are reduced to their file name. Relative names are kept as given.
		if (lNameForDocument.startsWith("/")) {
		     lNameForDocument = FileUtilities.getFilenameFromPath(lNameForDocument);
		}
		lO1D.setName(lNameForDocument);
		Document lXliffDocument = aConverter.convert(lO1D, aSourceLocale, aTargetLocale);
		return lXliffDocument;
	}
		
	/**
	 * Guesses the encoding of the po file at aPath, closing the file afterwards.
	 */
	private static String guessEncoding(String aPath) throws IOException {
		FileReader lGuessReader = new FileReader(aPath);
		try {
			return guessEncoding(lGuessReader);
		} finally {
			lGuessReader.close();
		}
	}

	/**
	 * Scans only the lines after each line that starts with msgstr, up to the next blank line, for
	 * a charset= declaration. The break leaves only the inner loop and reading goes on, so a
	 * charset found in a later block replaces an earlier one. Returns UTF-8 when none is found.
	 */
	public static String guessEncoding(Reader aReader) throws IOException {
		String lReturn = "UTF-8";
		BufferedReader lReader = new BufferedReader(aReader);
		String lCurrentLine = null;
		Pattern lMsgstrPattern = Pattern.compile("^msgstr");
		Pattern lBlankLinePattern = Pattern.compile("^\\s*$");
		while (null != (lCurrentLine = lReader.readLine())) {
			Matcher lMatcher = lMsgstrPattern.matcher(lCurrentLine);
			if (lMatcher.find()) {
				while (null != (lCurrentLine) && ! lBlankLinePattern.matcher(lCurrentLine).matches()) {
					String lEncoding = getTextEncoding(lCurrentLine);
					if (null != lEncoding) {
						lReturn = lEncoding;
						break;
					}
					lCurrentLine = lReader.readLine();
				}
			}
		}
		return lReturn;
	}
    
	/**
	 * Returns the text encoding specified in the content type line
	 * or <code>null</code> if no encoding specified.
	 * @param aContentTypeText content type text.
	 * @return the text encoding specified in the content type line
	 * or <code>null</code> if no encoding specified.
	 */
	public static String getTextEncoding(String aContentTypeText) {
		String lReturn = null;
		// The value stops at a space, a backslash, a semicolon or a line break. For charset=ISO-8859-1\n the
		// backslash of the literal \n ends it, giving ISO-8859-1.
		Pattern lCharSetPattern = Pattern.compile("charset=([^ \\\\;\\r\\n]*)");
		Matcher lMatcher = lCharSetPattern.matcher(aContentTypeText);
		// A template from xgettext keeps the placeholder "CHARSET": it declares no encoding.
		if (lMatcher.find() && !"CHARSET".equals(lMatcher.group(1))) {
			lReturn = lMatcher.group(1);
		}
		return lReturn;
	}
    
    /**
     * A document with a single entry is treated as having no header and returns "".
     */
    public static String getHeader(PODocument aPO) {
        String lReturn = "";
        if (aPO.countEntries() > 1) {
            lReturn = aPO.getEntryByIndex(0).getTranslatedText();
        }
        return lReturn;
    }
    
	/**
	 * If the aEncodingName is a pretty name, reformat it so it
	 * looks like a java encoding value. e.g., windows-1254 becomes
	 * WINDOWS-1254.
	 * @param aPossiblePrettyEncodingName a possible pretty encoding value.
	 * @return the encoding name in a Java format.
	 */
	public static String convertToPossibleJavaEncodingName(String aPossiblePrettyEncodingName) {
		return aPossiblePrettyEncodingName.toUpperCase();
	}
	
	/**
	 * Reads the charset from the first trans-unit's translation text, where the PO header is kept.
	 * Defaults to UTF-8, and unlike the parsing paths it does not upper-case the name.
	 */
	public static String getEncodingFromXliffPO(Element aXliffPO) {
		String lReturn = "UTF-8";
		Element lTransUnit = XMLUtilities.getFirstNamedElement(aXliffPO, "trans-unit");
		if (null != lTransUnit) {
			String lTransUnitText = new TSetXElement(lTransUnit).getTranslationText();
			String lEncoding = getTextEncoding(lTransUnitText);
			if (null != lEncoding) {
				lReturn = lEncoding;
			}
		}
		return lReturn;
	}
	
    /**
     * This method is currently bogus as the only PO extension is ".po"
     */
    public static List getPOFileExtensions() {
        // The list is created once and shared, so changes a caller makes to it are seen by every
        // later caller.
        if (mPOFileExtension == null) {
            mPOFileExtension = new ArrayList();
            mPOFileExtension.add("po");
        }
        return mPOFileExtension;
    }
    

    
	/**
	 * Creates a compendium of the po files.  The commands issued
	 * can be set via the preferences "Gettext.createCompendia.template" key.
	 * @param aPOFileList the list of po files.
	 * @param aLocation the location of the compendia file.
	 * @return the started java object Process: read its error stream, then wait for its return code.
	 * @throws IOException if an io problem occurs.
	 */
	public static Process createCompendium(List aPOFileList, String aLocation)
	throws IOException {
		// The template is split on single spaces, so each placeholder must appear as its own token
		// to be replaced.
		List lCommands = StringUtilities.split(getCreateCompendiaCommandLine(), " ");
		lCommands = CommandLineUtils.replacePlaceHolder(lCommands, kPOFilesPlaceHolder, aPOFileList);
		lCommands = CommandLineUtils.replacePlaceHolder(lCommands, kCompendiaPlaceHolder, aLocation);		
		return CommandLineUtils.exec(lCommands);
	}

    /**
     * This method returns the command to use to create compendium files.
     * The default value for this command is
     * 
     * /usr/local/bin/msgcat -o COMPENDIA POFILES 
     * 
     * POFILES indicates where the list of po files should go in the command.
     * COMPENDIA indicates the place to put the compendia name.
     * 
     * These keys are from the kPOFilesPlaceHolder, and the kCompendiaPlaceHolder.
     * 
     * @return the create compendia command line.
     */
    public static String getCreateCompendiaCommandLine() {
        // This should not assume file path locations.  Change to
        // make them part of the pref.
        return UtilityPrefs.userPrefs().
            getPref("Gettext.createCompendia.template", "/usr/local/bin/msgcat -o COMPENDIA POFILES");
    }
    
    /**
     * This method returns the command to apply a compendia.
     * <p>
     * The default value is</p>
     * <p>
     * /sw/bin/msgmerge -C COMPENDIA -o OUTPUTPOFILE /dev/null POFILE
     * </p>
     * <p>
     * These keys are from the kPOFilePlaceHolder, and the kCompendiaPlaceHolder,
     * and the kOutputPOFilePlaceHolder.
     * </p>
     * @return the command to apply a compendia to a po file.
     */
    private static String getApplyCompendiaCommandLine() {
        return UtilityPrefs.userPrefs().
            getPref("Gettext.Apply.Compendia.template", 
                    "/sw/bin/msgmerge -C COMPENDIA -o OUTPUTPOFILE /dev/null POFILE");
    }

    
    ///
    ///  Error checking code
    ///
    
	/**
	 * Returns a collection of POError objects.
	 * @param aXliffDocument the PO xliff document.
	 * @return a collection of POError objects.
	 * @throws UnsupportedEncodingException
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws ParseException
	 */
	public static List checkForErrors(Element aXliffDocument) 
			throws UnsupportedEncodingException, FileNotFoundException, IOException, ParseException {
		POExporter lExporter = new POExporter();
		
		File lFile = File.createTempFile(kPOTempFilePrefix, ".po");
		lExporter.exportFile(
				aXliffDocument,
				new OutputStreamWriter(
						new FileOutputStream(lFile),
						lExporter.getEncoding(aXliffDocument)));

		List lReturn = checkForErrors(lFile.getAbsolutePath());
		lFile.delete();
		return lReturn;
	}
	
	/**
	 * Returns a collection of POError objects.
	 * @param aPOFile the PO file to check for errors.
	 * @return a collection of POError objects.
	 * @throws IOException if there was an IO exception.
	 * @throws ParseException if there was an error parsing the po file.
	 */
	public static List checkForErrors(String aPOFile) throws IOException, ParseException {
		BufferedReader lMsgfmtIn = runMsgFmtForPOFile(aPOFile);
		try {
			return  parseMsgfmtStream(
		lMsgfmtIn, aPOFile);
		} finally {
			lMsgfmtIn.close();
		}
	}	

    /**
	 * Returns a list of errors.
	 * @param aMsgfmtIn the buffered reader to parse.
	 * @param aPOFile the file name for the po file.  Used to build the
	 *         document for parsing.
	 * @return a List of POErrors.
	 * @throws IOException when an IO error occurrs.
	 */
	public static List parseMsgfmtStream(BufferedReader aMsgfmtIn, String aPOFile) 
				throws IOException, ParseException {
			
		List lReturn = new ArrayList();
		String lCurrentLine = null;
		PODocument lODoc = loadPODocument(aPOFile);
		
		while (null != (lCurrentLine = aMsgfmtIn.readLine())) {
			Matcher lMat = PODefinitions.kMsgfmtErrorPattern.matcher(lCurrentLine);
			if (lMat.matches()) {
				int lLineNumber = Integer.parseInt(lMat.group(1));
				lReturn.add(new POError(getTransUnitIndexForPOLine(lODoc, lLineNumber), 
						lLineNumber, lMat.group(3)));
			}
		}
		lODoc = null;
		return lReturn;
	}
	
	/**
	 * Loads a po document.
	 * @param aFilename the po filename.
	 * @return the po document model.
	 * @throws IOException
	 * @throws FileNotFoundException
	 * @throws UnsupportedEncodingException
	 * @throws ParseException
	 */
	public static PODocument loadPODocument(String aFilename) 
	throws IOException, FileNotFoundException, UnsupportedEncodingException, ParseException {
		String lEncoding = guessEncoding(aFilename);
		lEncoding = convertToPossibleJavaEncodingName(lEncoding);		
		BufferedReader lReader = new BufferedReader(
				new InputStreamReader(
						new FileInputStream(aFilename), lEncoding));
		
		try {
			return new POParser().parse(lReader);
		} finally {
			lReader.close();
		}
	}
	
	/**
	 * Runs msgfmt for a po file.  It runs msgfmt asking for it
	 * to check for any errors.
	 * @param aPOFilePath the path to the po file.
	 * @return the standard error stream for msgfmt.
	 * @throws IOException
	 */
	public static BufferedReader runMsgFmtForPOFile(String aPOFilePath) throws  IOException {
        // Only checked: the compiled catalogue goes nowhere, not to messages.mo in the working folder.
        String[] lCommands = 
        { 
           getMsgfmtCmd(), "--check", "--verbose", "-o", "/dev/null", aPOFilePath  
        };
        Process msgfmtProcess = Runtime.getRuntime().exec(lCommands);
        // Not waited for: the caller reads the error stream to its end, which is when msgfmt is done.
		return new BufferedReader(new InputStreamReader(msgfmtProcess.getErrorStream()));
	}
	
    /**
     * This method returns the command to use for msgfmt, read from the
     * "Gettext.msgfmt.location" preference with a default of /sw/bin/msgfmt.
     */
    public static String getMsgfmtCmd() {
        return UtilityPrefs.userPrefs().
                getPref("Gettext.msgfmt.location", 
                        "/sw/bin/msgfmt");
    }
	/**
	 * Returns true if the element is a fuzzy note, false otherwise.
	 * @return true if the element is a fuzzy note, false otherwise.
	 */
    public static boolean isFuzzyNote(Element aNote) {
		return
				aNote.getAttribute("from").
					equals(PODefinitions.kFlagCommentAuthor) &&
				XMLUtilities.getElementValue(aNote).equals("fuzzy");
    }
    /**
     * Apply the compendium file to the PO XLIFF Element and return the XLIFF
     * file element after the application.  If something goes wrong, throw
     * an exception or null is returned.
     * @param aCompendia the path to the compendia file.
     * @param aXliffPOFileElement the Xliff file element for a PO.
     * @return the Xliff document element for the newly create file with the
     *         compendia file applied to it.
     * @throws FileNotFoundException thrown if the compendia file wasn't found.
     * @throws IOException thrown if some other IO error occurred.
     * @throws CommandException thrown if the merge process failed.
     */
    public static Element applyCompendia(
            String aCompendia,
            Element aXliffPOFileElement) 
            throws FileNotFoundException, IOException, CommandException {
        
        Element lReturn = null;
        // msgmerge cannot write to the same file.
        File lPOInFile = File.createTempFile("lfe-msgmerge", ".po");
        File lPOOutFile = File.createTempFile("lfe-msgmerge", "result.po");
        lPOInFile.deleteOnExit();
        lPOOutFile.deleteOnExit();
        exportXliffEncodedPO(
                aXliffPOFileElement, lPOInFile.getAbsolutePath());
        try {
        	Process lProcess = applyCompendia(
                    aCompendia,
                    lPOInFile.getAbsolutePath(),
                    lPOOutFile.getAbsolutePath());
        	String lErr = CommandLineUtils.waitForProcessAndRecordErrorStream(lProcess);
        	// A nonzero exit status is reported as a CommandException that carries the recorded
        	// error output.
        	if (0 != lProcess.exitValue()) {
                lPOInFile.delete();
                lPOOutFile.delete();
        		throw new CommandException(lProcess, lErr);
        	}
        } catch (IOException ei) {
            lPOInFile.delete();
            lPOOutFile.delete();
            throw new FileNotFoundException(ei.getMessage());
        }
        try {
            // get the translated file.
            lReturn = XMLUtilities.getFirstNamedElement(
         		   poToXliffDocument(
        				   null, 
        				   lPOOutFile.getAbsolutePath(),
                           XliffUtils.getSourceLocale(aXliffPOFileElement),
                           XliffUtils.getTargetLocale(aXliffPOFileElement)).getDocumentElement(),
                "file");
            // restore the original file.
            lReturn.setAttribute(
                    "original",
                    aXliffPOFileElement.getAttribute(
                            "original"));
        } catch (Exception ei) {
            ei.printStackTrace();
        }
        lPOInFile.delete();
        lPOOutFile.delete();        
        return lReturn;
    }
    
    /**
     * Executes the process and returns the Process object from
     * the object. A Process is returned since this method execs
     * and does not wait for the process to finish.
     * @param aCompendia the path to the compendia file.
     * @param aPOFilePath the path to the po file.
     * @param aOutputPO the path to the output po
     * @return the started process.
     */
    public static Process applyCompendia(
            String aCompendia,
            String aPOFilePath,
            String aOutputPO)  throws IOException {
        // As in createCompendium, placeholders are replaced only where they stand as whole
        // space-separated tokens.
        List lCommand = StringUtilities.split(
                getApplyCompendiaCommandLine(), " ");
        lCommand = CommandLineUtils.replacePlaceHolder(
                lCommand, kPOFilePlaceHolder, aPOFilePath);
        lCommand = CommandLineUtils.replacePlaceHolder(
                lCommand, kCompendiaPlaceHolder, aCompendia);
        lCommand = CommandLineUtils.replacePlaceHolder(
                lCommand, kOutputPOFilePlaceHolder, aOutputPO);
        return CommandLineUtils.exec(lCommand);
    }
   
    
    /**
     * Export the specified xliff trans-unit element to the designated po file.
     * 
     * @param aPO the the Xliff po document to export.
     * @param aFilePath the file path
     * @throws IOException thrown if some IO error occurred. 
     */
    public static void exportXliffEncodedPO(Element aPO, String aFilePath) throws IOException {
        POExporter lExporter = new POExporter();
        try {
            lExporter.exportFile(
                    aPO, 
                    new OutputStreamWriter(
                            new FileOutputStream(aFilePath), lExporter.getEncoding(aPO)));
        } catch (UnsupportedEncodingException ei) {
            ei.printStackTrace();
            throw ei;
        }
    }

    /**
     * Returns true if the comment is "fuzzy".
     * 
     * @param aPOComment The comment to check
     * @return boolean
     */
    public static boolean isFuzzyComment(String aPOComment) {
        Matcher lMatcher = kFuzzyCommentPattern.matcher(aPOComment);
        return lMatcher.matches();
    }  
    
    public static boolean isFlagComment(String aPOComment) {
        Matcher lMatcher = kFlagCommentPattern.matcher(aPOComment);
        return lMatcher.matches();
    }
    public static boolean isReferenceComment(String aPOComment) {
        Matcher lMatcher = kReferenceCommentPattern.matcher(aPOComment);
        return lMatcher.matches();
    }
    
    /**
     * Returns true if the po comment is a previous msgctxt comment.
     * @param aPOComment the po flag comment to check.
     * @return true if the po comment is a previous msgctxt comment.
     */
    public static boolean isPreviousMsgContextComment(String aPOComment) {
        Matcher lMatcher = PREVIOUS_MSGCTXT_PATTERN.matcher(aPOComment);
        return lMatcher.matches();
    }
    public static String getPreviousMsgctxtValueFromComment(String aPOComment) {
        String lReturn = null;
        Matcher lMatcher = PREVIOUS_MSGCTXT_CONTENT_PATTERN.matcher(aPOComment);
        if (lMatcher.matches()) {
            lReturn = lMatcher.group(1);
        }
        return lReturn;
    }
    
    public static boolean isTranslatorsComment(String aPOComment) {
        Matcher lMatcher = TRANSLATORS_COMMENT_PATTERN.matcher(aPOComment);
        return lMatcher.matches();
    }
    
    public static boolean isPreviousMsgidComment(String aPOComment) {
        return PREVIOUS_MSGID_PATTERN.matcher(aPOComment).matches();
    }
    
	public static boolean isPreviousMsgidPluralComment(String aPOComment) {
		return PREVIOUS_MSGID_PLURAL_PATTERN.matcher(aPOComment).matches();
	}
    
    public static String getPreviousMsgidPluralValueFromComment(String aPOComment) {
        return getRegexMatchContents(PREVIOUS_MSGID_PLURAL_CONTENT_PATTERN, aPOComment);
    }
    
	private static String getRegexMatchContents(Pattern aPattern, String aPOComment) {
		String lReturn = null;
		Matcher lMatcher = aPattern.matcher(aPOComment);
        if (lMatcher.matches()) {
            lReturn = lMatcher.group(1);
        }
		return lReturn;
	}
	
	
	// Regular expressions to handle the string conversion.
	static final String doubleEscapesPattern = "((\\\\\\\\\\\\)(?=\"))|((\\\\\\\\)(?=[<>]))";	
	/**
	 * Strips OpenOffice escapes, if they exist, from aString.
	 * 
	 * Sometimes OpenOffice escapes quotes with \\\" and other punctuation
	 * with \\ .
	 * 
	 * <pre>
	 * "\\\" ["() and \\< \\>"] _(:)_"		
	 * </pre>
	 * 
	 * @param aString the string to strip.
	 * @return aString with OpenOffice escapes stripped.
	 */
	public static String stripOpenOfficeEscapes(String aString) {
	    return aString.replaceAll(doubleEscapesPattern, "");
	}
	
	/**
	 * Add OpenOffice escape sequences to the string.  OpenOffice
	 * clipboard text escapes quotes with \\\ and other punctuation
	 * with \\.
	 * @param aString the string to add escape sequences to.
	 * @return the escaped string.
	 */
	public static String addOpenOfficeEscapes(String aString) {
	    // In the replacement string each backslash pair yields one backslash, so " becomes \\\"
	    // here. The next line turns < into \\<, which is the inverse of stripOpenOfficeEscapes.
	    String lReturn = aString.replaceAll("\"", "\\\\\\\\\\\\\\\"");
	    lReturn = lReturn.replaceAll("([<>])", "\\\\\\\\$1");
	    return lReturn;
	}
    /**
     * This class records the start and end index of a value within header text.
     */
    public class Range {
        private int mStart;
        private int mEnd;
        
        public Range(int aStart, int aEnd) {
            mStart = aStart;
            mEnd = aEnd;
        }
        
        public int getEnd() {
            return mEnd;
        }
        public void setEnd(int aEnd) {
            mEnd = aEnd;
        }
        public int getStart() {
            return mStart;
        }
        public void setStart(int aStart) {
            mStart = aStart;
        }
        public String toString() {
            return new StringBuffer().append(
                "Start = ").append(mStart).append(" End = ").append(mEnd).toString();
        }
    }
 }
