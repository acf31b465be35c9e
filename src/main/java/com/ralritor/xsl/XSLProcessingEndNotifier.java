package com.ralritor.xsl;

/**
* Informs a client that a transform has completed.
*/
public interface XSLProcessingEndNotifier
{
	/**
	* Lets a process know its processing is finished.
	*/
	public void xslProcessingFinished(ThreadedXSLProcessor process, 
									  Object userObject);
}
