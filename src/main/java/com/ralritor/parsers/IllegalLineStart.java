/*
 * Parse error that carries only the line number where it was detected, with no message.
 */
package com.ralritor.parsers;

public class IllegalLineStart extends ParseException {

	public IllegalLineStart (int inLineNumber) {

		super (inLineNumber);
	}
}
