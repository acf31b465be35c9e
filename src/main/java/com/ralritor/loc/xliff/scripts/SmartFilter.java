/*
 * Lets a named filter decide, from a trans-unit element and its source and target text, whether to
 * accept it.
 */
package com.ralritor.loc.xliff.scripts;

import org.w3c.dom.Element;

public interface SmartFilter
{   
	public String getName();
	public boolean shouldAcceptTransUnit (Element transUnitElement,
                                          String sourceString, 
                                          String targetString);
}
