package com.ralritor.xsl;

import com.ralritor.loc.LocUtils;
import com.ralritor.utils.DebugTimer;
import com.ralritor.utils.StringUtilities;
import com.ralritor.xml.CombinedDocError;
import com.ralritor.xml.CombinedErrorVault;
import com.ralritor.xml.ErrorSafeURIResolver;

import java.io.FileNotFoundException;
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
public class ThreadedXSLProcessor extends Thread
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
	
	/** preflight the read-only-ness and store errors */
	protected CombinedDocError mReadOnlyError;
	
	/** if any (null if using constructor with Document) */
	protected String mSourceDataFilename;
	
	/** where the result goes to (set when a filename, null otherwise) */
	protected String mDestinationFilename;
	
	/** an object to send back to the caller to identify the source of the call */
	protected Object mUserObject;
	
	/** the XSL uses XSLTC/SAXCompiler "features" (output only) */
	protected boolean mUsesXSLTC;
	
	/** the previous setting of the factory property (if previously set) */
	protected String mOldTransformerFactoryProperty;
	
	/** guards the factory property across processors running on different threads */
	private static final Object kPropertyLock = new Object();
	
	/** processors currently relying on the set factory property */
	private static int sPropertyUsers = 0;
	
	/** the factory property value from before the first current user set it */
	private static String sSavedFactoryProperty;
	
	/**
	 * JAXP system property that TransformerFactory.newInstance() reads to choose the factory
	 * class.
	 */
	protected String kTransformerFactoryPropertyID = "javax.xml.transform.TransformerFactory";
	protected String kXSLTCTransformerFactory = "org.apache.xalan.xsltc.trax.TransformerFactoryImpl";

	/** for timing the time to transform */
	protected String mTimingPrefixMessage;

    /** set when an error (such as running out of memory) occurred during the transform */
	boolean mOutOfMemoryErrorOccured = false;
	
	/**
	* Constructs the object.
	*/
	public ThreadedXSLProcessor()
	{
		super("ThreadedXSLProcessor Thread, User built");
		// Default DOMResult, so getResultNode() works when no other destination is set.
		setDestination(new DOMResult());
	}

	/**
	* Convenience constructor.
	*/
	public ThreadedXSLProcessor(Source dataSource, Source scriptSource, 
								Result result, Map params,
								XSLProcessingEndNotifier callback)
	{
		super("ThreadedXSLProcessor " + scriptSource);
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
	public ThreadedXSLProcessor(String scriptFilename, 
								XSLProcessingEndNotifier callback)
	{
		this();
		setScript(scriptFilename);
		setCallback(callback);
		setDestination(new DOMResult());
	}

	/**
	* Convenience constructor.
	*/
	public ThreadedXSLProcessor(String dataFilename, 
							String destinationFilename, 
							String script,
							XSLProcessingEndNotifier endNotifier)
	{
		// This constructor sets a file destination, so getResultNode() does not apply here.
		super("XSL Process Thread" + script);
		setDataToProcess(dataFilename);
		setDestination(destinationFilename);
		setScript(script);
		setCallback(endNotifier);
	}
	
	/**
	* Convenience constructor.
	*/
	public ThreadedXSLProcessor(Document document,
							String destinationFilename, 
							String script,
							XSLProcessingEndNotifier endNotifier)
	{
		super("XSL Process Thread" + script);
		setDataToProcess(document);
		setDestination(destinationFilename);
		setScript(script);
		setCallback(endNotifier);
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
		// Only valid when the destination is a DOMResult. A file destination makes this cast throw
		// ClassCastException.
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
	* @return the filename of the xml being transformed or null if not filename
	* (ie, when xml content is provided outside of a file).
	*/
	public String getSourceDataFilename()
	{
		return mSourceDataFilename;
	}
	
	/**
	* @return The object that was passed in.
	*/
	public Object getUserData()
	{
		return mUserObject;
	}
	
	/** 
	* @return The destination filename or null if no filename destination was given.
	*/
	public String getDestinationFilename()
	{
		return mDestinationFilename;
	}

    /**
    * Can be used to test if we're running out of memory.
    */
	public boolean getOutOfMemoryFlag()
	{
		return mOutOfMemoryErrorOccured;
	}
	
	/**
	* Called when it is sure use of another (non-default) factory is finished.
	*/
	public void restoreTransformerFactoryProperty()
	{
		synchronized ( kPropertyLock )
		{
			if ( sPropertyUsers > 0 && --sPropertyUsers > 0 )
				return;
			// When no value was saved, the property is removed, so newInstance() goes back to its
			// default lookup.
			if ( null != mOldTransformerFactoryProperty )
				System.setProperty(kTransformerFactoryPropertyID, mOldTransformerFactoryProperty);
			else
				System.getProperties().remove(kTransformerFactoryPropertyID);
		}
	}
	
	/**
	* The actual processing.
	*/
	public void run()
	{
		// A new vault is made on each run. A vault obtained from getErrorVault() before run() does
		// not receive this run's errors.
		mErrorVault = new CombinedErrorVault();
		
		// some pre-flight checks
		if ( null != mReadOnlyError )
		{
			// If the destination file could not be opened, the transform is skipped and only that
			// error is reported. The notifier is still called.
			mErrorVault.addError(mReadOnlyError);
		}
		else
		{
			// The property must be set before newInstance(), because the factory class is chosen
			// there. It is a JVM-wide setting, so factories created by other threads in the
			// meantime also get XSLTC.
			if ( mUsesXSLTC )
				saveAndSetTransformerFactoryProperty(kXSLTCTransformerFactory);
				
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			
			// This attribute name is specific to the XSLTC factory. Under the JAXP contract, a
			// factory that does not recognise an attribute throws IllegalArgumentException.
			if ( mUsesXSLTC )
				transformerFactory.setAttribute("use-classpath", "true");

			// Listeners are installed before newTransformer(), so stylesheet compile and include
			// errors reach the vault.
			startListeningForErrors(transformerFactory, mErrorVault);
	
			
			// ready
			Transformer transformer;
			try
			{
				mOutOfMemoryErrorOccured = false;
					
				transformer = transformerFactory.newTransformer(mScriptSource);
				
				if ( null != mParams )
					XSLUtilities.setParametersForTransformer(transformer, mParams);
				
				DebugTimer.sharedInstance().start(this);
				
				transformer.transform(mDocumentSource, mResult);
			} 
			catch (TransformerException transErr)
			{
				// Exceptions are recorded in the vault and printed.
				mErrorVault.fatalError(transErr);
				transErr.printStackTrace();
			}
			catch (Exception e)
			{
				mErrorVault.fatalError(new TransformerException(e));
				e.printStackTrace();
			}
			catch (Throwable e)				// catch out of memory (or any other error)
			{
				// Any Throwable, including OutOfMemoryError, only sets the flag. Nothing is added
				// to the vault.
				mOutOfMemoryErrorOccured = true;
			}
			closeDestinationStream();
		}
		
		// done
		DebugTimer.sharedInstance().stop(this, mTimingPrefixMessage);

		// The property is restored whether or not the transform succeeded.
		if ( mUsesXSLTC )
			restoreTransformerFactoryProperty();
			
		// The callback runs on this processor's thread, after every path including the preflight
		// failure.
		if ( null != mEndNotifier )
			mEndNotifier.xslProcessingFinished(this, mUserObject);
	}
	
	/**
	* Stores the current factory property and replaces it with the given one.
	*/
	public void saveAndSetTransformerFactoryProperty(String useThisFactory)
	{
		synchronized ( kPropertyLock )
		{
			// Stores null when the property was unset, and restoreTransformerFactoryProperty() relies
			// on that.
			if ( 0 == sPropertyUsers++ )
				sSavedFactoryProperty = System.getProperty(kTransformerFactoryPropertyID);
			mOldTransformerFactoryProperty = sSavedFactoryProperty;
			System.setProperty(kTransformerFactoryPropertyID, useThisFactory);
		}
	}
	
	/**
	* Closes the stream opened for a destination filename, if any.
	*/
	private void closeDestinationStream()
	{
		if ( null != mDestinationFilename && mResult instanceof StreamResult
			 && null != ((StreamResult) mResult).getOutputStream() )
		{
			try
			{
				((StreamResult) mResult).getOutputStream().close();
			}
			catch ( IOException e )
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	* Someone may need to call back when we're done.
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
		mSourceDataFilename = null;
	}
	
	/**
	* Sets the xml source.
	*/
	public void setDataToProcess(Document documentSource)
	{
		mDocumentSource = new DOMSource(documentSource);
		mSourceDataFilename = null;
	}
	
	/**
	* Sets the xml source filename.
	*/
	public void setDataToProcess(String dataFilename)
	{
		mDocumentSource = new StreamSource(dataFilename);
		// Only this overload records a source filename. The other setDataToProcess overloads clear
		// it.
		mSourceDataFilename = dataFilename;
	}
	
	/**
	* Sets the xml source.
	* The stringReader MAY NOT use a processing instruction
	*/
	public void setDataToProcess(StringReader stringReader)
	{
		mDocumentSource = new StreamSource(stringReader);
		mSourceDataFilename = null;
	}

	/**
	* Sets the result.
	*/
	public void setDestination(Result result)
	{
		// Neither Result overload clears mReadOnlyError, so an earlier failed file destination
		// still stops run().
		closeDestinationStream();
		mDestinationFilename = null;
		mResult = result;
	}
	
	/**
	* Sets the result to another as well as the destination filename.
	*/
	public void setDestination(String destinationFilename)
	{
		try {
			// The file is opened, and created or truncated, as soon as it is set, not when run()
			// is called.
			FileOutputStream stream = new FileOutputStream(destinationFilename);
			closeDestinationStream();
			mResult = new StreamResult(stream);
			mDestinationFilename = destinationFilename;
			mReadOnlyError = null;
		}
		catch ( FileNotFoundException e)
		{
			String errorMessage = StringUtilities.format(LocUtils.locString(
				"Could not open with write access : \"{0}\"", 
				"Error message where {0} will be replaced by the filename"), 
				destinationFilename);
			// On failure mResult keeps its previous value and the error is held until run(). A
			// later successful call to this method clears it.
			mReadOnlyError = new CombinedDocError(errorMessage, null, 
												  CombinedDocError.kFatalError);
		}
	}
	
	/**
	* Sets the result to a DOMResult.
	*/
	public void setDestination(DOMResult result)
	{
		closeDestinationStream();
		mResult = result;
		mDestinationFilename = null;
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
	* If desired, an object can be passed to getUserData() later.
	*/
	public void setUserObject(Object userObject)
	{
		mUserObject = userObject;
	}
	
	/**
	* Set to true if the xsl script uses features only supported by XSLTC.
	*/
	public void setUsesXSLTC(boolean usesXSLTC)
	{
		mUsesXSLTC = usesXSLTC;
	}
	
	/**
	* For time reporting if set.
	*/
	public void setTimingMessage(String msg)
	{
		mTimingPrefixMessage = msg;
	}

	/**
	* The reason for an override is to allow other factories to have a 
	* different error destination.
	*/
	public void startListeningForErrors(TransformerFactory transformer, 
										CombinedErrorVault errorVault)
	{
		// The URI resolver reports into the same vault, so failures resolving include/import
		// appear with the transform errors.
		transformer.setURIResolver(new ErrorSafeURIResolver(errorVault));
		transformer.setErrorListener(errorVault);
	}
}
