package com.ralritor.lfe.dictionaries;

import com.ralritor.lfe.dictionaries.io.LFDictionaryImporter;
import com.ralritor.loc.po.PODocument;
import com.ralritor.loc.po.POEntry;
import com.ralritor.loc.po.POParser;
import com.ralritor.parsers.ParseException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.w3c.dom.Document;

/**
 * Imports PO entries as translations. The entries carry only text, so both locales come from the
 * constructor.
 */
public class LFImportPODictionary extends LFDictionaryImporter
{
    private String mTargetLocale;
    private String mSourceLocale;

    public LFImportPODictionary(String sourceLocale, String targetLocale) {
        mSourceLocale = sourceLocale;
        mTargetLocale = targetLocale;
    }
    
    
    public LFDictionaryManager doImport(LFDictionaryManager dictionary, String path) {
        LFDictionaryManager dict = null;

        try {
            // The file is read as UTF-8, whatever encoding it declares.
            BufferedReader input = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));

            dict = doImport(dictionary, input);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } 
        
        // Returns null when the file cannot be opened or read. The cause is only printed.
        return dict;
    }

    public LFDictionaryManager doImport(LFDictionaryManager dictionary, BufferedReader tmx) throws IOException {
        LFDictionaryManager dictManager;
        
        // With a null dictionary a new one is created. Otherwise entries are added to the given
        // one, and that same one is returned.
        if (null == dictionary) {
            dictManager = new LFDictionaryManager();
        }
        else {
            dictManager = dictionary;
        }

        POParser parser = new POParser();
        try {
            PODocument doc = parser.parse(tmx);
            
            int entryCount = doc.countEntries();
            
            // Entry 0 is skipped; in a PO file the first entry is normally the header. With 0 or 1
            // entries nothing is added.
            for(int x=1; x<entryCount; x++) {
                POEntry entry = doc.getEntryByIndex(x);
                
                addTranslation(entry, dictManager);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dictManager;
    }
    
    public LFDictionaryManager importDictionary(LFDictionaryManager dictionary, Document doc) {
        return null;
    }

    private void addTranslation(POEntry entry, LFDictionaryManager dictManager) {
        if (isValidTranslation(entry)) {
            LFTranslation translation = new LFTranslation(mSourceLocale, 
                    entry.getOriginalText(), 
                    mTargetLocale,
                    entry.getTranslatedText());
            
            dictManager.addTranslation(translation);
        }
    }
    
    private boolean isValidTranslation(POEntry entry) {
        // Entries that are untranslated (empty text) or flagged fuzzy are left out of the
        // dictionary.
        boolean isTranslated = entry.getTranslatedText().length() > 0;
        boolean isFuzzy = entry.hasFuzzyFlag();
        return isTranslated && !isFuzzy;
    }
    
    public String getOriginalFormatName() {
        return "po";
    }

}
