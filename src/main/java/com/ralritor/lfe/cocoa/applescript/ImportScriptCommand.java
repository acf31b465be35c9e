package com.ralritor.lfe.cocoa.applescript;

import com.apple.cocoa.foundation.NSScriptCommand;
import com.apple.cocoa.foundation.NSScriptCommandDescription;
import com.ralritor.lfe.cocoa.windows.WindowHolder;
import com.ralritor.lfe.cocoa.windows.progress.ImportProgressWindowController;
import com.ralritor.loc.LocUtils;

/***
Imports a file into the form of a full Xliff document, showing the
progress of the import in a window.
***/
public class ImportScriptCommand extends NSScriptCommand {

  public ImportScriptCommand( NSScriptCommandDescription inDescription ) {
    super( inDescription );
  }

  /**
   * The direct parameter must be a String path. Any other type, or any failure creating or showing
   * the window, becomes script error 6 instead of propagating.
   */
  public Object performDefaultImplementation() {
    try {
      // A parameter that is not a String throws ClassCastException here, caught below.
      String filePath = ( String ) directParameter();
      ImportProgressWindowController controller =
          new ImportProgressWindowController( filePath, null, null );
      controller.showWindow( this );
      WindowHolder.sharedInstance().add( controller );
    } catch ( Exception ex ) {
      //We'll just ignore the command and reply with a script error
      setScriptErrorString( LocUtils.locString(
          "Unsupported type of object used to specifiy the file to import.",
          "Returned as an AppleScript Error"
      ) );
      setScriptErrorNumber( 6 );
    }
    return "Hello There";
  }
}
