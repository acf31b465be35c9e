/*
 * Drives the user-facing side of dictionary work. It shows open and save panels and alerts, then
 * hands the chosen paths to DictionaryModel to do one of several jobs: apply dictionaries to a
 * document, convert files of mAppleglotFileTypes or PO compendia into a dictionary, merge TMX
 * dictionaries, or write a TMX built from an XLIFF document. Save names go through showSaveAs,
 * which offers to append .tmx when the chosen name lacks it. The constructor subscribes to
 * kDictionaryConversionFinished, so a finished conversion gets creator and type codes set on its
 * destination file. sharedInstance returns a single lazily created instance.
 */
package com.ralritor.lfe.cocoa.dictionary;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSOpenPanel;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSSavePanel;
import com.apple.cocoa.foundation.NSArray;
import com.ralritor.cocoa.utils.FileUtilitiesUI;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.lfe.cocoa.utils.CocoaUtils;
import com.ralritor.lfe.cocoa.windows.UnspecifiedLocalesWarningController;
import com.ralritor.lfe.dictionaries.DictionaryModel;
import com.ralritor.lfe.dictionaries.io.LFDictionaryConverter;
import com.ralritor.lfe.prefs.UtilityPrefs;
import com.ralritor.lfe.utils.FileUtilities;
import com.ralritor.loc.LocUtils;
import com.ralritor.publications.PublicationCenter;
import com.ralritor.utils.StringUtilities;
import com.ralritor.xml.XMLUtilities;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;

public class CocoaDictionaryController {
    /**
     * Prefix of an IOException message that createTMXFromXliff treats as an invalid-character
     * failure.
     */
    private static final String             kInvalidCharacterMessageStart = "The character";
    
    protected Vector                        mAlreadyFinished = new Vector();
    /**
     * Extensions accepted by chooseAndConvertAppleglotDictionary.
     */
    protected NSArray                       mAppleglotFileTypes = 
                                                new NSArray(new java.lang.Object[] {"wg", "ad", "lg"});
    protected NSArray                       mPOFileTypes =
                                                new NSArray(new java.lang.Object[] {"po", "pot"});
    
    protected NSArray                       mTMXFileTypes =
                                                new NSArray(new java.lang.Object[] {"tmx"});
        
    /**
     * Extensions offered by chooseAndApplyDictionaries: TMX, XLIFF, PO and the three extensions of
     * mAppleglotFileTypes.
     */
    protected NSArray                       mDictionaryFileTypes =
                                                new NSArray(new java.lang.Object[] 
                                                    {"tmx", "xlf", "po", "ad", "lg", "wg"});

    protected static CocoaDictionaryController 
                                            mSharedInstance = null;
    protected HashMap                       mProgressControllers = new HashMap();
    
    protected final static String   kChoosePrompt = 
        LocUtils.locString("Choose", 
            "Prompt in file selector");
    
    private static final String             kSaveNewTMXDictionaryMessage = 
        LocUtils.locString("Save the New TMX Dictionary As\u2026", 
            "Message used in a file selector");
    
    //============================================================
        // instance methods
    //============================================================
        //------------------------------------------------------------------------------------
    public CocoaDictionaryController() {
        // Subscribing here means that every instance, not only the shared one, receives
        // conversion-finished notifications.
        initSubscriptions();
    }
    
        //------------------------------------------------------------------------------------
    public Vector chooseAndApplyDictionaries(Document onDocument) {        
        Vector paths = FileUtilitiesUI.chooseFiles(kChoosePrompt, 
            LocUtils.locString("Choose Dictionaries to Use (AG, PO and TMX supported)", 
                "Message in File Selector"),
            mDictionaryFileTypes);
        if (null != paths) {
            DictionaryModel.sharedInstance().applyDictionaries(onDocument, paths);
            }
        return paths;
        }
    
        //------------------------------------------------------------------------------------
    public void chooseAndConvertAppleglotDictionary() {
        NSOpenPanel openPanel = NSOpenPanel.openPanel();
        // The open panel stays registered with WeakReferenceHolder for the whole method and is
        // removed at the end, whichever way the panels were answered.
        WeakReferenceHolder.sharedInstance().add(openPanel);
        openPanel.setMessage(LocUtils.locString("Choose Appleglot Files to Convert to a Dictionary", 
            "Message used in a file selector"));
        openPanel.setPrompt(LocUtils.locString("Convert", 
            "Title of 'Open' button in the Convert Appleglot Dictionaries file selector"));
        openPanel.setAllowsMultipleSelection(true);
        // NSPanel.OKButton is the OK return of runModal. Cancelling either panel skips the conversion.
        if (NSPanel.OKButton == openPanel.runModalForTypes(mAppleglotFileTypes)) {
                // ask for the name and path of the new dictionary
            NSSavePanel saveDictionaryPanel = NSSavePanel.savePanel();
            
            saveDictionaryPanel.setMessage(LocUtils.locString("Save Newly Created Dictionary As...", 
                "Message used in a file selector"));
            saveDictionaryPanel.setPrompt(
                LocUtils.locString("Save As", 
                    "Used as the prompt in the Convert Applglot dictionaries File Selector"));
            
            if (NSPanel.OKButton == saveDictionaryPanel.runModal()) {
                DictionaryModel.sharedInstance().convertAppleglotDictionaries(
                    CocoaUtils.vectorFromArray(openPanel.filenames()), saveDictionaryPanel.filename());
    
                }
            }
        WeakReferenceHolder.sharedInstance().remove(openPanel);
    }
    
