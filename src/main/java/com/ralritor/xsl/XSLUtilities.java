package com.ralritor.xsl;

import com.ralritor.xml.CombinedDocError;
import com.ralritor.xml.CombinedErrorVault;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xpath.domapi.XPathEvaluatorImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.xpath.XPathEvaluator;
import org.w3c.dom.xpath.XPathNSResolver;
import org.w3c.dom.xpath.XPathResult;

/**
 * Provides processes and methods for working with XSL.   XML and XSL Transforms.
 */
public class XSLUtilities {

	/**
	 * Looks for all the paths given from xPath within the source document.
	 * @param sourceDocument
	 * @param xPath
	 * @return
	 */
	public static XPathResult nodesForXPath(Document sourceDocument, String xPath){
		XPathEvaluator xpathEvaluator = new XPathEvaluatorImpl(sourceDocument);
		XPathNSResolver nsResolver = xpathEvaluator.createNSResolver(sourceDocument);
		// A snapshot lists matches in document order and stays valid if the document changes
		// later. Prefixes resolve against the namespace declarations seen from the document node.
		XPathResult result = (XPathResult)xpathEvaluator.evaluate(xPath, sourceDocument, nsResolver,XPathResult.ORDERED_NODE_SNAPSHOT_TYPE, null);
		return result;
	}

	/**
	 * Searchs for a node for XPath, and return a single result.
	 * @param sourceDocument
	 * @param xPath
	 * @return
	 */
	public static Node nodeForXPath(Document sourceDocument, String xPath){
		XPathEvaluator xpathEvaluator = new XPathEvaluatorImpl(sourceDocument);
		XPathNSResolver nsResolver = xpathEvaluator.createNSResolver(sourceDocument);
		XPathResult result = (XPathResult)xpathEvaluator.evaluate(xPath, sourceDocument, nsResolver,XPathResult.FIRST_ORDERED_NODE_TYPE, null);
		// FIRST_ORDERED_NODE_TYPE yields the first match in document order; the result is null
		// when nothing matches.
		Node node = result.getSingleNodeValue();
		return node;
	}


