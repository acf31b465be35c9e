package com.ralritor.xsl;

import com.ralritor.xml.CombinedErrorVault;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.Vector;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
* A caller of processWithXSLFile() must use this when processing
* in a threaded fashion in order to get error callbacks and to add
* any parameters.
*/
public class XSLProcessor implements Runnable
{
	/** the xml source to process with xsl */
	protected Source mDocumentSource;
	
	/** the xsl script source (stylesheet) */
	protected Source mScriptSource;
	
	/** the result of transforming the data using the given xsl script */
	protected Result mResult;

	/** tells the caller how the processing went (after success or failure) */
	protected XSLProcessingEndNotifier mEndNotifier;
	
	/** reports any errors encountered */
	protected CombinedErrorVault mErrorVault = new CombinedErrorVault();

	/** any parameters to pass to the processor */
	protected Map mParams;
	
	/** if set, then more than one xsl is used (only single use when null) */
	protected Vector mPipedScripts;
	
	/** an object to send back to the caller to identify the source of the call */
	protected Object mUserObject;
	
	/** the stream opened for a destination filename (null otherwise), closed after the run */
	protected FileOutputStream mDestinationStream;
	
	/**
	* Constructs the object.
	*/
	public XSLProcessor()
	{
		setDestination(new DOMResult());
	}

	/**
	* Convenience constructor.
	*/
	public XSLProcessor(Source dataSource, Source scriptSource, 
						Result result, Map params,
						XSLProcessingEndNotifier callback)
	{
		setDataToProcess(dataSource);
		setDestination(result);
		setScript(scriptSource);
		setCallback(callback);
		setParams(params);
	}
	
	/**
	* Convenience constructor.
	* Result is set to DOMResult, which can be acquired via getResults().
	*/
	public XSLProcessor(String scriptFilename, 
						XSLProcessingEndNotifier callback)
	{
		// With no setDataToProcess() call, the source stays null until one is made.
		setScript(scriptFilename);
		setCallback(callback);
		setDestination(new DOMResult());
	}

	/**
	* Convenience constructor.
	*/
	public XSLProcessor(String dataFilename, 
						String destinationFilename,
						String script,
						XSLProcessingEndNotifier endNotifier)
	{
		setDataToProcess(dataFilename);
		setDestination(destinationFilename);
		setScript(script);
		setCallback(endNotifier);
	}
	
	/**
	* Convenience constructor.
	*/
	public XSLProcessor(Document document,
						String destinationFilename,
						String script)
	{
		// No callback is set by this constructor.
		setDataToProcess(document);
		setDestination(destinationFilename);
		setScript(script);
	}
	
	/**
	* @return The xml source to process with xsl.
	*/
	public Source getDataToProcess()
	{
		return mDocumentSource;
	}
	
	/**
	* @return An errors generated during processing. 
	*/
	public Vector getErrors()
	{
		return mErrorVault.getErrors();
	}

	/**
	* @return The error vault which can be passed to other transforms.
	*/
	public CombinedErrorVault getErrorVault()
	{
	    return mErrorVault;
	}
	
	/**
	* @return The resulting document using the xsl script on the data.
	*/
	public Document getResultDocument()
	{
		return (Document) getResultNode();
	}

	/**
	* @return The resulting document as a node using the xsl script on the data.
	*/
	public Node getResultNode()
	{
		return ((DOMResult) mResult).getNode();
	}

	/**
	* @return The result of transforming the data.
	*/
	public Result getResults()
	{
		return mResult;
	}

	/**
	* @return The xsl script.
	*/
	public Source getScript()
	{
		return mScriptSource;
	}
	
	/**
	* @return The object that was passed in.
	*/
	public Object getUserData()
	{
		return mUserObject;
	}
	
	/**
	* The actual processing.
	*/
	public void run()
	{
		// process with one or more scripts
		if ( null != mPipedScripts )
		{
			runPiped();
		}
		else
		{
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer;
			
			// report any errors which occur during processing
			mErrorVault = new CombinedErrorVault();
			// The listener is set on the factory before newTransformer(), so stylesheet compile
			// errors are captured as well.
			transformerFactory.setErrorListener(mErrorVault);
			
			// ready
			try
			{
				transformer = transformerFactory.newTransformer(mScriptSource);
				
				if ( null != mParams )
					XSLUtilities.setParametersForTransformer(transformer, mParams);
					
				transformer.transform(mDocumentSource, mResult);
			} 
			catch (TransformerException transErr)
			{
				// TransformerException reaches the vault. Other exceptions are printed and reported too.
				mErrorVault.fatalError(transErr);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				mErrorVault.fatalError(new TransformerException(e));
			}
			
			// done
			if ( null != mEndNotifier )
			{
			}
		}
		closeDestinationStream();
	}