        //------------------------------------------------------------------------------------
    public void chooseAndConvertPOCompendia() {
        Vector filenamesToConvert = 
            FileUtilitiesUI.chooseFiles( 
                LocUtils.locString("Convert", 
                    "Message used in a file selector"),
                LocUtils.locString("Choose one or more PO Compendia to convert to TMX",
                "message used in a file selector"),
                mPOFileTypes);
        
        if (null != filenamesToConvert){
            String saveAsFilename = showSaveAs(kSaveNewTMXDictionaryMessage, true);
            if (null != saveAsFilename)  {
                // since we use the default locales when converting PO to TMX, we post
                // a warning if the user has these set to something weird
                UnspecifiedLocalesWarningController.showWarning();
                
                // The preferences supply the locales written into the TMX, with "en" and "fr"
                // passed as the fallback values.
                String sourceLocale = UtilityPrefs.userPrefs().getPref("General.DefaultSourceLocale", "en");
                String targetLocale = UtilityPrefs.userPrefs().getPref("General.DefaultTargetLocale", "fr");
                DictionaryModel.sharedInstance().writeTMXFromPO(
                    filenamesToConvert, 
                    saveAsFilename,
                    sourceLocale, 
                    targetLocale);
                }
            }
                                                                           
        
        } // chooseAndConvertPOCompendia()
    
    //------------------------------------------------------------------------------------
    public void chooseAndMergeDictionaries() {
        // Only .tmx files can be picked, and the merged result is saved under a name from
        // showSaveAs.
        Vector dictionaryPaths = FileUtilitiesUI.chooseFiles(LocUtils.locString("Merge", "Prompt used in file selector"),
            LocUtils.locString("Choose Two or More Dictionaries to Merge", "Message used in a file selector"),
            mTMXFileTypes); // tmx
        if (null != dictionaryPaths){
                            
            String saveAsFilename = showSaveAs(
                LocUtils.locString("Save The New Merged Dictionary As...", "Message used in a file selector"),
                true);
            
            if (null != saveAsFilename) {
                DictionaryModel.sharedInstance().mergeTMXDictionaries(dictionaryPaths, saveAsFilename);
                }
            }
        }
        
    //------------------------------------------------------------------------------------
    public String showSaveAs(String message, boolean restrictToTMX) {
        String retval = null;
        NSSavePanel saveTMXPanel = NSSavePanel.savePanel();
        
        // Stays registered while the panel is in use and is removed before returning.
        WeakReferenceHolder.sharedInstance().add(saveTMXPanel);
        
        saveTMXPanel.setMessage(message);
        saveTMXPanel.setPrompt(LocUtils.locString("Save As", "Used as the prompt in the Save Panel saving new dictionaries"));
        if(restrictToTMX) {
            saveTMXPanel.setAllowedFileTypes(mTMXFileTypes);
            }
        if (NSPanel.OKButton == saveTMXPanel.runModal()) {
            retval = saveTMXPanel.filename();            
            }
        
            // the user may have chosen to save as something not ending in .tmx
        if ((null != retval) && (false == retval.endsWith(".tmx"))) {
            // This test is case-sensitive while askUserAboutFileExtension's is not. For example,
            // "dict.TMX" fails here, then passes there and comes back unchanged, with no alert
            // shown.
            retval = askUserAboutFileExtension(retval, ".tmx"); 
            }
        
        WeakReferenceHolder.sharedInstance().remove(saveTMXPanel);
        return retval;
    }
    
    /**
     * Returns filename unchanged if it already ends in extension (ignoring case) or if the user
     * picks Don't Add. Returns filename plus extension if the user picks Add, or null when that
     * new name already exists and warnIfFileExists returns false. For example, "dict" with ".tmx"
     * and Add becomes "dict.tmx".
     */
    private String askUserAboutFileExtension(String filename, String extension) {
        String retval = filename;
            // ask the user about letting us add the extension
        if (false==(filename.toLowerCase().endsWith(extension.toLowerCase()))){
            int alertResult = NSAlertPanel.runCriticalAlert(
                LocUtils.locString("Wrong File Extension", 
                    "Title of an alert telling the user that the file extension is not the expected one"),
                StringUtilities.format(LocUtils.locString("'{0}' should use an extension of '.tmx' to indicate that it is a TMX dictionary.  Would you like to add this extension now?", 
                    "Alert Message.  {0} will be replaced by a filename"), 
                        FileUtilities.getFilenameFromPath(filename)),
                StringUtilities.format(LocUtils.locString("Add {0}", 
                    "{0} will be replaced by a file extension.  Usually \".tmx\""), 
                        extension), 
                StringUtilities.format(LocUtils.locString("Don't Add", 
                    "Cancel button in an alert"), extension), 
                    null /* no alternate button */);
            // The default button is the Add button, so DefaultReturn means the extension is
            // wanted.
            if (NSAlertPanel.DefaultReturn == alertResult){
                retval = filename + extension;
                if (false==FileUtilitiesUI.warnIfFileExists(retval)) {
                    retval = null;
                    }
                }
            }
        return retval;
    }
    
    
    //------------------------------------------------------------------------------------
    protected String getDefaultTMXName(Vector path) {
        String retval = LocUtils.locString("Untitled.tmx", "Default name for a new TMX dictionary");
        if (path.size()==1) {
            retval = makeTMXName((String)path.elementAt(0));
            }
        return retval;
    }
    
