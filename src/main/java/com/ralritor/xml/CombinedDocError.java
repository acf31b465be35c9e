package com.ralritor.xml;

import com.ralritor.utils.StringUtilities;

import java.net.URL;
import java.net.URLDecoder;

import javax.xml.transform.SourceLocator;

import org.apache.xml.utils.SAXSourceLocator;

/**
 * One warning or error from parsing or from XSLT, with its message, severity and source position.
 */
public class CombinedDocError
{
    /**
     * Different types of errors. Old-fashioned enum.
     */
    public static int kWarning = 0;
    public static int kError = 1;
    public static int kFatalError = 2;
    /**
     * Copy of sax locator. Used for both the parser and the xalan or xslt processor
     * exceptions.
     */
    protected SourceLocator mErrorLocation;
    /**
     * The english error message.
     */
    protected String mMessage;
    /**
     * One of kWarning, kError or kFatalError
     */
    protected int mMessageType;

    /**
     *
     * @param inMessage The error message.
     * @param inLocation Where the error occurred; an empty locator is used when null.
     * @param inMessageType One of kWarning, kError or kFatalError
     */
    public CombinedDocError(String inMessage, SourceLocator inLocation,
                            int inMessageType)
    {
        mMessage = inMessage;
        mMessageType = inMessageType;
        mErrorLocation = inLocation;
        
        // A missing locator is replaced by an empty SAXSourceLocator, so the position getters
        // never dereference null.
        if (null == inLocation)
        {
            mErrorLocation = new SAXSourceLocator();
        }
    }

    public String toString()
    {
        // Reads like "(12,5) message File : /dir/doc.xml". The file part is "null" when no system
        // ID is known.
        String theErrorLocation = "(" + getLineNumber() + "," +
                                  getColumnNumber() + ") " + getDescription() +
                                  " File : " + getFilename();

        return theErrorLocation;
    }

    public int getLineNumber()
    {
        return mErrorLocation.getLineNumber();
    }

    public int getColumnNumber()
    {
        return mErrorLocation.getColumnNumber();
    }

    public String getSystemID()
    {
        return mErrorLocation.getSystemId();
    }

    public String getPublicId()
    {
        return mErrorLocation.getPublicId();
    }

    public String getFilename()
    {
        String theFilename = null;

        // Returns null when no system ID is known.
        if (null != getSystemID())
        {
            // getSystemID sometimes returns %20's for spaces and a file protocal on the front.
            try
            {
                // Decoding turns "%20" back into spaces first: "file:/My%20Docs/a.xml" gives "/My
                // Docs/a.xml".
                theFilename = (new URL(URLDecoder.decode(StringUtilities.replace(getSystemID(),
                        "+", "%2B")))).getFile();
            }
            catch (Throwable ohNo)
            {
                try
                {
                    // Used when decoding or URL parsing fails. It parses the raw ID and replaces
                    // only "%20"; other escapes stay encoded.
                    theFilename = StringUtilities.replace((new URL(getSystemID())).getFile(),
                            "%20", " ");
                }
                catch (Exception yeek)
                {
                    // Every failure ends in this fixed text rather than null.
                    theFilename = "Filename is unknown";
                }
            }
        }

        return theFilename;
    }

    /**
     * Returns the english description for the error.
     *
     * @return The description value
     */
    public String getDescription()
    {
        return mMessage;
    }
    
    
    public void getErrorLocation()
    {
    
    
    
    }
    /**
     *
     *
     * @return One of kWarning, kError or kFatalError
     */
    public int getErrorType()
    {
        return mMessageType;
    }
} // CombinedDocError
