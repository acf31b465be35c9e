/*
 * Checked exception that carries its message together with the Process it concerns, returned by
 * getProcess.
 */
package com.ralritor.utils;

public class CommandException extends Exception
{
  private Process mProcess;
  
  /**
   * Constructor
   */
  public CommandException(Process aProcess, String aMessage)
  {
    super(aMessage);
    
    mProcess = aProcess;
  }
  
  public Process getProcess()
  {
    return mProcess;
  }
}
