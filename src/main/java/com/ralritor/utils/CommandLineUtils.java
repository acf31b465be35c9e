package com.ralritor.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * A class with utilities to quickly and easily build command line calls
 * from [lists of] strings. 
 */

public class CommandLineUtils
{
  /**
   * The shared instance.
   */
  private static CommandLineUtils mSharedInstance;
  
  /**
   *  Constructor
   */
  public CommandLineUtils()
  {
    super();
  }
  
  /**
   * Get the shared instance, creating it on first use.
   */
  static public CommandLineUtils sharedInstance()
  {
    if( null == mSharedInstance )
      mSharedInstance = new CommandLineUtils();
    
    return mSharedInstance;
  }
  
  /**
   * Replace the place holder with the new list of arguments
   * 
   * @param aList 
   * @param aPlaceHolder
   * @param aNewListOfStrings
   * @return aList
   */
  static public List replacePlaceHolder(
      List aList, String aPlaceHolder, List aNewListOfStrings )
  {
    int theIndex;
    // aNewListOfStrings must not contain aPlaceHolder, otherwise the search finds it again and the
    // loop never ends.
    while( -1 != (theIndex = aList.indexOf(aPlaceHolder)) ) 
    {
      aList.remove(theIndex);
      // Each placeholder is spliced out in place, so aList must be modifiable; [a, X, b] with X
      // replaced by [1, 2] becomes [a, 1, 2, b].
      aList.addAll( theIndex, aNewListOfStrings );
    }
    
    return aList;
    
  }
  
  /**
   * Replace the place holder with the string
   * 
   * @param aList 
   * @param aPlaceHolder
   * @param aString
   * @return aList
   */
  static public List replacePlaceHolder(
          List aList, String aPlaceHolder, Object aString )
  {
    int theIndex;
    while( -1 != (theIndex = aList.indexOf(aPlaceHolder)) ) 
    {
      // aString must not equal aPlaceHolder, or the same slot keeps matching.
      aList.set(theIndex, aString );
    }
    
    return aList;
  }
  
  /**
   * Convenience wrapper around the Runtime's exec method. 
   * 
   * @param aList
   * @return the started process
   * @throws IOException
   */
  static public Process exec( List aList ) 
  	throws IOException
  {
    Process theP = null;
    // Every element must be a String or the array store fails. The first element is the program
    // and the rest are its arguments, passed without a shell.
    return Runtime.getRuntime().exec((String[])aList.toArray( new String[1] ));
  }
  
  /**
   * Runs a list of string as a command and waits for it to finish.
   * 
   * @param aList A list of strings representing the command and
   *  arguments .
   * @return the finished process
   * @throws IOException
   */
  static public Process execAndWaitForFinish( List aList ) 
  	throws IOException
  {
    Process theP = exec( aList );
    
    if( null != theP )
    {
      try
      {
        // On interrupt the trace is printed and the process is returned, possibly still running,
        // with the thread's interrupt status restored.
        theP.waitFor();
      }
      catch( InterruptedException ie ) {
    	ie.printStackTrace();
    	Thread.currentThread().interrupt();
      }
    }
    
    return theP;
  }

  /**
   * Print the process's error output until it ends, without recording it.
   * 
   * @param aP
   * @throws IOException
   */
  static public void waitForProcess( Process aP ) 
  	throws IOException
  {
    // Only the error stream is printed, and the method returns when that stream closes; standard
    // output is drained and discarded in the background.
    drainInBackground( aP.getInputStream() );
    InputStream theErrorStream = aP.getErrorStream();
    BufferedReader theB = new BufferedReader( new InputStreamReader( theErrorStream ));
    String theString;
    
    while( null != (theString = theB.readLine()) )
    {
      System.out.println(theString);
    }
    
  }

  /**
   *  Wait for the process to finish but record the error output and send back
   *  to the caller.
   *  
   * @param aP
   * @return The string of the error output.
   * @throws IOException
   */
  static public String waitForProcessAndRecordErrorStream( Process aP ) 
  	throws IOException
  {
    drainInBackground( aP.getInputStream() );
    InputStream theErrorStream = aP.getErrorStream();
    BufferedReader theB = new BufferedReader( new InputStreamReader( theErrorStream ));
    String theString;
    StringBuffer theErrorBuffer = new StringBuffer();
    
    
    while( null != (theString = theB.readLine()) )
    {
      // Lines are stored without their line breaks, so "a" and "b" are recorded as "ab" but
      // printed on separate lines.
      theErrorBuffer.append( theString );
      System.out.println(theString);

    }
    // After the error stream closes, exitValue is polled until the process has exited.
    while( true ){
      try{
        int exitValue = aP.exitValue();
        break;
      }
      catch( IllegalThreadStateException e ){
        System.out.println("Process not finished yet");
      }
    }
    
    return theErrorBuffer.toString();
  }

  /**
   * Read and discard a stream on a daemon thread until it ends, then close it.
   */
  public static void drainInBackground( final InputStream aStream )
  {
    Thread theT = new Thread() {
      public void run() {
        byte[] theBuf = new byte[4096];
        try {
          while( -1 != aStream.read( theBuf ) ) { }
        }
        catch( IOException e ) { }
        finally {
          try { aStream.close(); }
          catch( IOException e ) { }
        }
      }
    };
    theT.setDaemon( true );
    theT.start();
  }
}
