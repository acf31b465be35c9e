package com.ralritor.ui.status;

public interface StatusWriter
{
  /**
   * Display the status. The message will probably eventually get converted
   * into a string but this is up to the listener.
   * 
   * @param aMessage The message is an object so people can pass in 
   * a string or a list of strings. It is then up to the writer
   * to decide whether or not it wants to convert it into a string
   * or do something else with the message.
   */
  public void displayStatus(Object aMessage);
}