	/**
	 * Runs a DOM Document through an xslFilePath.  Returns new Node.
	 * @param XML
	 * @param xslFile
	 * @return
	 */
	public static Node runXSL(Document XML, String xslFile){
		// needed to handle errors
		CombinedErrorVault handler = new CombinedErrorVault();
		Node resultNode = null;
		// run xsl on DOM XML
		try {
			// Any exception leaves resultNode null, so a null return means the transform failed.
			// Errors reported to the local handler are not passed back to the caller.
			resultNode = processWithXSLFile(XML, xslFile, handler);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return resultNode;
	}

	/**
	 * Runs XSL on Document, and creates a FILE at the outputFile path.
	 * @param XML
	 * @param xslFile
	 * @param outputFile
	 * @param values
	 * @return
	 */
	public static CombinedErrorVault runXSL(Document XML, String xslFile, String outputFile, Map values){
		// needed to handle all the errors
		CombinedErrorVault handler = new CombinedErrorVault();
		// run xsl on DOM XML
		try {
			processWithXSLFile(XML, xslFile, outputFile, values, handler);
		} catch (Exception e1) {
			e1.printStackTrace();
			if (false == handler.hadFatalError())
				handler.addError(new CombinedDocError(e1.getLocalizedMessage(), null, CombinedDocError.kFatalError));
		}
		// The caller learns of failures only through the handler, which holds whatever the error
		// listener recorded, and a thrown exception that the listener did not record as fatal.
		return handler;
	}


	/**
	 * Convenience for internal processes.   Processes an input file with XSL transform and the given Error Handler.
	 * @param inputSourcePath
	 * @param outputSourcePath
	 * @param xslFilePath
	 * @param handler
	 * @throws IOException
	 */
	public static void processWithXSLFile(String inputSourcePath, String outputSourcePath, String xslFilePath, CombinedErrorVault handler) throws IOException {
		try {
			TransformerFactory transFac = TransformerFactory.newInstance();
			// The handler is replaced before it is used as the listener or in the catch block. A
			// null argument still gets errors recorded, but the caller cannot see them.
			if(null == handler){ handler = new CombinedErrorVault(); }
			transFac.setErrorListener(handler);
			Transformer t = transFac.newTransformer(new StreamSource(xslFilePath));
			// The stylesheet compiles before the FileOutputStream is created, so a compile failure
			// never creates or empties the output file.
			FileOutputStream out = new FileOutputStream(outputSourcePath);
			try {
				t.transform(new StreamSource(inputSourcePath),new StreamResult(out));
			} finally {
				out.close();
			}
		} catch (TransformerException e) {
			// Transform errors go to the handler instead of being thrown. A FileNotFoundException
			// from opening the output still reaches the caller as an IOException.
			handler.fatalError(e);
		}
	}

	/**
	 * Convenience for internal processes.   Processes a DOM with XSL transform and the given Error Handler.
	 * @param incomingXML
	 * @param outputFileName
	 * @param xslFilePath
	 * @param handler
	 * @throws TransformerException
	 * @throws FileNotFoundException
	 */
	public static void processWithXSLFile(Document incomingXML, String outputFileName, String xslFilePath, CombinedErrorVault handler) throws FileNotFoundException, TransformerException {
		TransformerFactory transFac = TransformerFactory.newInstance();
		// With a null handler the factory keeps its default error listener.
		if(null != handler){ transFac.setErrorListener(handler); };
		Transformer t = transFac.newTransformer(new StreamSource(xslFilePath));
		DOMSource source = new DOMSource(incomingXML);
		// The output file is opened only after the stylesheet compiles, so a bad stylesheet throws
		// before the target file is created or truncated.
		FileOutputStream out = new FileOutputStream(outputFileName);
		try {
			StreamResult result = new StreamResult(out);
			t.transform(source, result);
		} finally {
			try { out.close(); } catch (IOException e) { e.printStackTrace(); }
		}
	}

	/**
	 * Convenience function for processing an XSL file with the given Error Handler.  Will return the transformed node.
	 * @param incomingXML
	 * @param xslFilePath
	 * @param handler
	 * @return Transformed Node
	 * @throws TransformerConfigurationException
	 * @throws TransformerException
	 */
	public static Node processWithXSLFile(Document incomingXML, String xslFilePath, CombinedErrorVault handler) throws TransformerConfigurationException, TransformerException {
		TransformerFactory transFac = TransformerFactory.newInstance();
		if(null != handler){ transFac.setErrorListener(handler); }
		Transformer t = transFac.newTransformer(new StreamSource(xslFilePath));
		DOMSource source = new DOMSource(incomingXML);
		DOMResult result = new DOMResult();
		t.transform(source, result);
		// The DOMResult has no target node, so the transformer builds a new Document and that
		// Document is returned.
		return result.getNode();
	}

	/**
	 * Convenience function for processing an XSL file with the given Error Handler, and a Map of name->value.
	 * Will return the transformed node.
	 * @param incomingXML
	 * @param xslFilePath
	 * @param params
	 * @param handler
	 * @return Transformed Node
	 * @throws TransformerConfigurationException
	 * @throws TransformerException
	 */
	public static Node processWithXSLFile(Document incomingXML, String xslFilePath, Map params, CombinedErrorVault handler) throws TransformerConfigurationException, TransformerException {
		TransformerFactory transFac = TransformerFactory.newInstance();
		if(null != handler){ transFac.setErrorListener(handler); }
		Transformer t = transFac.newTransformer(new StreamSource(xslFilePath));
		// set the parameters for passing in data
		setParametersForTransformer(t, params);
		DOMSource source = new DOMSource(incomingXML);
		DOMResult result = new DOMResult();
		t.transform(source, result);
		return result.getNode();
	}

	/**
	 * Convenience function for processing an XSL file with the given Error Handler, and a Map of name->value.
	 * Creates a FILE at outputSourcePath Path with the transformed output.
	 * @param incomingXML
	 * @param xslFilePath
	 * @param outputSourcePath
	 * @param params
	 * @param handler
	 * @return node of an unused DOMResult; the transformed output goes to the file only
	 * @throws TransformerConfigurationException
	 * @throws TransformerException
	 */
	public static Node processWithXSLFile(Document incomingXML, String xslFilePath, String outputSourcePath, Map params, CombinedErrorVault handler) throws IOException, TransformerConfigurationException, TransformerException {
		TransformerFactory transFac = TransformerFactory.newInstance();
		if(null != handler){ transFac.setErrorListener(handler); }
		Transformer t = transFac.newTransformer(new StreamSource(xslFilePath));
		// set the parameters for passing in data
		setParametersForTransformer(t, params);
		DOMSource source = new DOMSource(incomingXML);
		DOMResult result = new DOMResult();
		// The output file is opened only after the stylesheet compiles and the parameters are set,
		// so a bad stylesheet leaves any existing file untouched.
		FileOutputStream out = new FileOutputStream(outputSourcePath);
		try {
			StreamResult nodeResult = new StreamResult(out);
			t.transform(source, nodeResult);
		} finally {
			out.close();
		}
		return result.getNode();
	}

	/**
	 * This must run after newTransformer and before transform. The parameters are visible to the
	 * stylesheet as top-level xsl:param values.
	 */
	public static void setParametersForTransformer(Transformer t,
			Map params) {
		if(null != params){
			// loop over and set all the params passed
			for(String key : (Set<String>) params.keySet()){
				// Keys are cast to String, so a non-String key fails the loop with
				// ClassCastException. JAXP's setParameter rejects a null value with
				// NullPointerException.
				t.setParameter(key, params.get(key));
			}// -- end for over keys
		}// end if for null params
	}// -- end setParametersForTransformer



	/**
	 * Transforms the input file with the XSL file on a separate thread and notifies the delegate.
	 * @param inputSourcePath
	 * @param outputSourcePath
	 * @param xslFilePath
	 * @param delegate
	 */
	public void threadedProcessWithXSLFile(String inputSourcePath, String outputSourcePath, String xslFilePath, XSLProcessingEndNotifier delegate) {
		// process files asynchronously
		new ThreadedXSLProcessor(inputSourcePath, outputSourcePath, xslFilePath, delegate).start();
	}

	/**
	 * Transforms the DOM Document with the XSL file on a separate thread and notifies the delegate.
	 * @param incomingXML
	 * @param outputSourcePath
	 * @param xslFilePath
	 * @param delegate
	 */
	public void threadedProcessWithXSLFile(Document incomingXML, String outputSourcePath, String xslFilePath, XSLProcessingEndNotifier delegate) {
		// process files asynchronously
		new ThreadedXSLProcessor(incomingXML, outputSourcePath, xslFilePath, delegate).start();
	}


	public static void processWithXSL(StreamSource xslSource, Source incomingSource, Result outputTarget, Map params, CombinedErrorVault handler){
		// A new factory on each call recompiles the stylesheet every time and shares no factory
		// state between threads.
		TransformerFactory tFactory = TransformerFactory.newInstance();
		if(null != handler){ tFactory.setErrorListener(handler); }
		javax.xml.transform.Transformer transformer;
		try {
			// Both compile and transform failures are printed, not thrown. The caller sees them
			// only through a non-null handler.
			transformer = tFactory.newTransformer(xslSource);
			setParametersForTransformer(transformer, params);
			transformer.transform(incomingSource,
					outputTarget);
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}

	}


}
