/*
 * Backs a Cocoa document window with an XLIFF DOM rather than a text string. readFromFile hands
 * the parse a callback that ends in handleXMLLoaded, which checks the XLIFF version and the parse
 * errors, stores the DOM and registers for "X.DomChanged". handleWindowAndDocLoaded then waits
 * until both the DOM and the window controller from windowDidAwakeFromNib exist before handing the
 * DOM to the window, starting autosave and checking write access. Edits that replace the DOM post
 * a DOM-changed notification, and handleDOMChanged swaps the stored DOM and re-registers. Saving
 * serializes the DOM through writeToFile and writeDocument.
 */
import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSDocument;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSTextStorage;
import com.apple.cocoa.application.NSWindowController;
import com.apple.cocoa.foundation.NSAppleScript;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSData;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSHFSFileTypes;
import com.apple.cocoa.foundation.NSMutableDictionary;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSScriptCommand;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.cocoa.loc.CocoaStringsFileExporter;
import com.ralritor.cocoa.loc.WorkGlossaryExporterWithUI;
import com.ralritor.cocoa.scripts.CocoaScriptRunner;
import com.ralritor.editor.autosave.AutoSaveServer;
import com.ralritor.lfe.cocoa.dialogs.WordCountController;
import com.ralritor.lfe.cocoa.dictionary.CocoaDictionaryController;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.cocoa.scripting.XliffScriptManager;
import com.ralritor.lfe.cocoa.security.DeModel;
import com.ralritor.lfe.cocoa.utils.CocoaUtils;
import com.ralritor.lfe.cocoa.windows.ErrorWindowController;
import com.ralritor.lfe.cocoa.windows.editor.TranslationWindowController;
import com.ralritor.lfe.prefs.UtilityPrefs;
import com.ralritor.lfe.utils.FileUtilities;
import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.loc.LocUtils;
import com.ralritor.loc.xliff.XliffToWGConverter;
import com.ralritor.utils.DebugTimer;
import com.ralritor.utils.LittleTimer;
import com.ralritor.utils.StringUtilities;
import com.ralritor.xml.CombinedErrorVault;
import com.ralritor.xml.XMLUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Vector;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;

public class XliffDocument extends NSDocument {
	
	public final static String kDocumentLoadedNotification = "DOMDocumentDidLoadNotification";

	/**
	 * The DOM being edited. It stays null until handleXMLLoaded accepts a parse, and
	 * handleDOMChanged replaces it; getDocument throws while it is null.
	 */
	protected Document mDOMDocument;

	/**
	 * Set once by windowDidAwakeFromNib; handleWindowAndDocLoaded needs it as well as the DOM.
	 */
	protected TranslationWindowController mTranslationWindowController;
	
	/**
	 * Path given to readFromFile; displayXMLErrors takes the file name shown in its message from
	 * it.
	 */
	protected String mFilenameBeingLoaded;
	/**
	 * Error window from the most recent displayXMLErrors call.
	 */
	protected ErrorWindowController mErrorWindow;
	/**
	 * Created by initAutoSave only after the window and DOM are ready, so callers check it for
	 * null.
	 */
	protected XliffDocumentAutoSave mAutoSaveClient;
	/**
	 * Becomes true once handleWindowAndDocLoaded has done its one-time setup, so later calls only
	 * log.
	 */
	protected boolean mDWOneShotFlag;
	
	protected static final String kFileEncoding = "UTF-8";

	public XliffDocument() {
	}
	public XliffDocument(String fileName, String fileType) {
		super(fileName, fileType);
	}
	/**
	 * Returns the window controller's text storage, or null when getWindowController returns null.
	 */
	public NSTextStorage contents() {
		NSTextStorage theContents = null;
		TranslationWindowController theWindowController = getWindowController();
		if (null != theWindowController) {
			theContents = theWindowController.getContents();
		}
		return theContents;
	}
	public void tidyUpAutoSave() {
		if (null != mAutoSaveClient) mAutoSaveClient.removeAutoSavedDocument();
	}
	
