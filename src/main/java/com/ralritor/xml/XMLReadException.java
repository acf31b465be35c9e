package com.ralritor.xml;

/**
 * <p>Description: Exception thrown when reading XML fails.  Passes the error
 * vault back up the stack.</p>
 */
public class XMLReadException extends Exception
{
    /**
     *
     * @param inErrors in addition to the standard Java stack trace.
     */
    public XMLReadException(CombinedErrorVault inErrors)
    {
        // Keeps the caller's vault by reference. The exception's own message stays null.
        mErrorVault = inErrors;
    }

    public CombinedErrorVault getErrorVault()
    {
        return mErrorVault;    
    }
    
    CombinedErrorVault mErrorVault;
} // XMLReadException
