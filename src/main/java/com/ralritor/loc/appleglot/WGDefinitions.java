/*
 * Names the element tags, attributes, file extensions and default pass names of an XML dialect as
 * shared string constants.
 */
package com.ralritor.loc.appleglot;

/**
 * WGDefinitions - defines the dot-wg xml dialect
 */

public interface WGDefinitions {

    public final static String kProjectTag = "Proj";
    public final static String kProjectNameTag = "ProjName";
    public final static String kFileTag = "File";
    public final static String kFilepathTag = "Filepath";
    public final static String kTextItemTag = "TextItem";
    /**
     * TextItemComparator orders text items by this child's value, numerically when both parse as
     * floats, else case-insensitively as strings.
     */
    public final static String kPositionTag = "Position";
    public final static String kDescriptionTag = "Description";
    public final static String kTranslationSetTag = "TranslationSet";
    /**
     * Source and target text sit in elements named base and tran, not source and target.
     */
    public final static String kSourceTag = "base";
    public final static String kLocaleAttribute = "loc";
    public final static String kTargetTag = "tran";
    public final static String kTranslationOriginAttribute = "origin";

    // file extensions
    public final static String kWGFileExtension = "wg";
    public final static String kADFileExtension = "ad";
    public final static String kLGFileExtension = "lg";

    // names of our default passes
    public final static String kUpdatePassName = "update";
    public final static String kFinalPassName = "finalize";
}
