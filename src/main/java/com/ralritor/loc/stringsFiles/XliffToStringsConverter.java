package com.ralritor.loc.stringsFiles;

import com.ralritor.lfe.prefs.XliffParasitePrefs;
import com.ralritor.lfe.xliff.tree.MutableTSetXElement;
import com.ralritor.utils.StringUtilities;
import com.ralritor.xml.XMLUtilities;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Purpose: convert an Xliff xml document back to a Strings File.
 */
public class XliffToStringsConverter {

  /**
   * Returns the encoding to use with the .strings file represented by the xliff element.
   * @param element the xliff DOM root or file element.
   * @param defaultEncoding the encoding to default to. null means UTF-16
   * @return the value stored in the getXliffParasitePrefs. If not found then return the default.
   */
  public static String getOriginalTextEncoding(Element element, String defaultEncoding) {

    // A null default means UTF-16 is used when no "originalTextEncoding" pref was stored.
    String defaultEncode = null == defaultEncoding ? "UTF-16" : defaultEncoding;

    XliffParasitePrefs prefs = new XliffParasitePrefs(element.getOwnerDocument());
    return prefs.getPref("originalTextEncoding", defaultEncode);
  }

  /**
   * Convert an Xliff document into the Strings File 'format' and write that content into
   * the given path using the encoding supplied by the XliffParasite object, if found.
   * @param xliffDoc the DOM to convert back to the original text format
   * @param targetTextOutputPath where to strings file will be written to.
   */
  public static void convert(Document xliffDoc, String targetTextOutputPath) throws IOException {
    // Only the first direct file element is converted. Without one, no output file is created.
    Element fileElement = XMLUtilities.getFirstDirectElement(xliffDoc.getDocumentElement(), "file", false);
    if (null != fileElement) {
      // The encoding is the one stored at import time, or UTF-16 when none was stored.
      Writer writer = new OutputStreamWriter(new FileOutputStream(targetTextOutputPath), getOriginalTextEncoding(fileElement, null));
      convert(fileElement, writer);
    }
  }

  /**
   * Transmogrification! Convert back to a Strings File
   * @param element the 'file' element from a DOM
   * @param writer where to write the transmographication
   */
  public static void convert(Element element, Writer writer) throws IOException {
    // This closes the writer when it finishes, so callers must not write to it afterwards.
    new XliffToStringsConverter().doPrivateConvert(element, writer);
  }

  // convert element into a strings file.
  private void doPrivateConvert(Element element, Writer writer) throws IOException {
    NodeIterator iter = XMLUtilities.createNamedElementIterator(element, "trans-unit");
    MutableTSetXElement tset = new MutableTSetXElement();

    // Each trans-unit becomes its comment line, if it has a note, then "key" = "value"; followed by a blank line.
    for (Element transUnit; null != (transUnit = (Element) iter.nextNode());) {
      tset.setDOMElement(transUnit);
      writeNote(tset, writer);
      writeKey(tset, writer);
      writeKeyValueSeparator(writer);
      writeValue(tset, writer);
    }

    writer.flush();
    writer.close();
  }

  private void writeKeyValueSeparator(Writer writer) throws IOException {
    writer.write(" = ");
  }

  private void writeValue(MutableTSetXElement tSet, Writer writer) throws IOException {
    String originalValue = tSet.getTranslationText();
    // The value is escaped again, mirroring the decoding done on import.
    originalValue = StringUtilities.encodeUsingEscapeCharacters(originalValue);

    writeQuotedText(originalValue, writer);
    writer.write(";");
    writer.write("\n");
    writer.write("\n");
  }

  private void writeKey(MutableTSetXElement tset, Writer writer) throws IOException {
    // The resname is written without escaping because it already holds the key exactly as it
    // appeared in the strings file.
    String s = tset.getAttribute("resname");
    // Units from other formats (PO entries, say) have no resname: their source text is the key.
    if (0 == s.length())
      s = StringUtilities.encodeUsingEscapeCharacters(tset.getSourceText());
    if ("yes".equals(tset.getAttribute(StringsToXliffConverter.kBareKeyAttribute)))
      writer.write(s);
    else
      writeQuotedText(s, writer);
  }

  private void writeQuotedText(String str, Writer writer) throws IOException {
    writer.write('\"');
    writer.write(str);
    writer.write('\"');
  }

  private void writeNote(MutableTSetXElement tSet, Writer writer) throws IOException {
    NodeIterator nodeIter = tSet.getDirectNotesIterator();

    StringBuffer sbuff = new StringBuffer();
    boolean lineComment = false;
    boolean hasNote = false;

    // Several notes are joined with no separator between them.
    for (Element elem; null != (elem = (Element) nodeIter.nextNode());) {
      hasNote = true;
      String elementValue = XMLUtilities.getElementValue(elem);
      sbuff.append(elementValue);
      lineComment |= "yes".equals(elem.getAttribute(StringsToXliffConverter.kLineCommentAttribute));
    }

    if (!hasNote)
      return;

    if (useMultiLineCommentDelimiters(sbuff.toString(), lineComment)) {
      writer.write("/*");
      writer.write(sbuff.toString());
      writer.write("*/");
    } else {
      writer.write("//");
      writer.write(sbuff.toString());
    }

    writer.write("\n");
  }

  // Block delimiters unless the comment was read as a // comment and still fits on one line.
  private boolean useMultiLineCommentDelimiters(String toTest, boolean wasLineComment) {
    return !wasLineComment || toTest.indexOf('\n') >= 0;
  }
}