	/*
	 overridden cause we haven't got a contents string and will instead
	 be saving an xml DOM in XliffDocument.writeToFile(...)
	 */
	public NSData dataRepresentationOfType(String aType) {
		// Returns null because saving serializes the DOM in writeToFile instead.
		return null;
	}
	/**
	 * The choice format picks the message from the error count: 0 gives "No problems...", 1 gives
	 * "The Following error...", and 3 gives "3 errors were encountered while trying to load"
	 * followed by the file name. The same arguments go to the ErrorWindowController.
	 */
	public void displayXMLErrors(Vector theErrors) {
		String theMessage = StringUtilities.format(
			LocUtils.locString("{0,choice,0#No problems were encountered while loading \"{1}\" |1#The Following error was encountered while trying to load \"{1}\"|1<{0,number,integer} errors were encountered while trying to load \"{1}\"}",
	"Displayed in the error window to indicate what happened.  {1} will be replaced by the full pathname."),
			new Object [] {
				new Integer(theErrors.size()),
				FileUtilities.getFilenameFromPath(this.mFilenameBeingLoaded) }
			);
		mErrorWindow = new ErrorWindowController(theErrors,  theMessage,
			new Object [] {
				new Integer(theErrors.size()), 
				FileUtilities.getFilenameFromPath(this.mFilenameBeingLoaded)}
			);
	}
	public void exportAsStringsFile(Object sender) {
		if (DeModel.sharedInstance().okayToRun())
			CocoaStringsFileExporter.export(getDocument());
	}
	public void exportAsWorkGlossary(Object sender) {
		if (DeModel.sharedInstance().okayToRun()) {
			// A null name ends the export without writing anything.
			String fileName = WorkGlossaryExporterWithUI.getNameOfFileExportFile(getDocument());
			if (null != fileName)
				writeDocument(XliffToWGConverter.convert(getDocument()), fileName);
		}
	}
	/**
	 * Adds HFS type and creator codes to NSDocument's default attributes. The creator comes from
	 * CFBundleSignature, and the type is the first OS type of the CFBundleDocumentTypes entry
	 * whose name matches documentTypeName. Each code is wrapped in single quotes before
	 * hfsTypeCodeFromFileType converts it.
	 */
	public NSDictionary fileAttributesToWriteToFile(
		String fullDocumentPath,
		String documentTypeName,
		int	saveOperationType) 
	{
		NSDictionary theBundleInfo = NSBundle.mainBundle().infoDictionary();
		Integer theOSType = null;
		Integer theCreator = null;
		
		String theCreatorString =(String) theBundleInfo.objectForKey("CFBundleSignature");
		if (null != theCreatorString)
			theCreator = new Integer(NSHFSFileTypes.hfsTypeCodeFromFileType("'" + theCreatorString + "'"));
			
		NSArray theDocumentTypes = (NSArray) theBundleInfo.objectForKey("CFBundleDocumentTypes");
		
// get the document type that matches our documentTypeName specified by parameter.
		if (null != theDocumentTypes) {
			for (int i = 0, theCount = theDocumentTypes.count(); i < theCount; i++) {
				String theDocInfoString = (String)((NSDictionary) theDocumentTypes.objectAtIndex(i)).objectForKey("CFBundleTypeName");
				if ((null != theDocInfoString) && theDocInfoString.equals(documentTypeName)) {
					NSArray theTypeArray = (NSArray) ((NSDictionary) theDocumentTypes.objectAtIndex(i)).objectForKey("CFBundleTypeOSTypes");
					if (null != theTypeArray) {
						String theOSTypeString = (String) theTypeArray.objectAtIndex(0);
						if (null != theOSTypeString) 
							theOSType = new Integer(NSHFSFileTypes.hfsTypeCodeFromFileType("'"+theOSTypeString+"'"));
					}
					// Stops at the first entry with a matching name, even when that entry lists no
					// OS types.
					break;
				}
			}	
		}
		// With neither code found, the default attributes are returned unchanged.
		if (null == theOSType && null == theCreator) {
			System.out.println("couldn't find Type & Creator in info.plist - using defaults");
			return super.fileAttributesToWriteToFile(
					fullDocumentPath,
					documentTypeName,
					saveOperationType);
		} else {
			// Copies the defaults into a mutable dictionary so that only the codes that were found
			// are added.
			NSMutableDictionary theDict = new NSMutableDictionary(
			super.fileAttributesToWriteToFile(
					fullDocumentPath,
					documentTypeName,
					saveOperationType));
			if (null != theOSType)
				theDict.setObjectForKey(
				theOSType,
				"NSFileHFSTypeCode");
			if (null != theCreator)
				theDict.setObjectForKey(
					theCreator,
					"NSFileHFSCreatorCode");
			return theDict;
		}
	}
	/**
	 * Throws until a DOM has been accepted, so callers made before loading finishes must catch the
	 * exception.
	 */
	Document getDocument() throws IllegalStateException {
		if (null == mDOMDocument) throw new IllegalStateException("Trying to access the Document before it is initialised");
		return mDOMDocument;
	}
	public TranslationWindowController getWindowController() {
		// Takes the first window controller, which is the TranslationWindowController added in
		// makeWindowControllers.
		return (TranslationWindowController) windowControllers().objectAtIndex(0);
	}
	public void handleAutoSave(String fileName) {
		// Autosave target: writes the DOM to the autosave path through writeToFile, which ignores
		// the type argument.
		writeToFile(fileName, null);
	}

