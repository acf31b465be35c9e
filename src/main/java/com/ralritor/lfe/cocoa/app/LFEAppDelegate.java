package com.ralritor.lfe.cocoa.app;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.foundation.NSBundle;

public class LFEAppDelegate {

  /**
   * The launcher's part: loads the main nib that Info.plist names and runs the application with
   * the files given.
   */
  public static void main(String[] files) {
    NSApplication app = NSApplication.sharedApplication();
    NSApplication.loadNibNamed((String) NSBundle.mainBundle().objectForInfoDictionaryKey("NSMainNibFile"), app);
    app.run(files);
  }

  /**
   * Runs once the nib has loaded and installs an AppDelegate as the application delegate.
   */
  public void awakeFromNib() {
    AppDelegate appDelegate = new AppDelegate();
    NSApplication.sharedApplication().setDelegate( appDelegate );
  }
}
