package com.ralritor.utils;

import java.util.HashMap;

/**
 * Times items by key; start attaches a fresh LittleTimer to each one. Nothing is logged until
 * suspendLogging(false) is called.
 */
public class DebugTimer 
{
  /** The shared debug timer in case they want all threads to participate in 
   * the logging and suspension.
   */
  protected static DebugTimer mSharedInstance;
  /** Option to turn on and off logging in the shared DebugTimer */
  protected boolean mLoggingAllowed = false;
  
  /** 
   * Table of the timers currently running, keyed by the timed item.
   */
  protected HashMap mStorage = new HashMap();

  /**
   * Constructor
   */
  public DebugTimer()
  {
  }

  /** The shared instance of the DebugTimer class 
   * 
   */
  static synchronized public DebugTimer sharedInstance() 
  {
  	if( null == mSharedInstance )
  	{
  		mSharedInstance = new DebugTimer();
  	}
  	
  	return mSharedInstance;
  }
  /**
   * Add an item to the list of items being timed
   * 
   * @param aItem
   */
  public synchronized void start(Object aItem)
  {
    // Starting an item that is already being timed replaces its timer and restarts its clock.
    mStorage.put( aItem, new LittleTimer() );
  }

  public void logTime( Object aItem )
  {
  	logTime( aItem, "" );
  }
  
  /**
   * Log the time 
   * 
   * @param aItem
   */
  public synchronized void logTime(Object aItem, String aString)
  {
    // While logging is off nothing prints, and that includes the final line from stop.
    if( this.okayToLog(aItem) )
    {
      Object theTimerVal = mStorage.get(aItem);
      if( null != theTimerVal )
      {
        ((LittleTimer)theTimerVal).timeSinceStart(aString);
      }
	 }
  }

	/**
	 * Tells whether logging is currently allowed for the item.
	 */
	public boolean okayToLog( Object aItem )
	{
		return mLoggingAllowed;
	}

  /**
   * Stop timing an item
   * 
   * @param aItem
   */
  public synchronized void stop(Object aItem, String aString)
  {
    logTime( aItem, aString );
    // The item is removed whether or not anything was logged.
    mStorage.remove(aItem);
  }
  
  protected void stop(Object aItem, String aString, int ignored )
  {
  }
	
	/**
	 * Stop logging time for anything using this timer.
	 */
	public void suspendLogging( boolean suspend )
	{
    // true turns logging off and false turns it on.
    mLoggingAllowed = !suspend;
	}
}
