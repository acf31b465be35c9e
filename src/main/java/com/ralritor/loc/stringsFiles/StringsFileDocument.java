package com.ralritor.loc.stringsFiles;

import java.util.ArrayList;

/**
 * This is the "document" in which Entry objects are placed. It is simply an
 * ArrayList with convenience methods
 */
public class StringsFileDocument
{
  private String mOriginalFilename;
  private String mOriginalFileEncoding;
  /**
   * Entries are kept in file order. getStorage hands out this same list, so changes made by
   * callers change the document.
   */
  private ArrayList mStorage;

  public void setOriginalFilename(String filename)
  {
    mOriginalFilename = filename;
  }

  public String getOriginalFilename()
  {
    return mOriginalFilename;
  }

  public String getOriginalFileEncoding()
  {
    return mOriginalFileEncoding;
  }

  /**
   * Add a string file entry to the end of the document
   * @param entry the entry to add
   */
  public void add(Entry entry)
  {
    mStorage.add(entry);
  }

  public void setEncoding(String encoding)
  {
    mOriginalFileEncoding = encoding;
  }

  /**
   * Returns the same field as getOriginalFileEncoding.
   */
  public String getEncoding()
  {
    return mOriginalFileEncoding;
  }

  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    if (null != getOriginalFileEncoding())
      buf.append("Encoding = '").append(getOriginalFileEncoding()).append("'").append(Entry.kNewLine);
    else
      buf.append("Encoding Unknown").append(Entry.kNewLine);
    // Lists every entry through each Entry's own toString.
    buf.append(mStorage);
    return buf.toString();
  }

  /**
   * Retrieve the storage area for this document
   */
  public ArrayList getStorage()
  {
    return mStorage;
  }

  /**
   * Used when the encoding is known before any entries are added.
   */
  public StringsFileDocument(String encoding)
  {
    this();
    setEncoding(encoding);
  }

  public StringsFileDocument()
  {
    mStorage = new ArrayList();
  }
}
