package com.ralritor.lfe.cocoa.app;

import com.apple.cocoa.application.NSApplication;

public class LFEAppDelegate {

  /**
   * Runs once the nib has loaded and installs an AppDelegate as the application delegate.
   */
  public void awakeFromNib() {
    AppDelegate appDelegate = new AppDelegate();
    NSApplication.sharedApplication().setDelegate( appDelegate );
  }
}
