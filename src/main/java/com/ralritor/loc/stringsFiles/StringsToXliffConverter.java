package com.ralritor.loc.stringsFiles;

import com.ralritor.lfe.prefs.XliffParasitePrefs;
import com.ralritor.lfe.utils.FileUtilities;
import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.utils.StringUtilities;
import com.ralritor.xml.XMLUtilities;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.ParseException;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Purpose: convert a Strings plain text resource file into an XLIFF xml document.
 */
public class StringsToXliffConverter {

  /** The encoding to handle if too lazy to work one out. */
  public static String kDefaultFileEncoding = "UTF-8";

  /** Marks a trans-unit whose key had no quotes, and a note that was a // comment. */
  public static final String kBareKeyAttribute = "ts-bareKey";
  public static final String kLineCommentAttribute = "ts-lineComment";

  /**
   * Per-instance counter for trans-unit IDs. It is never reset, so IDs keep rising across
   * conversions done by the same instance.
   */
  private long mCounter;

  /**
   * Kept as a string because addNote takes the priority as text. The setter turns 10 into "10".
   */
  private String mDefaultNotePriority = "10";
  private String mNoteAuthor = "";
  private String mToolName = "LocFactoryEditor";
  private String mStringsFileDataType = "strings";

  public StringsToXliffConverter(String toolName, String noteAuthor, int defaultNotePriority) {
    setDefaultNotePriority(defaultNotePriority);
    setNoteAuthor(noteAuthor);
    setToolName(toolName);

  }

  /**
   * Convert a '.strings' file to Xliff format DOM.
   * @param resource the absolute path to the string file to be converted.
   * @param encoding the encoding to use when decoding the string file.
   * @param sourceLanguage the source language for this xliff resource
   * @param targetLanguage the target language for this xliff resource.
   * @return a new XLIFF document.
   */
  public Document convert(String resource, String encoding, String sourceLanguage, String targetLanguage) throws IOException, ParseException {
    // The encoding is chosen in this order: the caller's value, then the guessed one, then
    // kDefaultFileEncoding.
    String theFileEncoding = encoding; // e.g "UTF-8";

    if (null == encoding) {
      theFileEncoding = FileUtilities.guessFileEncoding(resource);
    }

    if (null == theFileEncoding) {
      theFileEncoding = kDefaultFileEncoding;
    }

    // doPrivateConversion closes this reader after parsing.
    FileInputStream theStream = new FileInputStream(resource);
    try {
      Reader theReader = new InputStreamReader(theStream, theFileEncoding);
      System.out.println("theFileEncoding = '" + theFileEncoding + "'");

      return convert(theReader, resource, sourceLanguage, targetLanguage);
    } finally {
      theStream.close();
    }
  }

  /**
   * Convert a '.strings' Reader to Xliff format DOM.
   * @param reader a Reader stream of an input file source.
   * @param originalFilename the original filename
   * @param sourceLanguage the source language for this xliff resource
   * @param targetLanguage the target language for this xliff resource.
   * @return a new XLIFF document.
   */
  public Document convert(Reader reader, String originalFilename, String sourceLanguage, String targetLanguage) throws IOException, ParseException {
    return doPrivateConversion(reader, originalFilename, sourceLanguage, targetLanguage);
  }

  protected Document doPrivateConversion(Reader reader, String originalFilename, String sourceLanguage, String targetLanguage) throws IOException, ParseException {
    StringsFileDocument stringsDoc = Parser.parse(reader);
    stringsDoc.setOriginalFilename(originalFilename);
    // The reader is closed once parsing is done, so a Reader passed to convert cannot be used
    // again afterwards.
    reader.close();

    // The XLIFF document has to exist before the encoding pref can be stored in it, so this comes
    // first.
    Element body = createXliffStructure(stringsDoc, sourceLanguage, targetLanguage);

    // cache the original encoding pref
    if (null != stringsDoc.getOriginalFileEncoding()) {
      // Stored only when the parser reported an encoding. XliffToStringsConverter reads it back
      // and falls back to UTF-16 when it is absent.
      storeOriginalFileEncoding(stringsDoc.getOriginalFileEncoding(), body.getOwnerDocument());
    }
    addAllEntries(stringsDoc, body);

    return body.getOwnerDocument();
  }

  private void storeOriginalFileEncoding(String enc, Document doc) {
    XliffParasitePrefs prefs = new XliffParasitePrefs(doc);
    prefs.setPref("originalTextEncoding", enc);
  }

  protected void addAllEntries(StringsFileDocument stringsDoc, Element body) {
    // convert each entry into trans-unit and append to a body element.
    for (Entry entry : (ArrayList<Entry>) stringsDoc.getStorage()) {
      addOneEntry(entry, body);
    }
  }

  protected Element createXliffStructure(StringsFileDocument stringsDoc, String sourceLanguage, String targetLanguage) {
    Document theXliffDoc = XliffMiscellany.createNewXliffDocument();
    Element fileElement = XliffMiscellany.createFileElement(theXliffDoc, stringsDoc.getOriginalFilename(), sourceLanguage, targetLanguage, mStringsFileDataType, mToolName, null, null, true);
    theXliffDoc.getDocumentElement().appendChild(fileElement);

    // return the 'body' element.
    return XMLUtilities.getFirstDirectElement(fileElement, "body", false);
  }

  protected void addOneEntry(Entry entry, Element body) {
    String s1 = entry.getKey();
    String s2 = entry.getValue();
    // Source and target hold the unescaped text. The resname from generateResName keeps the raw
    // key, which XliffToStringsConverter writes back unchanged.
    s1 = StringUtilities.decodeUsingEscapeCharacters(s1);
    s2 = StringUtilities.decodeUsingEscapeCharacters(s2);

    Element transUnit = XliffMiscellany.createTransUnit(body.getOwnerDocument(), generateResName(entry), generateResType(entry), generateID(entry), s1, s2);

    // put theComments into the TRANS_UNIT
    TSetXElement tSet = new TSetXElement(transUnit);
    // A bare key and a // comment are marked, so that XliffToStringsConverter writes them back the same way.
    if (false == entry.wasKeyQuoted())
      transUnit.setAttribute(kBareKeyAttribute, "yes");
    // A note is added only when the entry has a comment.
    if (entry.hasComment()) {
      Element note = tSet.addNote(mNoteAuthor, entry.getComment(), mDefaultNotePriority);
      if (false == entry.getIsMultilineComment())
        note.setAttribute(kLineCommentAttribute, "yes");
    }

    // Add the element to the 'body' branch.
    body.appendChild(transUnit);
  }

  protected String generateResType(Entry entry) {
    return "string";
  }

  protected String generateID(Entry entry) {
    // Pre-increment, so a fresh instance yields ".strings1", then ".strings2".
    return ".strings" + ++mCounter;
  }

  protected String generateResName(Entry entry) {
    return entry.getKey();
  }

  public String getStringsFileDataType() {
    return mStringsFileDataType;
  }

  public void setStringsFileDataType(String stringsFileDataType) {
    mStringsFileDataType = stringsFileDataType;
  }

  public String getDefaultNotePriority() {
    return mDefaultNotePriority;
  }

  public void setDefaultNotePriority(int defaultNotePriority) {
    mDefaultNotePriority = Integer.toString(defaultNotePriority);
  }

  public String getNoteAuthor() {
    return mNoteAuthor;
  }

  public void setNoteAuthor(String noteAuthor) {
    mNoteAuthor = noteAuthor;
  }

  public String getToolName() {
    return mToolName;
  }

  public void setToolName(String toolName) {
    mToolName = toolName;
  }
}
