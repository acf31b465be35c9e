/*
 * Callback a TickleTimer invokes after each period, passing itself and its user object.
 */
package com.ralritor.utils;

public interface TickleTimerClient 
{
  public void tickle( TickleTimer aTimer, Object aObject );
}
