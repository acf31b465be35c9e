package com.ralritor.ui.status;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Holds the current status and passes each new one to every registered writer.
 */
public class StatusController 
{
	//
	// Members
	//
  public Vector mWriters = new Vector();
	public boolean mTemporaryFlag;
	
	//
	// Storage for all the controller and their keys
	//
	public HashMap mStatusControllers = new HashMap();
	//
	// The user can store a key of their choice here.
	//
  public Object mKey;
	
	// Status that was current before the current status was set.
	public Object mPreviousStatus;
	// The current status value.
	public Object mCurrentStatus;
  
	/*
	 * Add a controller to the mStatus Controllers hash.
	 */
	protected void addController( Object key)
	{
		if( null != key){
		  mStatusControllers.put(key, this);
		}
	}
	
	/*
	 * Remove the controller from the mStatusControllers hash.
	 */
	protected void removeController()
	{
    mStatusControllers.remove( mKey );
	}
  
  public StatusController( StatusWriter writer )
  {
    addWriter( writer );
  }
  
  public StatusController( Object key, StatusWriter writer )
  {
    mKey = key;
    addWriter( writer );
    addController( key );  
  }

	/*
	 * Point the the status controller to another key.
	 */
	public void changeKey( Object newKey ) 
	{
		removeController();
		mKey = newKey;
		addController(newKey);
	}
	
	/**
	 * Forward the status message to every registered writer
	 * 
	 */
	protected void writeOutStatus( Object aString )
	{ 
	  Enumeration theWriters = mWriters.elements();
	  while( theWriters.hasMoreElements() )
	  {
	    StatusWriter nextWriter = (StatusWriter) theWriters.nextElement();
	    // Writers are called in the order they were added; if one throws, later writers are
	    // skipped and the current status is left unchanged.
	    nextWriter.displayStatus(aString);
	  }
	}
	
	/**
	 * Send this message to the writers and remember it as the current status
	 * 
	 * @param aString
	 */
	public void setStatus(Object aString)
	{
	    // Writers are notified before mCurrentStatus changes, so a writer that calls
	    // getCurrentStatus during displayStatus still sees the old value.
	    writeOutStatus(aString);
			
	    mCurrentStatus = aString;
	}
	
	/**
	 * Set the temporary status to appear for aMillis time period.
	 * Currently does nothing.
	 * 
	 * @param aString
	 * @param aMilliPeriod
	 */
	public void setTemporaryStatus(Object aString, int aMilliPeriod)
	{
	}
	
	
	/**
	 * Return the current status
	 * 
	 * @return Object
	 */
	public Object getCurrentStatus()
	{
		return mCurrentStatus;
	}
	/**
	 * Reports a null key; no controller is looked up, so this always returns null.
	 */
	public static StatusController getControllerForKey( Object key ){
    if( key == null )
        System.out.println("getControllerForKey() : key must not be null"); 
      
    return null;
	}
	
  /**
   * Add a StatusWriter to the list of writers
   * 
   * @param writer
   */
  public void addWriter(StatusWriter writer )
  {
    // The Vector keeps duplicates, so a writer added twice shows every status twice, and
    // removeWriter takes out only one copy.
    mWriters.add(writer);
  }
  
  /**
   * Remove a StatusWriter from the list of writers
   * 
   * @param writer
   */
  public void removeWriter(StatusWriter writer )
  {
    mWriters.remove(writer);
  }
  

}
