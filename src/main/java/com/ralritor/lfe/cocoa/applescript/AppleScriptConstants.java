/*
 * Names of the AppleScript arguments for an XSL processing command: script, output, parameters.
 */
package com.ralritor.lfe.cocoa.applescript;

public interface AppleScriptConstants {

  public static final String kProcessXSLScriptFileArgumentKey = "Script";
  public static final String kProcessXSLOutputFileArgumentKey = "Output";
  public static final String kProcessXSLParametersArgumentKey = "Params";
}