	/**
	* Runs each script in turn in the same thread, feeding each result into the next.
	*/
	public void runPiped()
	{
		// Each step uses a new processor with its default DOMResult, and its output becomes the
		// next step's source. For example, with 3 scripts, steps 0 and 1 produce DOM results and
		// step 2 writes to mResult.
		Source		xmlDataToProcess = mDocumentSource;
		int			index = 0;
		int			count = mPipedScripts.size();
		
		while ( index < count )
		{
			XSLProcessor processor = new XSLProcessor();
			processor.setDataToProcess(xmlDataToProcess);
			processor.setScript((String) mPipedScripts.elementAt(index));
			// The same parameters are passed to every script in the pipe.
			processor.setParams(mParams);
			
			// set the destination only at the very end
			if ( index == count - 1 )
				processor.setDestination(mResult);
				
			processor.run();	// just in the same thread
			
			if ( processor.getErrorVault().hasErrors() )
			{
				// The failing step's vault replaces this one and the remaining scripts are
				// skipped. When no step fails, this object's vault is left unchanged.
				mErrorVault = processor.getErrorVault();
				break;			// dead - from here on - 
			}
			
			// store for next run
			if ( index < count - 1 )
				xmlDataToProcess = new DOMSource(processor.getResultDocument());
			
			++index;
		}
	}
	
	/**
	* Someone may need to call back when the processing finishes.
	*/
	public void setCallback(XSLProcessingEndNotifier callback)
	{
		mEndNotifier = callback;
	}
	
	/**
	* Sets the xml source.
	*/
	public void setDataToProcess(Source documentSource)
	{
		mDocumentSource = documentSource;
	}
	
	/**
	* Sets the xml source.
	*/
	public void setDataToProcess(Document documentSource)
	{
		mDocumentSource = new DOMSource(documentSource);
	}
	
	/**
	* Sets the xml source.
	*/
	public void setDataToProcess(String dataFilename)
	{
		mDocumentSource = new StreamSource(dataFilename);
	}
	
	/**
	* Sets the xml source.
	* The stringReader MAY NOT use a processing instruction
	*/
	public void setDataToProcess(StringReader stringReader)
	{
		mDocumentSource = new StreamSource(stringReader);
	}

	/**
	* Sets the result.
	*/
	public void setDestination(Result result)
	{
		mResult = result;
	}
	
	/**
	* Sets the result to another.
	*/
	public void setDestination(String destinationFilename)
	{
		try
		{
			// Opens, and creates or truncates, the file right away; run() closes it. On failure
			// the error is printed and mResult keeps its previous value.
			FileOutputStream stream = new FileOutputStream(destinationFilename);
			closeDestinationStream();
			mDestinationStream = stream;
			mResult = new StreamResult(stream);
		}
		catch ( Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	* Closes the stream opened for a destination filename, if any.
	*/
	private void closeDestinationStream()
	{
		if ( null != mDestinationStream )
		{
			try
			{
				mDestinationStream.close();
			}
			catch ( IOException e )
			{
				e.printStackTrace();
			}
			mDestinationStream = null;
		}
	}
	
	/**
	* Sets the result to a DOMResult.
	*/
	public void setDestination(DOMResult result)
	{
		mResult = result;
	}

	/**
	* Sets any parameters in a Map to insert into the transform with the XSL.
	*/
	public void setParams(Map params)
	{
		mParams = params;
	}

	/**
	* Sets the xsl script source.
	*/
	public void setScript(Source scriptSource)
	{
		mScriptSource = scriptSource;
	}

	/**
	* Sets the xsl script from a filename or URI.
	*/
	public void setScript(String script)
	{
		mScriptSource = new StreamSource(script);
	}
	
	/**
	 * An empty vector goes to the piped path, and runPiped() then runs nothing. Elements must be
	 * String script filenames.
	 */
	public void setScripts(Vector scripts)
	{
		// just one
		if ( scripts.size() == 1 )
			setScript((String) scripts.elementAt(0));
		else
			mPipedScripts = scripts;
	}

	/**
	* If desired, an object can be passed to getUserData() later.
	*/
	public void setUserObject(Object userObject)
	{
		mUserObject = userObject;
	}
}
