package com.ralritor.lfe.xliff;

/** Contains information specific to the ways the XED app uses xliff to store
*   information of interest.
*/
public interface XedXliffExtensions {
	/**
	 * Tag name for XED preferences; interface fields are implicitly public static final.
	 */
	String kPrefsTag = "prefs";
}
