/*
 * Gives one shared entry point for dictionary work: translating a document with a set of
 * dictionaries, converting or merging dictionary files into one destination file, and turning
 * XLIFF or PO input into TMX. Each operation builds a fresh worker, either a translator or a
 * converter paired with an importer for the input format, and hands it the inputs; the model
 * itself keeps no dictionary state. Every operation except the XLIFF export first calls
 * autoSaveAll on the shared auto-save server, and that export works only in memory and returns its
 * result.
 */
package com.ralritor.lfe.dictionaries;

import com.ralritor.editor.autosave.AutoSaveServer;
import com.ralritor.lfe.dictionaries.io.LFDictionaryConverter;
import com.ralritor.lfe.dictionaries.io.LFExportTMXDictionary;
import com.ralritor.lfe.dictionaries.io.LFImportAG3Dictionary;
import com.ralritor.lfe.dictionaries.io.LFImportTMXDictionary;
import com.ralritor.lfe.dictionaries.io.LFImportXliffDictionary;
import com.ralritor.lfe.prefs.UtilityPrefs;
import com.ralritor.loc.LocUtils;
import com.ralritor.loc.xliff.XliffUtils;
import com.ralritor.xml.XMLReadException;

import java.util.Vector;

import org.w3c.dom.Document;

public class DictionaryModel
{
    ///////////////////////////////////////////////////////////////////////////
    // Static Data
    
    protected static DictionaryModel mSharedInstance;

    ///////////////////////////////////////////////////////////////////////////
    // Constructors
    
    protected DictionaryModel() {
    }

    ///////////////////////////////////////////////////////////////////////////
    // Singleton Accessor
    
    static public DictionaryModel sharedInstance() {
        // Created lazily on the first call; later calls return the same object.
        if(null == mSharedInstance)
            mSharedInstance = new DictionaryModel();
        return mSharedInstance;
    }
    
	///////////////////////////////////////////////////////////////////////////
	// Static Property Accessors
	
    private static final String kExporterToolName = LocUtils.locString("LocFactory Editor TMX Exporter", 
        "Used to identify the tool that exported the data");
    
    /**
     * Sent to the TMX exporter together with the tool name to identify what produced the file.
     */
    private static final String kEporterToolVersion = "1.0";
        
    ///////////////////////////////////////////////////////////////////////////
    // Public Interface

    public void applyDictionaries(Document doc, Vector dictionaries) {
        
		// Saving comes before the translator is built, so pending edits are stored before the
		// threaded translation begins.
		AutoSaveServer.sharedInstance().autoSaveAll();

        // The translator gets the whole dictionaries vector, and no result comes back to the
        // caller.
        LFSimpleTranslator translator = new LFSimpleTranslator(dictionaries);
        translator.threadedTranslate(doc); 
    }
    
	public void convertAppleglotDictionaries(Vector dictionaries, String destinationFileName) {
		AutoSaveServer.sharedInstance().autoSaveAll();
		
		 LFDictionaryConverter machine = new LFDictionaryConverter(
                 new LFImportAG3Dictionary());
		 // Only the importer differs from mergeTMXDictionaries; it fixes the input format as AG3,
		 // and the converter is passed as its own third argument.
		 machine.threadedConvert(dictionaries, destinationFileName, machine);
	}
    
    public void mergeTMXDictionaries(Vector dictionaries, String destinationFileName) {
        AutoSaveServer.sharedInstance().autoSaveAll();
        
        LFDictionaryConverter machine = new LFDictionaryConverter(
                new LFImportTMXDictionary());
        machine.threadedConvert(dictionaries, destinationFileName, machine);
    }

    /**
     * Builds a fresh in-memory dictionary from the XLIFF and exports it as TMX. The TMX datatype
     * comes from getFirstDataType. Nothing is auto-saved, and the document is returned, not
     * written.
     */
    public Document createTMXFromXliff(Document xliff) {
        LFImportXliffDictionary importer = new LFImportXliffDictionary();
        LFDictionaryManager dict = new LFDictionaryManager();
        
        // The import must run first, because the exporter reads only what the importer put into
        // dict.
        importer.importDictionary(dict, xliff);
        
        // This value is what gets passed to the exporter as the TMX datatype.
        String dataType = XliffUtils.getFirstDataType(xliff);
        String username = UtilityPrefs.userPrefs().getDefaultUsername();
        LFExportTMXDictionary exporter = new LFExportTMXDictionary(kExporterToolName, kEporterToolVersion,
                username, dataType, "Xliff");
        return exporter.export(dict);
    }
    
    /**
     * Unlike the other converters, this runs convert directly rather than threadedConvert, and the
     * two locales go to the PO importer.
     */
    public void writeTMXFromPO(Vector sourceFileNames, String targetFileName, String sourceLocale, String targetLocale) {
        AutoSaveServer.sharedInstance().autoSaveAll();
        
        LFDictionaryConverter machine = new LFDictionaryConverter(
                new LFImportPODictionary(sourceLocale, targetLocale));
        
        try {
            machine.convert(sourceFileNames, targetFileName);
        } catch (XMLReadException e) {
            // A read failure is only printed and not rethrown, so the caller gets no sign that the
            // conversion failed.
            e.printStackTrace();
        }
    }

}
