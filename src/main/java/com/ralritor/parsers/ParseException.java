/*
 * Checked parse failure that carries a line number and an optional filename. Two constructors
 * leave the filename null, so callers that learn it later can add it through setFilename.
 */
package com.ralritor.parsers;

public class ParseException extends Exception {

	private int mLine;
	private String mFilename;

	public ParseException (String inMessage, int inLineNumber) {

		this (inMessage, null, inLineNumber);
	}

	public ParseException (String inMessage, String inFilename, int inLineNumber) {

		super (inMessage);
		mLine = inLineNumber;
		mFilename = inFilename;
	}

	public ParseException (int inLineNumber) {

		super ();
		mLine = inLineNumber;
	}

	public int getLine () { return mLine; }

	public void setFilename (String inFilename) { mFilename = inFilename; }

	public String getFilename () { return mFilename; }

}
