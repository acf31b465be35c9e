/*
 * Names of the TMX elements and attributes. Classes share them by implementing this interface, so
 * the exporter writes and the TMX importer reads the same names. The file extension is given both
 * with and without its dot.
 */
package com.ralritor.lfe.dictionaries.io;

/**
 * Tag and attribute names for the TMX format.
 */
public interface TMXDefinitions
{
    public static final String kFileExtension = "tmx";
    public static final String kDotFileExtension = ".tmx";

    public static final String kTMXTag = "tmx";
    public static final String kVersion = "version";
    public static final String kHeaderTag = "header";
    public static final String kExportToolName = "creationtool";
    public static final String kExportToolVersion = "creationtoolversion";
    public static final String kSegmentType = "segtype";
    public static final String kOriginalFormat = "o-tmf";
    public static final String kAdminLanguage = "adminlang";
    public static final String kSourceLanguage = "srclang";
    public static final String kDataType = "datatype";
    public static final String kCreatorID = "creationid";
    public static final String kBodyTag = "body";
    public static final String kTranslationUnitTag = "tu";
    public static final String kTUID = "tuid";
    public static final String kTUVTag = "tuv";
    /**
     * The xml prefix is part of the name here, and the code passes it to the plain getAttribute
     * and setAttribute calls.
     */
    public static final String kLanguage = "xml:lang";
    public static final String kUsageCount = "usagecount";
    public static final String kSegTag = "seg";
}
