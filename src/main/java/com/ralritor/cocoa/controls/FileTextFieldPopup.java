/*
 * Shows only the file name in the popup field's display, by taking the last part of each menu
 * item's path title rather than the whole path.
 */
package com.ralritor.cocoa.controls;

import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSTextField;
import com.ralritor.lfe.utils.FileUtilities;

public class FileTextFieldPopup extends TextFieldWithPopup
{
  public FileTextFieldPopup(NSTextField text_field) {
      super(text_field);
  }

  protected String getTitle(NSMenuItem item) {
      return FileUtilities.getFilenameFromPath(item.title());
  }
  
}