	public void handleASCmdProcessWithScript(NSScriptCommand command) {
		XliffScriptManager.sharedInstance().handleASCmdProcessWithScript(command, getDocument(), getPathForDocument());
	}
	
	/**
	 * The observer was registered with the old DOM as the notification object. It has to be
	 * removed before the swap so that it does not stay tied to a stale DOM; initNotifications then
	 * registers against the new one.
	 */
	public void handleDOMChanged(NSNotification aNotification) {
		// remove us as an observer for the old dom
		NSNotificationCenter.defaultCenter().removeObserver(this, null, mDOMDocument);
		mDOMDocument = XliffNotifications.getNewDOMFromNotification(aNotification);
		initNotifications();
	}
	/**
	 * Runs from both handleXMLLoaded and windowDidAwakeFromNib, so either order works. The setup
	 * happens on the call that finds both the window controller and the DOM present.
	 */
	public void handleWindowAndDocLoaded() {
		if (false == this.mDWOneShotFlag) {
			if ((null != this.mTranslationWindowController) && (null != mDOMDocument)) {
				this.mTranslationWindowController.handleDOMLoaded(getDocument());
				initAutoSave();
				checkIfReadOnlyFile();
				mDWOneShotFlag = true;
			}
		} else System.out.println("XliffDocument.handleWindowAndDocLoaded called more than once");
	}
/**
 * These fields hold the arguments that tsHandleXMLLoaded passes to handleXMLLoaded; its own
 * parameter is ignored, so they must be set before it runs.
 */
String mTSFilename;
Document mTSDocument;
Vector mTSErrors;
	public void tsHandleXMLLoaded(Object param) {
  		handleXMLLoaded(this.mTSFilename, this.mTSDocument, this.mTSErrors);
	}
	
