package com.ralritor.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.math.IntRange;
import org.incava.util.diff.Difference;

/**
 * Takes a word-level diff of two word arrays and builds a merged word list plus character ranges
 * of the added and deleted words.
 */
public class StringDifferences
{
  //
  // Constructor arguments
  //
  protected List differences;
  protected String[] first;
  protected String[] second;
  
  //
  // Derived information
  //
  protected List combinedTextAdditions;
  protected List combinedTextDeletions;
  protected String combinedText;
  protected List combinedList;
 
  public StringDifferences( List aDifferences, String[] aFirst, String[] aSecond )
  {
    differences = aDifferences;
    first = aFirst;
    second = aSecond;    
  }
  
  /**
   * Rebuild first to resemble second by adding terms
   * from second to first.
   * 
   * The differences are walked from last to first so earlier
   * insert positions stay valid.
   * 
   * @return the combined list of words
   */
  protected List generateCombinedList()
  {
    ArrayList theResult = new ArrayList(Arrays.asList(first));
    Difference d;
    int          aa;        // Added end
  
    ListIterator anIterator = differences.listIterator(differences.size());
    while( anIterator.hasPrevious() ){
      d = (Difference) anIterator.previous();
      aa = d.getAddedEnd();
      // An added end of -1 marks a pure deletion, which contributes nothing to insert.
      if( -1 != aa)
      {
        addWord( second, d, theResult );
      }
    }
    
    return theResult;
  }
  
  /**
   * Get the character ranges of the deleted words within first
   * 
   * @return list of IntRange
   */
  public List getDeletionRanges()
  {
    List theDeletions = getDeletedWords( first, differences );
    return getWordRanges( Arrays.asList(first), theDeletions );
  }
  
  protected List generateCombinedDeletionRanges()
  {
    List theDeletions = getDeletedWords( first, differences );
    // Called for its side effect of filling combinedList.
    getCombinedText();
    
    return getWordRanges( combinedList, theDeletions );
  }
  
  protected List generateCombinedAdditionRanges()
  {
    List theAdditions = getAddedWords( second, differences );
    getCombinedText();
    
    return getWordRanges( combinedList, theAdditions );
  }
  
  public List getAdditionRanges()
  {
    List theAdditions = getAddedWords( second, differences );
    return getWordRanges( Arrays.asList(second), theAdditions );
  }
  
  /**
   * Find the character ranges of the given words (matched by identity,
   * in order) within the space-joined text of aCombinedList.
   * 
   * @param aCombinedList
   * @param aDeletions
   * @return list of IntRange
   */
  protected List getWordRanges( List aCombinedList,  List aDeletions )
  {
    ArrayList theResult = new ArrayList();
    
    Iterator anIterator = aDeletions.iterator();
    Object next = anIterator.hasNext() ? anIterator.next() : null;
    
    int theLocation = 0;
    
    Iterator iterator = aCombinedList.iterator();
    // Words must occur in aCombinedList in the same order as in aDeletions; once one is not found,
    // the later ones get no range.
    while( iterator.hasNext() && null != next )
    {
      String string = (String) iterator.next();
      int currentLength = string.length();
      if( string == next ) 
      {
        // Ranges are inclusive and count one space between words, so in "a x b c" the word "x" is
        // 2..2 and "b" is 4..4.
        theResult.add( new IntRange(theLocation, theLocation + currentLength - 1 ) );
        if( anIterator.hasNext() )
          next = anIterator.next();
        else
          break;
      }
      // add one to account for the space after it
      theLocation += currentLength + 1;
    }

    return theResult;
  }

  /**
   * Get a list of the Deleted objects
   * 
   * @param aSide
   * @param aDifference
   * @return the deleted words
   */
  private List getDeletedWords( String[] aSide, List aDifference )
  {
    List theResult = new ArrayList();
    
    for( Iterator anIterator = aDifference.iterator(); anIterator.hasNext(); ){
      Difference d = (Difference) anIterator.next();
      
      if( -1 != d.getDeletedEnd() ){
        // Start and end are both inclusive indexes into aSide.
        int l = d.getDeletedEnd() + 1;
        for( int i = d.getDeletedStart(); i < l; i++ ){
          theResult.add(aSide[i]);
        }
      }
    }
    
    return theResult;
  }
  
  private List getAddedWords( String[] aSide, List aDifference )
  {
    List theResult = new ArrayList();
    
    for( Iterator anIterator = aDifference.iterator(); anIterator.hasNext(); ){
      Difference d = (Difference) anIterator.next();
      
      if( -1 != d.getAddedEnd() ){
        int l = d.getAddedEnd() +1;
        for( int i = d.getAddedStart(); i < l; i++ ){
          theResult.add(aSide[i]);
        }
      }
    }
      
    return theResult;
  }
  
  protected void addWord(final String[] aSource, Difference aDiff, List aTarget)
  {
    int al = aDiff.getAddedEnd();
    // Added words go in at the deletion start, ahead of the deleted words, which stay. For first
    // [a, b, c] and second [a, x, c], with b deleted and x added at index 1, the result is [a, x,
    // b, c].
    int ai = aDiff.getDeletedStart();
    int as = aDiff.getAddedStart();
    for( ; as <= al; as++, ai++ )
      aTarget.add(ai, aSource[as]);
    
  }
  
  /**
   * This is cached because it can be expensive to calculate
   * the combined text each time you want to do deletes and
   * inserts.
   */
  public List getCombinedTextAdditions()
  {
    if( null == combinedTextAdditions ){
      combinedTextAdditions = generateCombinedAdditionRanges();
    }
    
    return combinedTextAdditions;
  }
  
  /**
   * This is cached because it can be expensive to calculate
   * the combined text each time you want to do deletes and
   * inserts.
   */
  public String getCombinedText()
  {
    // combinedList and combinedText are filled together, so combinedList is valid only once
    // combinedText is non-null.
    if( null == combinedText ){
      combinedList = generateCombinedList();
      // Words are joined with single spaces, which is what the +1 in getWordRanges counts on.
      combinedText = StringUtils.join( combinedList.iterator(), ' ' );
    }
    
    return combinedText;
  }
  
  /**
   * This is cached because it can be expensive to calculate
   * the combined text each time you want to do deletes and
   * inserts.
   */
  public List getCombinedTextDeletions()
  {
    if( null == combinedTextDeletions ){
      combinedTextDeletions = generateCombinedDeletionRanges();
    }
    
    return combinedTextDeletions;
  }


/* --------------------------------------------------------- */
/*                                                           */
/* ------------------  O V E R R I D E S ------------------- */
/*                                                           */
/* --------------------------------------------------------- */

  public String toString()
  {
    return new ToStringBuilder(this)
    .append("differences", differences)
    .append("Combined Text", combinedText)
    .append("deletions", combinedTextDeletions)
    .append("additions", combinedTextAdditions)
    .toString();
    
  }
}
