package com.ralritor.parsers;

import java.io.UnsupportedEncodingException;

//
// Carries the name of the encoding that failed, together with the
// object that was being converted, so the caller can recover.
//

public class RecoverableUnsupportedEncodingException extends UnsupportedEncodingException {

	private String mFailedEncodingName;
	private Object mRecoverableObject;

	/**
	 * No message is set, so getMessage returns null. Both values are stored as given, and neither
	 * is checked for null.
	 */
	public RecoverableUnsupportedEncodingException (String inFailedEncodingName, Object inRecoverableObject) {

		super ();
		mFailedEncodingName = inFailedEncodingName;
		mRecoverableObject = inRecoverableObject;
	}

	public String getFailedEncodingName () {

		return mFailedEncodingName;
	}

	public Object getRecoverableObject () {

		return mRecoverableObject;
	}
}
