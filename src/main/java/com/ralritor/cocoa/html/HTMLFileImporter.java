/*
 * Converts a set of HTML files into one XLIFF document, writes it to disk, and opens it.
 * importHTML keeps only the HTML paths, stores them and the destination in static fields, then
 * runs the import. That import finds the common parent folder, makes every path relative to it,
 * and converts the files using the default source and target locales from preferences. If the
 * conversion reports errors they go to the error window; otherwise the document is serialized as
 * UTF-8 and opened only if the write succeeded.
 */
package com.ralritor.cocoa.html;

import com.apple.cocoa.application.NSDocumentController;
import com.ralritor.lfe.cocoa.windows.ErrorWindowController;
import com.ralritor.lfe.prefs.UtilityPrefs;
import com.ralritor.lfe.utils.FileUtilities;
import com.ralritor.loc.html.HTMLToXliff;
import com.ralritor.xml.CombinedErrorVault;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;

public class HTMLFileImporter{


    /**
     * Static, so every importer shares them; each call to importHTML overwrites both values before
     * run reads them.
     */
    private static Collection 	mHTMLFiles;
    private static String       mXliffDestinationPath;
    
    /**
     *
     * @param htmlFiles A collection of paths to import; only the html files among them are used.
     * @param xliffDestinationPath The destination path for the newly generated xliff file, or null,
     * in which case a default destination path of <common parent>/<common parent>.xlf will be used.
     */
    public static void importHTML(Collection htmlFiles, String xliffDestinationPath){
       HTMLFileImporter importer = new HTMLFileImporter();
       // A path is dropped when FileUtilities does not report it as an HTML file, so an input with
       // no HTML files passes an empty collection on.
       mHTMLFiles = importer.filter(htmlFiles);
       mXliffDestinationPath = xliffDestinationPath;
       importer.run();
    }

    private Collection filter(Collection htmlFiles){
        ArrayList list = new ArrayList();
        Iterator iterator = htmlFiles.iterator();
        while(iterator.hasNext()){
            String path = (String)iterator.next();
            if(FileUtilities.isHTMLFile(path)){
                list.add(path);
            }
        }
        return list;
    }
    
    private void run(){
		// Preferences decide the locales, with "en" and "fr" used when none are set.
		HTMLToXliff converter = new HTMLToXliff(getSourceLocale(), getTargetLocale());
		
		// Crunch paths.
        String common_parent = FileUtilities.getCommonParent(mHTMLFiles);
		// The paths are replaced by their forms relative to common_parent, and the converter gets
		// the parent separately so it can resolve them.
		mHTMLFiles = FileUtilities.changePathsToRelative(mHTMLFiles, common_parent);
		
		
		CombinedErrorVault error_vault = new CombinedErrorVault();
		try
			{
			Document href_document = converter.convert(mHTMLFiles, common_parent, error_vault);
			
			// If any error was recorded, no file is written, even when a document was produced.
			if(error_vault.hasErrors())
			    handleImportErrors(error_vault);
			else
				{
                String destination_path = getDestinationPath(common_parent);
                // The new document is opened only when writeXliffDocument returns true.
                if(writeXliffDocument(href_document, destination_path))
                    NSDocumentController.sharedDocumentController().openDocumentWithContentsOfFile(destination_path, true);
				}
			}
		catch(FileNotFoundException ex)
			{ handleFileNotFound(ex); }
   	}
   	
     private void handleImportErrors(CombinedErrorVault error_vault){
         //Show Error Window
         ErrorWindowController.showErrors(error_vault.getErrors());
     }
    private void handleFileNotFound(FileNotFoundException ex)
    	{
    	ex.printStackTrace();
    	}

    /**
     * @return true when the whole document was written and the file closed.
     */
    private boolean writeXliffDocument(Document doc, String path){
        // Set to null once it has been closed, so the finally block closes the stream only when an
        // exception left it open.
        OutputStreamWriter output_stream_writer = null;
        try
            {
            OutputFormat output_format = new OutputFormat();
            output_stream_writer =
                                    new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
            XMLSerializer serializer = new XMLSerializer(output_stream_writer, output_format);
            serializer.serialize(doc);
            output_stream_writer.close();
            output_stream_writer = null;
            return true;
            }
        catch(UnsupportedEncodingException ex)
            { ex.printStackTrace(); }
        catch(FileNotFoundException ex)
            { ex.printStackTrace(); }
        catch(IOException ex)
            { ex.printStackTrace(); }
        finally
            {
            if(output_stream_writer != null)
                {
                try { output_stream_writer.close(); }
                catch(IOException ex) { ex.printStackTrace(); }
                }
            }
        return false;
    }

    private String getDestinationPath(String commonParent){
        String tmp_path = mXliffDestinationPath;//the basepath has/should have had a '/' appended to it.
		if(null == tmp_path)
			{
			// Drops the trailing slash before taking the last name; for example, "/docs/site/"
			// gives "site" and the path "/docs/site/site.xlf". An empty commonParent makes
			// substring fail.
			String base_name = FileUtilities.getFilenameFromPath(commonParent.substring(0, commonParent.length() - 1));
			tmp_path = commonParent + base_name + ".xlf";
			}
        return tmp_path;
    }

    private String getSourceLocale(){
        return UtilityPrefs.userPrefs().getPref("General.DefaultSourceLocale", "en");
    }

    private String getTargetLocale(){
        return UtilityPrefs.userPrefs().getPref("General.DefaultTargetLocale", "fr");
    }

}
