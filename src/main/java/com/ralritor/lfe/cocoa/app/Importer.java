package com.ralritor.lfe.cocoa.app;

import com.ralritor.parsers.ParseException;
import com.ralritor.xml.AttributeClashException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.w3c.dom.Document;

/***
Importers need to provide a filter used by open panels to restrict the
kinds of files that can be imported and import the files from the start
directory dictated by the passed in List of Strings.
***/
public interface Importer{
    /*** The public name of the file type the importer imports ***/
    public String getName();

    /*** List of String file extensions, e.g. "htm", supported by this
    importer. ***/
    public List getFileExtensions();

    /*** True if more than a single file can be chosen for import at once. ***/
    public boolean canImportMultipleFiles();

    /*** True if a directory in the choose files panel can be chosen. ***/
    public boolean canImportFolders();

    /***
    Imports the List of files provided and returns an Xliff document
    containing the results of the import.

    This method may throw various exceptions, which the UI controller
    will attempt to handle appropriately.  It is likely that the exceptions
    will cause a sheet to appear which will tell the user that the import
    failed.  A text description of the exception will be provided in the
    sheet so that it is possible for various clients to pick up on
    these problems.
    ***/
    public Document importFiles ( String inStartDirectory,
                                  List inFilePaths, String inSourceLocale, String inTargetLocale ) throws FileNotFoundException, IOException, AttributeClashException, ParseException;
}
