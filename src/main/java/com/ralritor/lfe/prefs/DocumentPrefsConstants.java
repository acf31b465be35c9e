/*
 * Key names under which a document's window position and size, last visited element, and original
 * file type and text encoding are stored as preferences.
 */
package com.ralritor.lfe.prefs;

public interface DocumentPrefsConstants {
  public static final String kWindowPosition = "window-position";
  public static final String kX = "x";
  public static final String kY = "y";
  public static final String kWidth = "height";
  public static final String kHeight = "width";
  public static final String kLastElementVisitedID = "lastElementID";
  public static final String kLFEOriginalFileType = "originalFileType";
  public static final String kLFEOriginalTextEncoding = "originalTextEncoding";
}
