/*
 * A row and column pair compared by value; -1 in either field marks it invalid.
 */
package com.ralritor.java.utils;

// ** Location ******************************************************************

public class Location
{
	protected int row;
	protected int column;
	
	public Location( int rowArg, int colArg )
	{
		row = rowArg;
		column = colArg;
	}

	public boolean isValid()
	{
		return ( row != -1 && column != -1 );
	}

	public String toString()
	{
		// super.toString() appends the class name and this object's hash after the coordinates.
		return new StringBuffer()
			.append( "row = " ).append( row )
			.append( " column = " ).append( column )
			.append( super.toString() )
		.toString();
	}
	
	public boolean equals( Object inOther )
	{
		boolean result = false;
		
		if ( null != inOther && inOther instanceof Location )
		{
			Location other = (Location) inOther;

			result = row == other.row && column == other.column;
		}
		
		return result;
	}

	public int hashCode()
	{
		// Example: row 2, column 3 hashes to 31*2+3 = 65; locations that are equal hash equally.
		return 31 * row + column;
	}
}