    //------------------------------------------------------------------------------------
    public String makeTMXName(String path) {
        String retval = null;
        try {
            String baseWithoutExtension = FileUtilities.removeExtension(path);
            retval = FileUtilities.createUniqueFilename(baseWithoutExtension, ".tmx");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retval;
    }
    
    //------------------------------------------------------------------------------------
    protected void initSubscriptions() {
        PublicationCenter publisher = PublicationCenter.sharedInstance();
        publisher.subscribe(this,
            publisher.getMethodForObject(
                this,
                "handleDictionaryConversionFinished"),
            "kDictionaryConversionFinished", null);
    }
    
    //------------------------------------------------------------------------------------
    public void handleDictionaryConversionFinished(String name,  java.lang.Object senderObject, Map userInfo) {
        // The notification's userInfo must hold the finished LFDictionaryConverter under
        // ConverterKey. Its destination file is the one tagged below.
        LFDictionaryConverter converter = (LFDictionaryConverter)userInfo.get("ConverterKey");
        setDictionaryCreatorAndType( converter.getDestinationFile() );
    }

    //------------------------------------------------------------------------------------
    protected void setDictionaryCreatorAndType(String destinationFile) {
        // Only an existing destination file is tagged; a missing one is skipped without notice.
        if (new File(destinationFile).exists()) {
            CocoaUtils.setFileCreatorAndType(destinationFile, "LFEL", "TMXD");            
            }
    }

    //------------------------------------------------------------------------------------
    public Document createTMXFromXliff(Document document) {
        String saveAsFilename = showSaveAs(kSaveNewTMXDictionaryMessage, true);
        if (null != saveAsFilename)  {
            Document tmx = DictionaryModel.sharedInstance().createTMXFromXliff(document);
            try {
                XMLUtilities.write(tmx, saveAsFilename);
            } catch (IOException e) {
                String eMsg = e.getMessage();
                
                // Invalid-character failures get their own alert. Any other IOException is printed
                // and reported in a general alert.
                if (eMsg.startsWith(kInvalidCharacterMessageStart)) {
                    // The offending character is taken as the single character at index 15 of the
                    // exception message.
                    warnUserAboutInvalidXMLCharacter( eMsg.substring(15, 16) );
                    }
                else {
                    e.printStackTrace();
                    NSAlertPanel.runCriticalAlert(
                        LocUtils.locString("Could Not Save Dictionary", 
                            "Title in an alert shown when writing a TMX dictionary failed"),
                        StringUtilities.format(LocUtils.locString("The dictionary could not be saved as '{0}'. {1}", 
                            "Alert Message.  {0} will be replaced by a filename and {1} by the error description"), 
                            new Object[] { FileUtilities.getFilenameFromPath(saveAsFilename), eMsg }),
                        LocUtils.locString("OK", "Button title in a critical alert"),
                        null /*no alt button*/,
                        null /*no other button*/);
                    }
                }
            }
        return null;        
        }
        
        //------------------------------------------------------------------------------------
    private void warnUserAboutInvalidXMLCharacter(String invalidXmlCharacter) {
        String title = 
            LocUtils.locString("Invalid Character", 
                "The character is not allowed in an XML document.  Title in an alert.");
        String description = 
            LocUtils.locString("It is not possible to store the character \"{0}\" (0x{1}) in an XML file", 
                "The character is not allowed in an XML document {0} will be replaced by the character ( which is probably unprintable ) and {1} will be replaced by the hex representation of the character.  Description used in an alert.");
        String hexString = Integer.toHexString(invalidXmlCharacter.charAt(0));
        String okButtonText =
            LocUtils.locString("OK", "Button title in a critical alert - too late for the user to do anything");
        NSAlertPanel.runCriticalAlert(
            title, 
            StringUtilities.format(description, 
                new Object[] { invalidXmlCharacter, hexString } ), 
            okButtonText, 
            null /*no alt button*/,
            null /*no other button*/);        
    }
    
    //============================================================
    // Static methods
    //============================================================
    
        //------------------------------------------------------------------------------------
    public static CocoaDictionaryController sharedInstance() {
        // Created on the first call and reused afterwards.
        if (null == mSharedInstance){
            mSharedInstance = new CocoaDictionaryController();
            }
        return mSharedInstance;
        }
    }
