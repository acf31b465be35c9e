package com.ralritor.utils;

import java.util.Date;

/** A Little timer class to make it simple to put timers into the code */
public class LittleTimer 
{
  /**
   * The clock starts when the timer is constructed.
   */
  Date mDate = new Date();

	public long timeSinceStart(String aTag)
	{
		long theMilliseconds = timeSinceStart();
		
		// Prints to standard error as "tag 123ms".
		System.err.println( aTag + " " + theMilliseconds + "ms" );
		
		return theMilliseconds;
	}

	public long timeSinceStart()
	{
		Date theDate = new Date();
		
		return theDate.getTime() - mDate.getTime();
	}
}
