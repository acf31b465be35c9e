package com.ralritor.xml;

import java.util.Vector;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.SourceLocator;
import javax.xml.transform.TransformerException;

import org.apache.xml.utils.SAXSourceLocator;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * <p>Description: This class accumulates errors that are encountered while parsing
 * and while running the XSLT. Note there is one gotcha: you have to set this as
 * the error listener in the <i>Transformer</i> object, not in the
 * <i>TransformerFactory</i> object to get any xslt processing errors. Hint: Make
 * sure to show this for both parsing and for Transform, because this object
 * accumulates all of the accumulated errors since it was last constructed.</p>
 */
public class CombinedErrorVault
    implements ErrorListener, ErrorHandler
{
    /**
     * Entries added here, even of type kFatalError, do not change hadFatalError().
     */
    public void addError(CombinedDocError inError)
    {
        mErrors.add(inError);
    }
    
    public boolean hasErrors()
    {        
        // Counts warnings too, so a single warning makes this true.
        return (getErrorCount() != 0);
    }
    
    public boolean hadFatalError()
    {
        // Set only by the two fatalError callbacks and never cleared for the life of the vault.
        return mHadFatalError;
    }
    
    public int getErrorCount()
    {
        return mErrors.size();
    }
    
    public Vector getErrors()
    {
        // Returns the live list, not a copy, so changes made by the caller show up here.
        return mErrors;
    }

    public CombinedDocError getErrorByIndex(int inIndex)
    {
        // Throws ArrayIndexOutOfBoundsException outside 0 to getErrorCount() - 1.
        return (CombinedDocError)mErrors.elementAt(inIndex);    
    }
    
    /**
     * Receive notification of a parser warning.
     *
     * @param inError The warning information encapsulated in a
     *                SAX parse exception.
     */
    public void warning(SAXParseException inError)  
    {
        // None of the handlers rethrow. Whether to stop after a problem is left to the parser or
        // transformer.
        handleSAXParseException(inError, CombinedDocError.kWarning);
    }
    
    /**
     * Receive notification of a recoverable parser error.
     *
     * @param inError The error information encapsulated in a
     *                SAX parse exception.
     */
    public void error(SAXParseException inError) 
    {
        handleSAXParseException(inError, CombinedDocError.kError);    
    }
    
    /**
     * Receive notification of a non-recoverable parser error.
     *
     * @param inError The fatal error information encapsulated in a
     *                SAX parse exception.
     */
    public void fatalError(SAXParseException inError)
    {
        // The flag is set before recording, so it is already true once the entry exists.
        mHadFatalError = true;

        handleSAXParseException(inError, CombinedDocError.kFatalError);    
    }


    /**
     * Save the SAXParseException error message.
     * @param inError
     * @param inErrorType
     */
    protected void handleSAXParseException(SAXParseException inError,
                                           int inErrorType)
    {
        // Built from the exception, the locator carries its line, column and IDs.
        CombinedDocError theError = new CombinedDocError(inError.getMessage(),
            new SAXSourceLocator(inError), inErrorType);

        mErrors.add(theError);
    }
    
    
    
    /**
     * Receive notification of a warning.
     *
     * @param inError The warning information encapsulated in a
     *                transformer exception.
     */
    public void warning(TransformerException inError)  
    {
        handleTransformerProblem(inError, CombinedDocError.kWarning);  
    }
    
    /**
     * Receive notification of a recoverable error.
     *
     * @param inError The error information encapsulated in a
     *                transformer exception.
     */
    public void error(TransformerException inError) 
    {
        handleTransformerProblem(inError, CombinedDocError.kError);      
    }
    
    /**
     * Receive notification of a xslt non-recoverable error.
     *
     * @param inError The fatal error information encapsulated in a
     *                transformer exception.
     */
    public void fatalError(TransformerException inError)
    {
        mHadFatalError = true;

        handleTransformerProblem(inError, CombinedDocError.kFatalError);  
    }


    /**
     * Break down the TransformerException object into parts to persist.

     * @param inError
     * @param inErrorType
     */
    protected void handleTransformerProblem(TransformerException inError,
                                            int inErrorType)
    {
        // Transformer messages can start with the wrapped SAX exception's class name.
        // "org.xml.sax.SAXParseException: Bad content" becomes "Bad content".
        String languageWiserError = inError.getLocalizedMessage();
        
        if (languageWiserError.startsWith(kStandardPrefix))
        {
            languageWiserError = languageWiserError.substring(kStandardPrefix.length());
        }

        SourceLocator theSourceLocator = inError.getLocator();
        
        // Without a transformer locator, the position comes from a wrapped SAXParseException. If
        // the cause is of another type the cast fails, the locator stays null, and
        // CombinedDocError substitutes an empty one.
        if (null == theSourceLocator)
        {
            try
            {
                SAXParseException theSAXError = (SAXParseException)inError.getException();
                theSourceLocator = new SAXSourceLocator(theSAXError);
            }
            catch (Exception yeek)
            {
                //no good
            }
        }
        
        //Suck out the good stuff
        
        CombinedDocError theError = new CombinedDocError(languageWiserError,
            theSourceLocator, inErrorType);
            
        mErrors.add(theError);
    }


    //The standard error message prefix.
    final static String kStandardPrefix = "org.xml.sax.SAXParseException: ";    
    /**
     * A list of CombinedDocError objects.
     */
    protected Vector mErrors = new Vector();

    /**
     * If a fatal error was encountered this will be true.
     */
    boolean mHadFatalError;


    
    



    
    
} // CombinedErrorVault
