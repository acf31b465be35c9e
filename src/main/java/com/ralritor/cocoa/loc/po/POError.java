/*
 * Value object for one error found by PO checking: a message, the source line number and a
 * trans-unit index, all set by the constructor. The line and the message can be changed later, but
 * the index cannot.
 */
package com.ralritor.cocoa.loc.po;

public class POError {
    protected int mLineNumber;
    protected String mErrorMessage;
    protected int mTransUnitIndex;
    public POError(int transunitIndex, int lineNumber, String message) {
        mLineNumber = lineNumber;
        mErrorMessage = message;
        mTransUnitIndex = transunitIndex;
    }

    public int getLineNumber() {
        return mLineNumber;
    }

    public void setLineNumber(int value) {
        mLineNumber = value;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String value) {
        mErrorMessage = value;
    }

    public int getTransUnitIndex() {
        return mTransUnitIndex;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(getTransUnitIndex());
        buf.append(" (");
        buf.append(getLineNumber());
        buf.append(") \"");
        buf.append(getErrorMessage());
        buf.append("\"");
        return buf.toString();
    }
}
