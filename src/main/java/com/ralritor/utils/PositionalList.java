package com.ralritor.utils;

import java.util.Vector;

/**
 * Allows one to insert items on a list but also have add an 
 * associated index to the object. This also clears all 
 * objects ahead of the current position.
 *
 */
public class PositionalList
{
  protected Vector mList = new Vector();  
  protected static final int kInvalidPosition = -1;
  /**
   * -1 means no current item, so the first next moves to index 0.
   */
  protected int mCurrentPosition = kInvalidPosition;
  
  /**
   * Constructor
   */
  public PositionalList()
  {
    super();
  }
  
  public void add(Object aObject)
  {
    mList.add(aObject);
  }
  
  public void addAndMove(Object aObject)
  {
    add(aObject);   
    // This lands on the new item only if the position was at the end before the add.
    next();
  }
  
  /**
   * Drops everything after the current position, appends the object and makes it current; [a, b,
   * c] at 0 plus d gives [a, d] at 1.
   */
  public void insertAndClear( Object aObject )
  {
    clearFromIndex( mCurrentPosition + 1 );
    add( aObject );
    mCurrentPosition++;
  }
  
  /**
   * Clear all the sub pieces in the list
   */
  public void clearAll()
  {
    mCurrentPosition = kInvalidPosition;
    mList.clear();
  }
  
  /**
   * Throw out all stuff after a certain point
   * 
   * @param aIndex
   */
  public void clearFromIndex(int aIndex)
  {
    // -1 clears the list and resets the position; an index past the end leaves the list untouched.
    if( kInvalidPosition == aIndex )
      clearAll();
    else if( aIndex > mList.size() -1 )
      ; // do nothing
    else
      mList.subList(aIndex, mList.size()).clear();
  }
  
  public boolean hasNext()
  {
    return mCurrentPosition + 1 < mList.size();
  }
  
  public Object next()
  {
    return hasNext() ? mList.elementAt(++mCurrentPosition) : null;
  }
  
  public boolean hasPrevious()
  {
    // Index 0 has no previous, so previous never moves the position back to -1.
    return mCurrentPosition > 0;
  }
  
  public Object previous()
  {
    return hasPrevious() ? mList.elementAt(--mCurrentPosition) : null;
  }
  
  public String toString()
  {
    return "PositionalList index = " + mCurrentPosition + "   data = " + mList.toString();
  }
  
}
