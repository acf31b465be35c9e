/*
 * Thread with volatile flags for a cooperative stop request and a self-reported finish, readable
 * from other threads.
 */
package com.ralritor.utils;

public class LFStoppableThread extends Thread 
{
    volatile boolean mShouldStopFlag = false;
    volatile boolean mFinishedFlag = false;

    protected boolean wasAskedToStop( )
    {
      return mShouldStopFlag;
    }
    
    /**
     * Only sets the flag; the thread keeps running until its own code checks wasAskedToStop.
     */
    public void Stop( )
    {
      mShouldStopFlag = true;
    }
    
    public boolean isFinished()
    {
    	return mFinishedFlag;
    }
    
    public void threadDidFinish()
    {
      mFinishedFlag = true;
    }
}
