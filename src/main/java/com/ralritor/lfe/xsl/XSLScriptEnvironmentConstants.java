package com.ralritor.lfe.xsl;

/**
 * LFExtract - Class to describe the entry points by which we will access the running
 * extract instance from javascript.
 *
 */
public interface XSLScriptEnvironmentConstants {

    /**
     * Names under which the running extract's values are exposed to scripts; scripts use these
     * exact strings, so renaming one breaks every script that reads it.
     */
    static public final String kUserName = "LFEd_UserName";
    static public final String kUserEmailAddress = "LFEd_UserEmailAddress";
    static public final String kUserPhoneNumber = "LFEd_UserPhoneNumber";
    static public final String kCurrentTime = "LFEd_CurrentTime";
    static public final String kCurrentDate = "LFEd_CurrentDate";
    static public final String kXliffFileName = "LFEd_XliffFilename";
    static public final String kXliffFilePath = "LFEd_XliffFilepath";

}