	public void handleXMLLoaded(String aFilename, final Document aDOMDocument, final Vector theErrors) {
  DebugTimer.sharedInstance().stop(this, "Time to Load : ");
  
// check if we're working with a file version we support... (a parse that built no DOM goes on to its errors)
		boolean theLoadSucceeded = (null == aDOMDocument) || XliffMiscellany.isSupportedXliffVersion(aDOMDocument);

		// For an unsupported version, Continue keeps loading and Cancel leads to close().
		if (false == theLoadSucceeded)
			theLoadSucceeded = this.showUnspportedVersionAlert(aFilename, XliffMiscellany.getXliffVersion(aDOMDocument));

  if (theLoadSucceeded) {
    // Any parse error rejects the load, even after the user accepted the version: the errors are
    // shown and the document closes.
    if (0 != theErrors.size()) {
    	displayXMLErrors(theErrors);
    	theLoadSucceeded = false;
    } else {
    	// Stored before initNotifications, which calls getDocument and would throw on null.
    	mDOMDocument = aDOMDocument;
      initNotifications();
      handleWindowAndDocLoaded();
    }
  }
  if(false == theLoadSucceeded)
    close();
	}
	public void initAutoSave() {
		// Needs mTranslationWindowController to be set. A leftover autosave is either loaded and
		// marked dirty so it gets saved, or deleted if the user declines.
		mAutoSaveClient =  new XliffDocumentAutoSave(
			this,
			mTranslationWindowController.window(),
			new NSSelector("handleAutoSave",new Class[] {String.class}));
		if (AutoSaveServer.sharedInstance().checkForAutoSavedFile(mAutoSaveClient)) {
			if (mAutoSaveClient.shouldLoadAutoSavedDocument()){
				loadAutoSavedDocument(mAutoSaveClient.getAutoSavedFileName());
				mAutoSaveClient.autoSaveClientMarkAsDirty();
			} else 
				mAutoSaveClient.removeAutoSavedDocument();
		}
	}
	protected void initNotifications() {
		// Listens only for "X.DomChanged" notifications posted with the current DOM as object.
		NSNotificationCenter.defaultCenter().addObserver (
			this,
			new NSSelector("handleDOMChanged", new Class [] { Object.class }),
			"X.DomChanged",
			getDocument());
	}
	public boolean keepBackupFile() {
		return true;
	}
	public void loadAutoSavedDocument(String autoSavedFileName) {
		// A parse that succeeds is posted as a change from the current DOM to the loaded one,
		// which handleDOMChanged then adopts. The autosaved file is removed even when the parse
		// fails.
		Document theDocument = read(autoSavedFileName);
		if (null != theDocument) 
			XliffNotifications.postDOMChanged(getDocument(), theDocument);
		// job done - remove the file
		mAutoSaveClient.removeAutoSavedDocument();
	}
	/**
	 * Parses synchronously. When any error is recorded, the errors are shown and null is returned.
	 */
	protected Document read(String fileName) {
		CombinedErrorVault theErrors = new CombinedErrorVault();
		Document theDocument = XMLUtilities.read(fileName, theErrors);
		if (theErrors.hasErrors()) {
			displayXMLErrors(theErrors.getErrors());
			theDocument = null;
		}
		return theDocument;
	}
	public void makeWindowControllers() {
		addWindowController(new TranslationWindowController());
	}
	/**
	 * Always returns true. A failed parse is handled later in handleXMLLoaded, which closes the
	 * document, and exceptions here are only printed.
	 */
	public boolean readFromFile(final String inFileName, String fileType) {
		try {
			mFilenameBeingLoaded = inFileName;
			DebugTimer.sharedInstance().start(this);
	  	XMLUtilities.read(inFileName, new XMLUtilities.ParseEndNotifier() {
	  		public void didFinishParsing(final Document result,final Vector theErrors) {
	  			handleXMLLoaded(inFileName, result, theErrors);
	  		}
	  	});
		} catch(Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	public boolean showUnspportedVersionAlert(String aFilename, String aVersionString) {
		String theMainString = LocUtils.locString(
			"You may encounter some difficulties working with this document as it contains information that is not supported.",
			"Alert message. Shown when an unsupported version of Xliff is encountered.");
		String theInformativeString = StringUtilities.format(
			LocUtils.locString( "The file \"{0}\" uses Xliff Version {1} which is currently not directly supported.  This may lead to some information being ignored by the application.",
				"Alert message. {0} is replaced by a file path. {1} will be replaced by the Xliff version number such as '1.0'") 
			,	new Object [] { 
 				aFilename,
 				aVersionString
			});
		String theOtherButton = null;
		String theButtonOne = LocUtils.locString(
			"Continue",
			"Button title in a critical alert.  It implies 'continue opening the document even though there may be difficulties'");
		String theButtonTwo = LocUtils.locString(
			"Cancel",
			"Button title in a critical alert");
		// Only the default Continue button returns true.
		int theResult =  NSAlertPanel.runCriticalAlert( 
			theMainString,
			theInformativeString,
			theButtonOne,
			theButtonTwo,
			theOtherButton);
			return theResult == NSAlertPanel.DefaultReturn;
	}
	public void windowDidAwakeFromNib(NSWindowController wc) {
		// Takes only the first window controller; repeat calls are logged and ignored.
		if (null == this.mTranslationWindowController) {
			this.mTranslationWindowController = (TranslationWindowController) wc;
			this.handleWindowAndDocLoaded();
		} else System.out.println("XliffDocument.windowDidAwakeFromNib called more than once");
	}
	
	public void removeAllTranslations(Object sender) {
		// Edits the DOM in place, then posts it as both the old and the new DOM so observers
		// refresh; handleDOMChanged re-registers on the same object.
		XliffMiscellany.removeAllTranslations(getDocument());
		XliffNotifications.postDOMChanged(getDocument(), getDocument());
	}
	public void makeAllTranslationsGuesses(Object sender) {
		if (DeModel.sharedInstance().okayToRun()) {
			XliffMiscellany.makeAllTranslationsGuesses(getDocument());
			XliffNotifications.postDOMChanged(getDocument(), getDocument());
		}
	}
	public void saveDocument(Object sender) {
 		// Saves the window frame and announces the save before the write-access check, so both
 		// happen even when the save is refused.
 		UtilityPrefs.userPrefs().setPref("window-position", windowForSheet().stringWithSavedFrame());
    XliffNotifications.postDocumentWillSave(this);
    
    // checkIfReadOnlyFile shows its own warning, so a read-only file just skips the save.
    if (false == checkIfReadOnlyFile()) // display error message
    	super.saveDocument(sender);
	}
	public void showWordCount(Object sender) {
		WordCountController.showWordCountSheet(getDocument(), windowForSheet());
	}
	public boolean writeToFile(String fullDocumentPath, String documentTypeName) {
		boolean success = writeDocument(getDocument(), fullDocumentPath);
		// A successful save makes any autosaved copy obsolete.
		if (success && null != mAutoSaveClient)
			mAutoSaveClient.removeAutoSavedDocument();
		return success;
	}
	/**
	 * Writes the DOM as indented UTF-8, replacing the file at the path. The stream is closed in
	 * finally even when serialization throws. Any exception gives false, and the elapsed time is
	 * logged either way.
	 */
	boolean writeDocument(Document aTarget, String fullDocumentPath) {
			boolean success = false;
			LittleTimer timer = new LittleTimer();
        // Print the DOM document
        try {
            OutputFormat	format;

            format = new OutputFormat();
            format.setIndenting(true);
            OutputStreamWriter	output = new OutputStreamWriter(new FileOutputStream(fullDocumentPath), kFileEncoding);
            try {
                XMLSerializer serial = new XMLSerializer(output, format);
                serial.serialize(aTarget);
            } finally {
                output.close();
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        timer.timeSinceStart("Time to Save File : ");
        return success;
	}
	public void createDictionaryBasedOnDocument(Object sender) {
		if (DeModel.sharedInstance().okayToRun()) {
			CocoaDictionaryController.sharedInstance().createTMXFromXliff(getDocument());
		}
	}
	/* @returns true if the document is read only
	 */
	protected boolean checkIfReadOnlyFile() {
		// File.canWrite is also false when the file does not exist, which counts as read-only
		// here.
		boolean result = (false == new File(getPathForDocument()).canWrite());
				if (result) showReadOnlyWarning();
		return result;
	}
	private void showReadOnlyWarning() {
		String theFilename = FileUtilities.getFilenameFromPath(getPathForDocument());
		String theMessage = StringUtilities.format(
			LocUtils.locString(
"Changes made to \"{0}\" cannot be saved as it is a 'Read-Only' file.  To allow this file to be saved please set the file permission to \"Read & Write\"",
					"{0} will be replaced by the name of the file.  Text of an error message displayed when trying to save a file but the original is read-only"),
			new Object [] {
				FileUtilities.getFilenameFromPath(theFilename)
			});
		String theButton1 =  LocUtils.locString(
			"OK",
			"Default button in error message displayed when trying to save a file but the original is read-only");
		String theButton2 =  LocUtils.locString(
			"Show Permissions",
			"Button title of an error alert displayed when trying to save a file but the original is read-only");
		int theResponse = NSAlertPanel.runCriticalAlert(
			LocUtils.locString(
				"Read-Only File",
				"Title of critical alert displayed when trying to save a file but the original is read-only"), 
			theMessage, 
			theButton1, 
			theButton2, 
			null);
			// The non-default "Show Permissions" button runs an AppleScript that opens the Finder
			// info window for the file and tries, within one second, to switch it to the Sharing
			// panel.
			if (theResponse != NSAlertPanel.DefaultReturn) {
//open info window for the doc
				String theScript = "set theFile to alias (POSIX file \""+escapeForAppleScript(getPathForDocument())+"\")\n"+
					"\n"+
"tell application \"Finder\"\n"+
"	activate\n"+
"	set theInfoWindow to open information window of theFile\n"+
"	with timeout of 1 second\n"+
"		set the current panel of theInfoWindow to Sharing panel\n"+
"	end timeout\n"+
"end tell";
				NSAppleScript theOpenInfoScript = new NSAppleScript(theScript);
				NSMutableDictionary theErrors = new NSMutableDictionary();
				Object theResult = theOpenInfoScript.execute(theErrors);
				// execute returns null on failure and fills theErrors, which is then printed.
				if (null == theResult) System.out.println("theErrors = '"+theErrors+"'");
			}
	}
	public String getPathForDocument() {
		return CocoaUtils.getDocumentPath(this);
	}
	/**
	 * Puts a backslash before each backslash or double quote so the path fits in an AppleScript
	 * string literal; for example a"b\c becomes a\"b\\c.
	 */
	private static String escapeForAppleScript(String text) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' || c == '"') buffer.append('\\');
			buffer.append(c);
		}
		return buffer.toString();
	}
	
	public void respondToScriptMenuItem(NSMenuItem sender) {
		// The menu item carries the script File as its represented object.
		File scriptFile = (File) sender.representedObject();
		// The script works on a copy. Once run, the copy is posted as the new DOM, replacing the
		// current one.
		Document tempDoc = XMLUtilities.duplicateDOM(getDocument());
		// Only a successful run posts the copy as the new DOM; otherwise the copy is dropped and
		// the current DOM stays as it was.
		if (CocoaScriptRunner.runScript(scriptFile.getAbsolutePath(), tempDoc, this))
			XliffNotifications.postDOMChanged(getDocument(), tempDoc);
	}
}
