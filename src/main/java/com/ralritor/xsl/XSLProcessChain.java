package com.ralritor.xsl;

import com.ralritor.xml.CombinedErrorVault;

import java.util.Vector;

import org.w3c.dom.Document;

/**
* Runs a document through a chain of xsl scripts, writing the last result to file.
*/
public class XSLProcessChain extends ThreadedProcessChain
{
	/** the xml to be processed (changes states) */
	private Document mCurrentDocument;
	
	private String mDestinationFilename;

	private Object mUserObject;
	
	private ProcessFinishedInterface	mNotifier;

	/** generate errors from all the process and store them */
	CombinedErrorVault	mErrorVault = new CombinedErrorVault();
	
	/**
	* Sets the data to process (Document) and the destination output file.
	* Continues until there are no more scripts to use.
	*/
	public void start(Document dataToProcess, String destinationFilename, 
						ProcessFinishedInterface notifier, Object userObject)
	{
		mDestinationFilename = destinationFilename;
		mCurrentDocument = dataToProcess;
		mNotifier = notifier;
		mUserObject = userObject;
		// Calls super.run() directly, so the whole chain runs on the caller's thread. This is an
		// overload of start(), not an override, and Thread.start() would only reach run() below.
		super.run();
	}
	
	/**
	* Do not use (see start()).
	*/
	public void run()
	{
		// Overridden so that Thread.start() cannot run the chain before a document and destination
		// are set.
		System.err.println("Use start() instead of run()");
	}

	/**
	* Performs the actual processing.
	*/
	public void runState(Object state)
		throws Exception
	{
		// States must be script filename Strings. Anything else throws ClassCastException, which
		// leads to chainDidFail().
		String scriptFilename = (String) state;
		
		// Only the last script writes to the destination file. Earlier scripts replace
		// mCurrentDocument with their output. With a single script, index 0 is the last one.
		if ( isLastState() )
			XSLUtilities.processWithXSLFile(mCurrentDocument, mDestinationFilename,
											scriptFilename, mErrorVault);	
		else
			mCurrentDocument = (Document) XSLUtilities.processWithXSLFile(
											mCurrentDocument, scriptFilename,
											mErrorVault);	
	}
	
	/**
	* Adds another one to the process, maintains a list internally of
	* scripts.
	*/
	public void addScript(String script)
	{
		addState(script);
	}

	/**
	* Removes a script from the internal list of scripts.
	*/
	public void removeScript(String script)
	{
		removeState(script);
	}
	
	/**
	* Called when processing is complete.
	*/
	public void chainDidFinish()
	{
		if ( null != mNotifier )
			mNotifier.didFinish(mUserObject, errors());
	}

	/**
	* Called when processing fails.
	*/
	public void chainDidFail()
	{
		// Failure is reported the same way as success. The caller tells them apart by the errors
		// passed to didFinish().
		chainDidFinish();
	}
	
	/**
	* @return
	* A list of errors occuring during any of the processes..
	*/
	public Vector errors()
	{
		// Returns the vault's errors, not the base class list, so entries given to addError() are
		// not included here.
		return mErrorVault.getErrors();
	}

	/**
	* @return
	* The number of errors occuring during any of the processes.
	*/
	public int getErrorCount()
	{
		return mErrorVault.getErrorCount();
	}
}
