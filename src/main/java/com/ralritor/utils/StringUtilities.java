package com.ralritor.utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StringUtilities 
{
	/**
	 * Characters removed by the default fuzzy comparison: whitespace, the double quote and some
	 * punctuation.
	 */
	private static final String kDefaultSpecialCharacters = " \n\t\r\",.:;-+&%!";
	
	//
	// Escape characters. 'b', 't', 'n', 'f', 'r', '\"', '\'', '\', and "\ddd" (octal) are the only escape characters in Java.
	//
	// For our purposes, we'll use '\' as an escape character start, but will worry only about the canonical: 'b', 't', 'n', 'f', 'r', '\"', ' and '\'.
	// For JavaScript, Java, and SmallTalk, '\' is the escape character.
	//
	public static final char kStartOfEscapeSequence = '\\';
	
	/**
	*	Map of escape code to the character it stands for
	*		Key: String holding the code
	*			Value: String holding the character
	*/
	private static HashMap mEscapeCharacterToCodeMap = null;
	
	/**
	* Returns the mapping of escapeable characters to their code representation. This mapping provides a nice little lookup table.
	*
	* @result	the map, already initialized
	*/
	public static Map getEscapeToCodeMapping()
	{
		// Built on first call; keys are the letters that follow the backslash. The same map
		// instance is returned on every call.
		if ( mEscapeCharacterToCodeMap == null )
		{		
			mEscapeCharacterToCodeMap = new HashMap();
	
			mEscapeCharacterToCodeMap.put("b", "\b");
			mEscapeCharacterToCodeMap.put("t", "\t");
			mEscapeCharacterToCodeMap.put("n", "\n");
			mEscapeCharacterToCodeMap.put("f", "\f");
			mEscapeCharacterToCodeMap.put("r", "\r");
			mEscapeCharacterToCodeMap.put("\"", "\"");
			mEscapeCharacterToCodeMap.put("\\", "\\"); // when we're dealing with Strings, take the literal character.		
		}
		
		return mEscapeCharacterToCodeMap;
  }
	
	/**
	* Convert a string to a new string, encoding certain characters using the escape-character (which is a backslash).
	*
	* @param  aString  	the String to be encoded
	* @return			the converted String
	*/
	public static String encodeUsingEscapeCharacters( String aString )
	{
		StringBuffer theString = new StringBuffer( aString );
		// The backslash must be doubled first; done later, it would also double the backslashes
		// just inserted, turning a tab into a doubled backslash followed by t.
		replace( theString, "" + kStartOfEscapeSequence, kStartOfEscapeSequence + "" + kStartOfEscapeSequence );
		// Backspace and form feed are written as char codes. The single quote is not encoded,
		// although decoding accepts it.
		replace( theString, "" + (char) 8, kStartOfEscapeSequence + "b" );
		replace( theString, "" + '\t', kStartOfEscapeSequence + "t" );
		replace( theString, "" + '\n', kStartOfEscapeSequence + "n" );
		replace( theString, "" + (char) 12, kStartOfEscapeSequence + "f" );
		replace( theString, "" + '\r', kStartOfEscapeSequence + "r" );
		replace( theString, "" + '\"', kStartOfEscapeSequence + "\"" );
		return theString.toString();
	}

	/**
	 * Replace all occurrences of <code>toReplace</code> with <code>replacement</code>.  This replaces all occurences,
	 * not just one.
	 *
	 * @param		source				The String in which you want to replace all occurrences of a segment with a different segment.
	 * @param		toReplace			The String fragment you are interested in finding and replacing.
	 * @param		replacement		The String fragment that will replace toReplace.
	 * @return       					The string with all occurrences of toReplace replaced by replacement.
	 */
	public static String replace(String source, String toReplace, String replacement)
	{
	StringBuffer anObject = new StringBuffer(source);
	replace(anObject, toReplace, replacement);
	return anObject.toString();
	}

	/**
	 * Replace all occurrences of <code>toReplace</code> with <code>replacement</code>.  This replaces all occurances,
	 * not just one.  This works on StringBuffers instead of Strings.
	 *
	 * @param		anObject				The StringBuffer in which you want to replace all occurrences of a segment with a different segment.
	 * @param		toReplace			The String fragment you are interested in finding and replacing.
	 * @param		replacement		The String fragment that will replace toReplace.
	 */
	 public static void replace(StringBuffer anObject, String toReplace, String replacement)
	{
		int thePreviousIntersection = -1;
		int theCurrentIntersection;
		int theSearchTargetLength = toReplace.length();

		// The next search starts just past the inserted text, so a doubled backslash is not
		// matched again.
		while (-1 != (theCurrentIntersection = anObject.toString().indexOf(toReplace, thePreviousIntersection + 1))) {
			anObject.replace(theCurrentIntersection, theCurrentIntersection + theSearchTargetLength, replacement);
			thePreviousIntersection = theCurrentIntersection + replacement.length() - 1;
	  }
	}

	/**
	* Convert a string to a new string, decoding certain escaped characters using the escape-character (which is a backslash).
	*
	* @param  aString  	the String to be decoded
	* @return			the converted String
	*/
	public static String decodeUsingEscapeCharacters( String aString )
	{
		String theResult = aString;
		
		if ( -1 != aString.indexOf( kStartOfEscapeSequence ) )
		{
			StringBuffer theString = new StringBuffer( aString );
			// Decoding is done in place: the backslash is deleted, its code is replaced, and i
			// then moves past the decoded character. So an escaped backslash followed by n gives a
			// backslash and n, not a newline. Unknown codes such as "\q" are left as they are.
			for ( int i = 0; i < theString.length(); i++ ) 
			{
				// a trailing escape character has nothing to decode
				if ( theString.charAt( i ) == kStartOfEscapeSequence && i + 1 < theString.length() ) 
				{
					char theReplacementCharacter = getCharacterForEscapedCharacter( theString.charAt( i + 1 ) );
					if ( '\0' != theReplacementCharacter ) 
					{
						theString.deleteCharAt( i );
						theString.setCharAt( i, theReplacementCharacter );
					}
				}
			}
			theResult =theString.toString();
		}
		
		return theResult;
	}

	/**
	* Returns the character for the escaped character, like '\n' for 'n'.
	* @param  code  just the character, not the escape character which immediately preceeded this in the string
	* @return			the decoded character, or '\0' if the code is unknown
	*/
	private static char getCharacterForEscapedCharacter( char code )
	{
		int theCharacterCode = 0;
		
		switch ( code )
		{
			case 'b':	theCharacterCode = 8;	break;
			case 't':	theCharacterCode = 9;	break;
			case 'n':	theCharacterCode = 10;	break;
			case 'f':	theCharacterCode = 12;	break;
			case 'r':	theCharacterCode = 13;	break;
			case '\"':	theCharacterCode = 34; break;
			case '\'':	theCharacterCode = 39; break;
			case '\\':	theCharacterCode = 92; break;
			// Returning '\0' for unknown codes is how the caller knows to leave them alone.
			default:								theCharacterCode = 0; break; 
		}
		
		return ( char ) theCharacterCode;
	}

	/**
	* Determines if the provided strings are similar, ignoring cases they aren't supposed to care about.
	* In this instance, the cases they aren't supposed to care about are spaces, newlines, tabs, returns, punctuation and stuff.
	*
	* @param   source  The first string.
	* @param   fragment  The second string.
	* @param specialCharacters  The characters ignored when comparing strings.
	* @return  true if the stripped source occurs in the stripped fragment
	*/
	public static boolean makeFuzzyAndCompare ( String source, String fragment, String specialCharacters )
	{
		boolean theResult = false;

		// Returns false when either string is empty.
		if(source.length() > 0 && fragment.length() > 0) {
			// The stripped source is passed as the fragment, so the result is true when the
			// stripped source occurs inside the stripped fragment. ("Hello, World", "well hello
			// world!") compares "helloworld" with "wellhelloworld" and returns true.
			theResult = newSlightlyFuzzyCompare( fuzzyStripString( source, specialCharacters ), fuzzyStripString( fragment, specialCharacters ) );
		}

		return theResult;

	}

	/**
	*	@param		aString					The String that needs to be fuzzily stripped.
	*/
	public static String fuzzyStripString( String aString )
	{
		return fuzzyStripString( aString, kDefaultSpecialCharacters );
	}

	/**
	*	@param		aString					The String that needs to be fuzzily stripped.
	*/
	public static String fuzzyStripString( String aString, String specialCharacters )
	{
		StringBuffer theStrippedString = new StringBuffer();
		int theLength = aString.length();
		for( int i = 0; i < theLength; i++ ) {
			char theChar = aString.charAt( i );
			if( -1 == specialCharacters.indexOf( theChar) ) {   // must make sure that the special characters aren't included.
	 			theStrippedString.append( theChar );
	  		}
		}
		
		// Lowercasing happens after stripping and uses the default locale.
		return theStrippedString.toString().toLowerCase();
	}

	/**
	* Determines if the provided strings are similar, ignoring cases they aren't supposed to care about.
	* In this instance, the cases they aren't supposed to care about are spaces, newlines, tabs, returns, punctuation and stuff.
	*
	* @param   source  The first string.
	* @param   fragment  The second string.
	* @return  true if the stripped source occurs in the stripped fragment
	*/
	public static boolean makeFuzzyAndCompare ( String source, String fragment )
	{
		return makeFuzzyAndCompare( source, fragment, kDefaultSpecialCharacters );
	}


	/**
	* Determines if the provided strings are similar, ignoring cases they aren't supposed to care about.
	* In this instance, the cases they aren't supposed to care about are spaces, newlines, tabs, returns, punctuation and stuff.
	*
	* @param   fragment  The string looked for.  This must be already stripped of all special characters--an optimization
	* @param   aString  The string searched--this must also be stripped of all special characters.
	* @return  true if fragment occurs in aString
	*/
	public static boolean newSlightlyFuzzyCompare ( String fragment, String aString )
	{
		boolean theResult = false;

		// An empty string on either side gives false, even though an empty fragment would
		// otherwise match anywhere.
		if(fragment.length() > 0 && aString.length() > 0) {
			theResult = (-1 != aString.indexOf( fragment ));
		}

		return theResult;

	}

	/**
	* @param aString  the String to evaluate
	* @return         the number of words in the phrase
	*/
	public static int countWords( String aString )
	{
		int theWordCount = 0;
		int theLength = aString.length();
		boolean theLastCharacterWasNotAWordCharacter = true;
		
		for( int i = 0; i < theLength; i++ )
		{
			char theCurrentChar = aString.charAt( i );
			// Whitespace and the listed punctuation separate words, and a word is counted when a
			// run of other characters ends. "well-known, fine" counts 3, and "don't" counts 1.
			if ( Character.isWhitespace( theCurrentChar ) || -1 != ":-,.\\<>{}()!@".indexOf(theCurrentChar) ) 
			{
				if ( false == theLastCharacterWasNotAWordCharacter )
					theWordCount++;
				
				theLastCharacterWasNotAWordCharacter = true;

			} 
			else 
			{
				theLastCharacterWasNotAWordCharacter = false;
			}
		}
		
		if ( false == theLastCharacterWasNotAWordCharacter )
			theWordCount++;				// at the end of the string, there's one more word.
		
		return theWordCount;
	}

  public static String format( String aPattern, Object[] aObjects )
  {
    // MessageFormat rules apply: a single quote starts quoted text, so "it's {0}" must be written
    // "it''s {0}".
    return new MessageFormat(aPattern).format(aObjects);    
  }
  
	public static String format( String aPattern, int aInt)
	{
    // The number is formatted through MessageFormat with locale grouping, so 1234 becomes "1,234"
    // in an English locale.
    return format( aPattern, new Object[] {new Integer(aInt) } );    
	}
  
  public static String format( String aPattern, Object aObject)
  {
    return format( aPattern, new Object[] { aObject } );    
  }

public static List splitQuotedText( 
  String aStringToSplit, 
  String aStartToken, String aInnerToken, String aEndToken,
  String aEscapeCharacter )
{

  List theLists = new ArrayList();

  final int l = aStringToSplit.length();
  int theCurrentEndIndex = 0; // last noted end
  int theQuotesLevel = 0;

  for(int i = 0; i < l; i++ ){
    if( aStringToSplit.startsWith(aStartToken, i) && theQuotesLevel < 1 ){
      // Now split on the first one
      if( false == isEscaped( aEscapeCharacter, aStringToSplit, i ) ) {
        theLists.add(aStringToSplit.substring(theCurrentEndIndex, i));
      }
      else if( aStringToSplit.startsWith(aInnerToken, i) ){
          if( theQuotesLevel < 1 ){
            theQuotesLevel++;
          } 
          else {
            theQuotesLevel--;
          }
      
      }
      else if( aStringToSplit.startsWith( aEndToken, i ) ){
        theQuotesLevel--;
      }
      theCurrentEndIndex = i + 1;
    }
  }
  
  
  
  return null;
}

/**
 * Check to make sure that the given expression is preceeded with an escape character.
 * This is assuming that the escape is a simple string
 * @param aStringToSplit String to be evaluated.
 */
private static boolean isEscaped( String aEscapeCharacter, String aStringToSplit, int anIndex) {
  return null != aEscapeCharacter
     && anIndex >= aEscapeCharacter.length()
     && aStringToSplit.startsWith(aEscapeCharacter, anIndex - aEscapeCharacter.length() );
}

public static List split( String aStringToSplit, String aSplitString )
{
  // aSplitString is a regular expression, so "." or "|" must be escaped; String.split drops
  // trailing empty strings.
  return stringArrayToList( aStringToSplit.split( aSplitString ) );
}

/**
 * Convert an array of strings to a list
 * @param aArray
 * @return the list of strings
 */
private static List stringArrayToList(String[] aArray) {
  List theResult = new ArrayList();
  for(int i = 0; i < aArray.length; i++ )
    theResult.add(aArray[i]);
  
  return theResult;  
}

}
