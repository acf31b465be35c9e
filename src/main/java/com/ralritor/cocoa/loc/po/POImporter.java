/*
 * Turns one or more PO or POT files into a single XLIFF DOM for the importer framework. Each
 * selected file name is converted by POUtilities against the chosen directory, using one shared
 * converter, the document language and the charset. The result for a lone file is returned as it
 * is, while several results are appended in turn into a freshly created XLIFF document.
 */
package com.ralritor.cocoa.loc.po;

import com.ralritor.lfe.cocoa.app.Importer;
import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.loc.po.POToXliffConverter;
import com.ralritor.loc.po.POUtilities;
import com.ralritor.parsers.ParseException;
import com.ralritor.xml.AttributeClashException;
import com.ralritor.xml.XMLUtilities;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

public class POImporter implements Importer {
    List mFileExtensions;

    public POImporter() {}

    public String getName() {
        return "PO";
    }

    public List getFileExtensions() {
        // Built on the first call and cached, so every call returns the same list holding po and
        // pot.
        if (null == mFileExtensions) {
            mFileExtensions = new ArrayList();
            mFileExtensions.add("po");
            mFileExtensions.add("pot");
        }
        return mFileExtensions;
    }

    public boolean canImportMultipleFiles() {
        return true;
    }

    public boolean canImportFolders() {
        return true;
    }

    public Document importFiles(String selectedDirectory, List selectedFiles,
            String docLanguage, String charsetCodeName) throws FileNotFoundException, IOException, AttributeClashException, ParseException {
        // With an empty file list the loop never runs, and this new XLIFF document is what comes
        // back.
        Document destinationDocument = XliffMiscellany.createNewXliffDocument();
        List sourceFiles = selectedFiles;

        POToXliffConverter conv = new POToXliffConverter();

        for (Iterator iter = sourceFiles.iterator(); iter.hasNext();) {
            Document retDoc = null;
            String currentFilename = (String)iter.next();
            try{
                retDoc =
                    POUtilities.poToXliffDocument(conv, selectedDirectory,
                                                  currentFilename,
                                                  docLanguage, charsetCodeName);
            } catch(ParseException e){
                // Tags the parse failure with the file that caused it before rethrowing, so no
                // later file is converted.
                e.setFilename(currentFilename);
                throw e;
            }
            // With exactly one file, its converted document replaces the new one instead of being
            // copied into it.
            if (1 == sourceFiles.size()) {
                destinationDocument = retDoc;
                break;
            }
            XMLUtilities.appendDocument(destinationDocument, retDoc);
        }
        return destinationDocument;
    }
}
