/*
 * Parse error for an unterminated quotation, which records the line where it was detected.
 */
package com.ralritor.parsers;

public class MissingQuoteException extends ParseException {

	public MissingQuoteException (int inLineNumber) {

		super ("Missing Terminating Quotation",inLineNumber);
	}
}
