/*
 * Implements StatusWriter by setting each status object as the object value of one Cocoa control,
 * replacing what the control showed before.
 */
package com.ralritor.cocoa.controls;

import com.apple.cocoa.application.NSControl;
import com.ralritor.ui.status.StatusWriter;

public class NSControlStatusWriter implements StatusWriter
  {
  public NSControl mDisplayControl;

  public NSControlStatusWriter(NSControl control)
    {
    super();
    mDisplayControl = control;
    }
  
  public void displayStatus(Object status)
    { mDisplayControl.setObjectValue(status); }
  
  }
