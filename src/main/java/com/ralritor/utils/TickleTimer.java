/*
 * Thread that sleeps for the set period, then calls its client's tickle with itself and the user
 * object, looping until stopTickling is called.
 */
package com.ralritor.utils;

/**
 * Simple timer that provides a tickle event to interested parties.
 *
 */
public class TickleTimer extends Thread
{
  public TickleTimer(TickleTimerClient aClient, long aMilisecondPeriod, Object aUserObject)
  {
    setPeriod(aMilisecondPeriod);
    setUserObject(aUserObject);
    mClient = aClient;
  }
  
  protected long mPeriodInMilliSeconds;
  protected volatile boolean mHandbrake;
  protected Object mUserObject;
  protected TickleTimerClient mClient;
  
  public void run()
  {
    // Because run resets the flag, a stopTickling call made before start is lost.
    mHandbrake = false;
    while( false == mHandbrake ) {
      try {
        // An interrupted sleep is only printed, so the tickle fires early and the loop goes on.
        sleep( mPeriodInMilliSeconds );
      }
      catch( Exception e ){
        e.printStackTrace();
      }
    
      // The flag is checked only before sleeping, so one last tickle can follow stopTickling.
      mClient.tickle( this, mUserObject );
    }
  }
  
  public void setPeriod( long aPeriodInMilliSeconds )
  {
    mPeriodInMilliSeconds = aPeriodInMilliSeconds;
  
  }
  public void setUserObject( Object aObject )
  {
      mUserObject = aObject;
  }

  public void stopTickling(){
    mHandbrake = true;
  }
}
