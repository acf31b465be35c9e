package com.ralritor.xsl;

import java.util.Vector;

/**
* For informing a listener that a ThreadedProcessChain has finished.
*/
public interface ProcessFinishedInterface
{
	/**
	* @param userObject
	*   A user object passed in at class creation.
	* @param errors
	*   Any error objects generated in the process.
	*/
	public void didFinish(Object userObject, Vector errors);
}
