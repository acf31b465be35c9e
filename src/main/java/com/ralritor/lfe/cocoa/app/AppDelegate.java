/*
 * Acts as the Cocoa application delegate: it drives startup, file opening at launch, shutdown, and
 * the menu actions that hand work to shared controllers. applicationDidFinishLaunching runs a
 * fixed sequence that adjusts the main menu, registers smart folders, importers and exporters, and
 * then either shows the welcome window modally or reopens the most recent document. Menu items are
 * found by the integer tag constants declared below, so those values must match the tags on the
 * main menu items. Dictionary conversions report their start and end through PublicationCenter,
 * and a progress window is kept per conversion id in mProgressBars between the two calls. Most
 * feature actions are gated by DeModel.okayToRun; the pro-only and demo menu marking runs only
 * when DeModel says the copy is not registered.
 */
package com.ralritor.lfe.cocoa.app;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSDocument;
import com.apple.cocoa.application.NSDocumentController;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSWindowController;
import com.apple.cocoa.application.NSWorkspace;
import com.apple.cocoa.foundation.NSAppleScript;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSMutableDictionary;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSTimer;
import com.ralritor.cocoa.loc.CocoaStringsFileImporter;
import com.ralritor.cocoa.loc.DictionaryViewerWindowController;
import com.ralritor.cocoa.loc.po.POImporter;
import com.ralritor.cocoa.loc.po.POUIUtilities;
import com.ralritor.cocoa.menus.fillers.ScriptMenuFiller;
import com.ralritor.cocoa.prefs.MacUtilityPrefs;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.lfe.cocoa.dictionary.CocoaDictionaryController;
import com.ralritor.lfe.cocoa.document.tree.FuzzyNoteSmartFolder;
import com.ralritor.lfe.cocoa.document.tree.MissingPlaceholderSmartFolder;
import com.ralritor.lfe.cocoa.document.tree.MissingWhiteSpaceSmartFolder;
import com.ralritor.lfe.cocoa.document.tree.SmartFolderFactory;
import com.ralritor.lfe.cocoa.document.tree.UntranslatedSmartFolder;
import com.ralritor.lfe.cocoa.editor.XliffTextView;
import com.ralritor.lfe.cocoa.editor.xliff.EditCounter;
import com.ralritor.lfe.cocoa.find.SimpleBatchFindController;
import com.ralritor.lfe.cocoa.io.ImportHelpFiles;
import com.ralritor.lfe.cocoa.loc.glossaries.CocoaWhitelist;
import com.ralritor.lfe.cocoa.security.DeModel;
import com.ralritor.lfe.cocoa.utils.CocoaUtils;
import com.ralritor.lfe.cocoa.utils.LFECocoaUtils;
import com.ralritor.lfe.cocoa.windows.WelcomeWindowController;
import com.ralritor.lfe.cocoa.windows.info.AvailableStylesWindowController;
import com.ralritor.lfe.cocoa.windows.info.FileInfoWindowController;
import com.ralritor.lfe.cocoa.windows.info.RawXliffWindowController;
import com.ralritor.lfe.cocoa.windows.prefs.AutoTranslationStatusPrefController;
import com.ralritor.lfe.cocoa.windows.prefs.PreferenceWindowController;
import com.ralritor.lfe.cocoa.windows.prefs.UserNotesPrefsController;
import com.ralritor.lfe.cocoa.windows.progress.IndeterminateProgressWindowController;
import com.ralritor.lfe.cocoa.windows.registration.LicenseWindowController;
import com.ralritor.lfe.cocoa.windows.registration.ManualRegistrationWindowController;
import com.ralritor.lfe.cocoa.windows.reports.ReportGeneratorWindowController;
import com.ralritor.lfe.prefs.UtilityPrefs;
import com.ralritor.lfe.utils.EnvironmentUtilities;
import com.ralritor.lfe.utils.FileUtilities;
import com.ralritor.loc.LocUtils;
import com.ralritor.loc.po.POExporter;
import com.ralritor.loc.xliff.UntranslatedWordsSmartFilter;
import com.ralritor.publications.PublicationCenter;
import com.ralritor.utils.StringUtilities;
import com.ralritor.xml.CombinedErrorVault;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class AppDelegate
{
	// for menuTags indicating where and under what name an import or export starts
	public static final int kFileMenuTag 				= 2000;
	public static final int kImportSeperatorMenuItemTag = 2101;
	public static final int kImportMenuItemTag 			= 2100;
	public static final int kImportHTMLMenuItemTag 		= 2110;
	public static final int kCreateNewStringsFileFromOriginal  = 2111;
	public static final int kImportWorkGlossaryMenuItemTag 	= 2112;
	
	
	public static final int kExportMenuItemTag 			= 2200;
	public static final int kExportHTMLMenuItemTag 		= 2210;
	public static final int kExportAsXliffMenuItemTag   = 2220;
	public static final int kExportAsStringsFileMenuItemTag = 2221;
	public static final int kExportAsWorkGlossaryMenuItemTag  = 2222;
	/**
	 * Edit, Tools, Window and AppleGlot tags are looked up with itemWithTag or
	 * CocoaUtils.findMenuItemForTag; a value that no longer matches the main menu makes those
	 * lookups return null, which the static updaters below do not check.
	 */
	public static final int kEditMenuTag 				= 3000;
	public static final int kFindSimilarItemsMenuItemTag = 3010;
	public static final int kFindDifferingTranslationsMenuItemTag = 3020;
	public static final int kExtendedFindMenuItemTag        = 3030;
	public static final int kSpellingMenuTag            = 3700;
	public static final int kContinuousSpellingMenuTag  = 3701;
	public static final int kRemoveAllTranslations	    = 3040;
	public static final int kMakeAllTranslationsGuesses = 3041;
	public static final int kToolsMenuTag 				= 3200;
	public static final int kMostRecentDictionaryTag 	= 3201;
	public static final int kApplyDictionaryMenuTag		= 3202;
	public static final int kMergeDictionariesMenuTag   = 3203;
	public static final int kConvertAGDictionaryMenuTag = 3204;
	public static final int kCopyExactMatchGuessesMenuTag = 3205;
	public static final int kCreateDictionaryFromDocumentMenuTag  = 3206;
	public static final int kSearchPreviousTranslationsMenuTag    = 3207;
	public static final int kSearchPreviousSeperatorMenuTag       = 32071;
	public static final int kChangeTargetLocale         = 3220;
	
	public static final int kAddPhraseToWhitelistMenuTag = 3230;
	public static final int kShowWhitelistMenuTag		= 3231;
	public static final int kScriptMenuTag				= 3333;
	public static final int kWindowMenuTag				= 3800;
	public static final int kShowRawXliff    			= 3810;
	public static final int kShowDictionaryViewer    	= 3820;


	public static final int kAppleGlotToolMenuTag       = 40000;
	public static final int kRunLocalisedAppMenuTag     = 4000;
	public static final int kRunLocalisedAppWithScriptMenuTag  = 4001;
	public static final int kSeperator1MenuTag          = 4002;
	public static final int kPerformAGIncrementalPassMenuTag  = 4003;
	public static final int kPerformAGIncrementalPassAndRunMenuTag = 4004;
	public static final int kPerformAGFinalPassMenuTag 		= 4005;
	public static final int kSeperator2MenuTag          = 4006;
	public static final int kOpenOriginalFileMenuTag        = 4007;
	public static final int kOpenLocalisedFileMenuTag       = 4008;
	public static final int kOpenOldLocalisedFileMenuTag    = 4009;
	public static final int kSeperator3MenuTag          = 4010;	
	public static final int kShowAGToolbarMenuTag       = 4011;
	public static final int kRunOriginalApplicationMenuTag = 4012;

	
	//                             view menu items
	public static final int VIEW_MENU_TAG     				      = 5000;
	public static final int TOGGLE_HTML_SYNTAX_HIGHLIGHTING__MENU_TAG = 5001;
	public static final int UPDATE_HTML_SYNTAX_HIGHLIGHTING__MENU_TAG = 5002;
	

	/**
	 * The XML menu tag is in removePreReleaseMenus' list, so that menu is taken out at every
	 * launch.
	 */
	public static final int kXMLMenuTag 				= 401;
	public static final int kUserNotesMenuTag			= 3335;
	public static final String kExportToolName		    = "LocFactoryEditor TMX Export";
	public static final String kExportToolVersion       = "1.0";
		
	private static AppDelegate mSharedXedAppDelegate = null;
	/**
	 * Returns the delegate the constructor recorded. If it is called before any AppDelegate
	 * exists, it logs the message and builds one, and that instance becomes the shared one.
	 */
	public  static AppDelegate sharedInstance()
	{
		if ( null == mSharedXedAppDelegate )
		{
			System.err.println( "*** Somehow looking for the shared XedAppDelegate before one is created ***" );
			mSharedXedAppDelegate = new AppDelegate( );
		}
		return mSharedXedAppDelegate;
	}

	// XXXX THIS KIND OF THING SHOULD BE HANDLED BY AN INTELLIGENT DICTIONARY PREFERENCE MANAGER -- WITHOUT TOO MUCH FILE CHECKING.
	public static void updateMostRecentDictionary( )
	{
		// Chains through the Tools menu and its submenu without null checks, so both tags must
		// exist in the main menu or this throws.
		NSMenuItem mostRecentDictionary = (NSMenuItem) NSApplication.sharedApplication().mainMenu().itemWithTag( kToolsMenuTag ).submenu().itemWithTag( kMostRecentDictionaryTag );
		// Only the stored path string is tested; the file itself is not checked. For example, a
		// stored path of "/dicts/Main.lg" gives the title Use Last Dictionary : "Main.lg" with the
		// item enabled, while an empty path gives the generic title with the item disabled.
		String dictionaryPath = UtilityPrefs.userPrefs().getPref( "General.LastDictionaryPath", "" );		
		if ( dictionaryPath.length() != 0 )
		{		
			mostRecentDictionary.setTitle( StringUtilities.format( LocUtils.locString( "Use Last Dictionary : \"{0}\"", "The {0} is replaced with a file name" ), new Object[] { FileUtilities.getFilenameFromPath( dictionaryPath ) } ) );
			mostRecentDictionary.setEnabled( true );
		}
		else 
		{
			mostRecentDictionary.setTitle( LocUtils.locString( "Use Most Recent Dictionary", "Used as a (disabled) menu title - only used when there isn't actually a known recent dictionary" ) );
			mostRecentDictionary.setEnabled( false );
		}
	}
	
	/**
	 * Sets the titles of the first five items of the User Notes submenu, each wrapped in double
	 * quotes.
	 */
	public static void updateUserNoteMenu( )	
	{
		NSMenu userNotesMenu = (NSMenu) ((NSMenuItem) NSApplication.sharedApplication().mainMenu().itemWithTag( kEditMenuTag ).submenu().itemWithTag( kUserNotesMenuTag )).submenu();
		Vector defaultNotes = UserNotesPrefsController.loadUserNotes( );

		// The fixed count of five requires the submenu to have at least five items and
		// loadUserNotes to return at least five notes; otherwise itemAtIndex or elementAt fails.
		for( int i=0; i<5; i++ )
		{
			NSMenuItem curItem = (NSMenuItem) userNotesMenu.itemAtIndex( i );
			curItem.setTitle( "\"" + defaultNotes.elementAt( i ) + "\"" );
		}
	}
	
  	protected Vector<NSWindowController> mErrorWindows = new Vector<NSWindowController> ( );
  	/**
  	 * Maps a conversion publication id to the IndeterminateProgressWindowController shown for it.
  	 * If the same id is put twice, the earlier window stays open but is no longer in the map.
  	 */
  	HashMap mProgressBars = new HashMap( );
    
    NSTimer mRegTimer;
    
	/**
	 * Each construction replaces the shared instance, so the most recently built delegate is the
	 * one sharedInstance returns.
	 */
	public AppDelegate()
	{
		super();
		
		mSharedXedAppDelegate = this;
		WeakReferenceHolder.sharedInstance().add( this );
	}

	/**
	 * Runs the launch steps in order. Note that the menu marking runs before
	 * removePreReleaseMenus, which is why items such as the dictionary viewer are still found when
	 * they are marked and only removed afterwards.
	 */
	public final void applicationDidFinishLaunching( NSNotification notification )
	{
		// Runs synchronously through NSAppleScript, so launch can wait until curl's four-second
		// limit.
		pingHome( );

		// Shows the license window modally when it is due, before any other setup runs.
		handleFirstRun( );
		
		// Adds one to the stored "General.RowGroupCount" value at each launch; the first launch
		// reads the default 0 and stores 1.
		UtilityPrefs.userPrefs().setPref( "General.RowGroupCount", UtilityPrefs.userPrefs().getPref( "General.RowGroupCount", 0 ) + 1 );
		
		if ( false == DeModel.sharedInstance().isRegistered( ) )
		{
			handleNotRegistered( );
		}
		
		// Subscriptions are set up before anything can start a dictionary conversion, so the start
		// and finish publications reach the handlers below.
		initSubscriptions( );
		registerSmartFolders( );		
		populateScriptMenu( );
		
		// Both marking steps run before removePreReleaseMenus; if they ran after it, the removed
		// tags in their lists would print "Couldn't Find Menu Item" instead of being marked.
		markProOnlyMenuItems( );
		markDemoMenuItem( );
		removePreReleaseMenus( );
		updateUserNoteMenu( );
		updateMostRecentDictionary( );
		
		registerImporters( );
		registerExporters( );
		
		updateSyntaxHighlightingMenu( );
		
		 startTranslationStateMaintainer( );			
		
		// creates the shared edit counter
		 EditCounter.sharedInstance( );

		// update the "Run Original Application" & "Run Localised Application" toolbar item & titles 
		XliffTextView.updateNonAutomaticMenus( false );
		
		// runModalForWindow blocks here until the welcome window ends its modal session;
		// autoShowWindows runs only after that.
		if ( WelcomeWindowController.shouldShowWelcomeWindow( ) )
		{
			WelcomeWindowController welcomeWindowController = new WelcomeWindowController( );
			WeakReferenceHolder.sharedInstance().add( welcomeWindowController );
			NSApplication.sharedApplication().runModalForWindow( welcomeWindowController.window( ) );
		}
		else 
		{
			// Does nothing when applicationOpenFiles has already opened files successfully.
			openMostRecentDocument( null );			
		}
		
		if ( false == DeModel.sharedInstance().isRegistered( ) )
		{
		}
		
		autoShowWindows();
	}
	
	/**
	 * Reflects the "Editor.Enable_XML_Highlighting" preference, which defaults to true, as the
	 * check mark on the toggle item; a missing item is silently skipped.
	 */
	protected void updateSyntaxHighlightingMenu( )
	{
		boolean shouldhighlight = UtilityPrefs.userPrefs().getPref( "Editor.Enable_XML_Highlighting", true );
		NSMenuItem pib = CocoaUtils.findMenuItemForTag( TOGGLE_HTML_SYNTAX_HIGHLIGHTING__MENU_TAG );
		if ( null != pib )
		{	
			pib.setState( shouldhighlight ? NSCell.OnState : NSCell.OffState );
		}
	}

	/**
	 * Registers the built-in folders first, then the optional Groovy-scripted ones, then the XML
	 * and regular-expression folders read from the smart folder directory.
	 */
	private void registerSmartFolders()
	{	
		WeakReferenceHolder.sharedInstance().add( SmartFolderFactory.sharedInstance( ) );
		
		SmartFolderFactory.registerSmartFolder( UntranslatedSmartFolder.class );
		// Only the fuzzy-note folder is registered with the extra "po" argument; the others take
		// no second argument.
		SmartFolderFactory.registerSmartFolder( FuzzyNoteSmartFolder.class, "po" );
		SmartFolderFactory.registerSmartFolder( new UntranslatedWordsSmartFilter( CocoaWhitelist.sharedInstance( ) ) );
		SmartFolderFactory.registerSmartFolder( MissingWhiteSpaceSmartFolder.class );
		SmartFolderFactory.registerSmartFolder( MissingPlaceholderSmartFolder.class );

		
		registerScriptedSmartFolders( );

		registerRegExSmartFolders( );
    }

	private void registerScriptedSmartFolders()
	{
		 // Off by default; scripted folders load only if the "UseScriptedSmartFolders" preference
		 // is true.
		 boolean shouldUseGroovyScripts = UtilityPrefs.userPrefs().getPref( "UseScriptedSmartFolders", false );

		 if ( true == shouldUseGroovyScripts )
		 {
			ArrayList pathsToLookInForSmartFolders = new ArrayList( );
			pathsToLookInForSmartFolders.add( EnvironmentUtilities.getSmartFolder( ) );

			ArrayList extensionsToLookFor = new ArrayList( );
			extensionsToLookFor.add( "groovy" );
			extensionsToLookFor.add( "grv" );
			
			// flattenFiles gathers the files under the smart folder directory whose extensions are
			// "groovy" or "grv" and hands them to the factory.
			SmartFolderFactory.registerGroovySmartFoldersFromDisk( FileUtilities.flattenFiles( pathsToLookInForSmartFolders, extensionsToLookFor ) );
		 }
	}

	/**
	 * Both calls share one try block, so a FileNotFoundException from the XML registration also
	 * skips the regular-expression registration; the error is printed and launch continues.
	 */
	private void registerRegExSmartFolders() 
	{
		try
		{
			SmartFolderFactory.registerXMLSmartFolders( EnvironmentUtilities.getSmartFolder( ) );
			SmartFolderFactory.registerRegExSmartFolder( EnvironmentUtilities.getSmartFolder( ) );
		}
		catch ( FileNotFoundException e )
		{
			e.printStackTrace( );
		}
	}
	
	private void registerExporters()
	{
		ExportManager.sharedInstance().registerExporter( new POExporter( ) );		
	}

	/**
	 * Any exception from building or registering the PO importer is printed and launch continues
	 * without it.
	 */
	private void registerImporters()
	{	
		try
		{
			ImportManager.sharedInstance().registerImporter( new POImporter( ) );
		}
		catch ( Exception e )
		{
			e.printStackTrace( );
		}
	}
	
	/**
	 * Called last in launch, after the welcome window or the recent document has been handled.
	 */
	private void autoShowWindows()
	{
		autoShowAvailableStylesWindow( );

		if ( RawXliffWindowController.shouldAutoShow( ) )
		{
			showXliffRepresentation( this );
		}
	}

	/**
	 * Set by applicationOpenFiles and read by openMostRecentDocument, so a launch that opened
	 * files does not also reopen the most recent document.
	 */
	private boolean mAlreadyOpenedFiles;
	public boolean applicationOpenFiles( NSApplication sender, NSArray fileNames )
	{
		// Each call overwrites the flag, so a later failed open sets it back to false.
		mAlreadyOpenedFiles = GenericFileOpener.openFiles( CocoaUtils.vectorFromArray( fileNames ), null );

		// 0 = success, 2 = failure
		NSApplication.sharedApplication().replyToOpenOrPrint( mAlreadyOpenedFiles ? 0 : 2 );		

		return mAlreadyOpenedFiles;
	}
	
	/**
	 * Returning false stops Cocoa from creating a blank document; launch is covered instead by the
	 * welcome window or openMostRecentDocument.
	 */
	public boolean applicationShouldOpenUntitledFile( NSApplication sender )
	{
	    return false ;
	}
	
	public void applicationWillTerminate( NSNotification note)
	{
		// Runs before the preference flush.
		RawXliffWindowController.rememberIfShouldAutoShow( );
		
	    try
	    {
			// A failing flush is printed rather than rethrown, so termination goes on.
			MacUtilityPrefs.sharedPrefs().flush( );
	    }
	    catch ( Exception e ) 
	    {
	    	e.printStackTrace( );
	    }
	}
	
	private void autoShowAvailableStylesWindow( )
	{
		// Defaults to false, so the styles window only opens when the user has turned the option
		// on.
		boolean shouldAutoShowAvailableStylesWindow = UtilityPrefs.userPrefs().getPref( "Windows.AutoShowAvailableStylesWindow", false );
		if ( true == shouldAutoShowAvailableStylesWindow )
		{
			showAvailableStyles( null );
		}
	}

	protected void convertAppleglotDictionary( Object sender )
	{
		// Like the other gated actions here, it does nothing when DeModel.okayToRun returns false;
		// convertPOCompendia has no such check.
		if ( DeModel.sharedInstance().okayToRun( ) )
		{
			CocoaDictionaryController.sharedInstance().chooseAndConvertAppleglotDictionary( );	
		}
	}
	
	public void convertPOCompendia( Object sender )
	{
		CocoaDictionaryController.sharedInstance().chooseAndConvertPOCompendia( );
	}
	
	public void createNewStringsFileFromOriginal( Object sender )
	{
		if ( DeModel.sharedInstance().okayToRun( ) )
		{
			CocoaStringsFileImporter.importStringsFile( );				
		}			
	}
	
	protected void editPredefinedNotes( Object sender )
	{
		// The preference window is shown first so that selectPrefPane can then switch it to the
		// "notes" pane.
		showPreferences( sender );
		PreferenceWindowController.sharedInstance().selectPrefPane( "notes" );		
	}

	protected void generateReport( Object sender )
	{
		ReportGeneratorWindowController.sharedInstance().showWindow( sender );
	}	
	
	protected void gotoOnlineReports( Object sender )
	{
		try
		{
			NSWorkspace.sharedWorkspace().openURL( new URL( "http://www.vendor.example/Reports" ) );
		}
		catch ( Exception e )
		{
			e.printStackTrace( );
		}		
	}	

	protected void gotoOnlineScripts( Object sender )
	{
		try
		{
			NSWorkspace.sharedWorkspace().openURL( new URL( "http://www.vendor.example/Scripts" ) );
		}
		catch ( Exception e )
		{
			e.printStackTrace( );
		}		
	}
	
	/**
	 * Shows a critical alert with Quit as the default button and Visit Website as the alternate.
	 * The application terminates whichever button is chosen; the alternate button only opens the
	 * website first.
	 */
	protected void handleDemoExpiration( )
	{
		// 0 is the alternate button ("Visit Website")
		if ( 0 == NSAlertPanel.runCriticalAlert( LocUtils.locString( "Download New Version", "description in an alert shown when a new version of the LFE Lite is required" ), LocUtils.locString( "This version of LocFactory Editor is now out of date.  Please visit our website to get a Pro License or download a new version of LocFactory Editor Lite. Thank you.","description in an alert shown when a new version of the LFE Lite is required."), LocUtils.locString("Quit", "alert button title in expiry alert - quits the application" ), LocUtils.locString("Visit Website", "alert button title in expiry alert - sends the user to the website") , null, null ) )
		{
			visitWebsite( null );
		}
		
		NSApplication.sharedApplication().terminate( null );
	}

	/**
	 * Called by PublicationCenter for "kDictionaryConversionFinished". It closes and forgets the
	 * progress window stored under the same id by handleDictionaryConversionStarted, then reports
	 * the result from the error vault. The method name is looked up by string in
	 * initSubscriptions, so renaming it breaks that subscription.
	 */
	public void handleDictionaryConversionFinished( String publicationName, Object id, Map info )
	{
		Object progressController1 = mProgressBars.get( id );
	  	if ( null != progressController1 )
		{
			IndeterminateProgressWindowController ipwc = (IndeterminateProgressWindowController) progressController1;
			mProgressBars.remove( id );
			ipwc.close( );
		}
		else
		{
			System.err.println( "no progress bar was found!" );
		}
	  	
	  	// When info has no "kErrorVault" entry, no result alert is shown. The info map itself must
	  	// not be null, or get throws.
	  	Object errorvaultObject = info.get( "kErrorVault" );
		if ( null != errorvaultObject )
		{
			CombinedErrorVault errorVault = (CombinedErrorVault) errorvaultObject;
			if ( errorVault.hasErrors( ) )
			{
				CocoaUtils.handleErrors( errorVault.getErrors() );
			}
			else
			{
				NSAlertPanel.runInformationalAlert( LocUtils.locString( "Conversion Completed Successfully", "Title of an alert shown when converting a dictionary has completed safely" ), LocUtils.locString( "No problems were encountered", "Message of an alert shown when converting a dictionary has completed safely" ), LocUtils.locString( "OK", "button title" ), null, null );
			}
		}
	}
	
	/**
	 * Called for "kDictionaryConversionStarted". It opens an indeterminate progress window and
	 * stores it under the publication id so the finished handler can close it.
	 */
	public void handleDictionaryConversionStarted( String publicationName, Object id, Map info )
	{
		IndeterminateProgressWindowController ipwc = new IndeterminateProgressWindowController( LocUtils.locString( "Processing", "bit of a catchall... displayed over a progress bar when converting or merging dictionaries " ), null, null ) ;
		ipwc.showWindow( this );
		mProgressBars.put( id, ipwc );
	}

	protected void handleFirstRun( )
	{
		// The license window is run as a modal session, blocking launch until that session ends.
		if ( LicenseWindowController.shouldShowLicenseWindow( ) )
		{
			LicenseWindowController.sharedInstance().showWindow( null );
			NSApplication.sharedApplication().runModalForWindow( LicenseWindowController.sharedInstance().window() );
		}
	}

	protected final void handleNotRegistered( )
	{
	}
	
	protected void importHelpFiles( Object sender )
	{
		ImportHelpFiles.sharedInstance().doImport( );
	}

	protected void initSubscriptions( )
	{
		PublicationCenter pubCenter = PublicationCenter.sharedInstance( );
		
		// Handlers are located by method name through getMethodForObject, so each string must
		// match a public method of this class with the (String, Object, Map) signature.
		pubCenter.subscribe( this, pubCenter.getMethodForObject( this, "handleDictionaryConversionStarted" ), "kDictionaryConversionStarted", null );
		pubCenter.subscribe( this, pubCenter.getMethodForObject( this, "handleDictionaryConversionFinished" ), "kDictionaryConversionFinished", null );					
	}	
	
	public void mergeDictionaries( Object sender )
	{
		if ( DeModel.sharedInstance().okayToRun( ) )
		{
			CocoaDictionaryController.sharedInstance().chooseAndMergeDictionaries( );			
		}
	}
	
	/**
	 * Also usable as a menu action. It returns true when it asked the document controller to open
	 * a document, without checking the result of that open.
	 */
	public boolean openMostRecentDocument( Object sender)
	{
		boolean didOpen = false;
		
		if ( false == mAlreadyOpenedFiles )
		{
			// recentDocumentURLs lists the most recent document first, so index 0 is the last one
			// used.
			NSArray recentDocuments = NSDocumentController.sharedDocumentController().recentDocumentURLs( );
			if ( null != recentDocuments && recentDocuments.count( ) > 0 )
			{
				NSDocumentController.sharedDocumentController().openDocumentWithContentsOfURL( (URL) recentDocuments.objectAtIndex(0), true );
				didOpen = true;
			}
		}
		
		return didOpen;
	}

	/**
	 * Runs a shell curl request through NSAppleScript: a HEAD request with --fail, --silent and a
	 * four-second limit. The error dictionary it fills is not read afterwards.
	 */
	protected void pingHome( )
	{
		String curlArgString = "curl --referer '" + "LFEdAutoupdateCheck" + "' --fail --head --max-time 4 --silent 'www.vendor.example/en/updates/" + "LFE1.6" + ".html'";
		String apaScript = "do shell script " + "\"" + curlArgString + "\"";

		NSMutableDictionary errorInfo = new NSMutableDictionary( );
		
		new NSAppleScript( apaScript ).execute( errorInfo );		
	}

	/**
	 * Fills the Script submenu from the files in the user's script folder; each created item is
	 * given the action name "respondToScriptMenuItem".
	 */
	protected void populateScriptMenu( )
	{
		String scriptFolderPath = EnvironmentUtilities.getScriptFolder( );
		File scriptFolder = new File( scriptFolderPath ); 

		ScriptMenuFiller.fill( NSApplication.sharedApplication().mainMenu().itemWithTag( AppDelegate.kScriptMenuTag ).submenu( ), scriptFolder, "respondToScriptMenuItem" );
	}		

	public void purchase( Object sender )
	{
		// Posts a "TryPurchase" notification with a null object on the default center; this class
		// does not observe it.
		NSNotificationCenter.defaultCenter( ).postNotification( "TryPurchase", null );
	}

	protected final void reallyTimeUp( Object sender )
	{
		NSApplication.sharedApplication().terminate( null );
	}
	
	public void registerApp( Object sender )
	{
		ManualRegistrationWindowController.sharedInstance().showWindow( null );
	}
	
	/**
	 * Each item found by tag is removed from whatever menu it belongs to. A removal that throws
	 * prints only "rprm1", and a tag that is not found is logged with its number, so a second run
	 * logs every tag.
	 */
	private void removePreReleaseMenus( )
	{
		int [] tags = { kXMLMenuTag, kShowDictionaryViewer, kImportHTMLMenuItemTag, kSearchPreviousTranslationsMenuTag, kSearchPreviousSeperatorMenuTag, kImportWorkGlossaryMenuItemTag, kShowAGToolbarMenuTag, kSeperator3MenuTag, kRunLocalisedAppWithScriptMenuTag };
		
		for( int i=0, length = tags.length; i<length; i++ )
		{
			NSMenuItem menuItem = CocoaUtils.findMenuItemForTag( tags[ i ] );
			if ( null != menuItem )
			{
				try
				{
					menuItem.menu().removeItem( menuItem  );
				}
				catch ( Exception e )
				{	
					System.err.println( "rprm1" );
				}
			}
			else
			{
				System.err.println("Couldn't Find Menu Item with tag = " + tags[ i ] );
			}
		}	
	}
	
	/**
	 * Only unregistered copies are marked, and marking just sets the pro icon as the item image;
	 * the items' enabled state is not touched here.
	 */
	protected void markProOnlyMenuItems( )
	{
		if ( false == DeModel.sharedInstance().isRegistered( ) )
		{
			NSImage proIcon = LFECocoaUtils.getProIcon( );
		
			int [] tags={ kExportAsXliffMenuItemTag, kExportAsStringsFileMenuItemTag, kCreateNewStringsFileFromOriginal, kFindSimilarItemsMenuItemTag, kImportWorkGlossaryMenuItemTag, kExportAsWorkGlossaryMenuItemTag,
			       kFindDifferingTranslationsMenuItemTag, kExtendedFindMenuItemTag, kMostRecentDictionaryTag, kApplyDictionaryMenuTag, kMergeDictionariesMenuTag, kConvertAGDictionaryMenuTag,
			       kCopyExactMatchGuessesMenuTag, kCreateDictionaryFromDocumentMenuTag, kSearchPreviousTranslationsMenuTag, kShowRawXliff, kShowDictionaryViewer,
			       kMakeAllTranslationsGuesses, kChangeTargetLocale, TOGGLE_HTML_SYNTAX_HIGHLIGHTING__MENU_TAG, UPDATE_HTML_SYNTAX_HIGHLIGHTING__MENU_TAG	} ;
	
			for ( int i=0, length = tags.length; i<length; i++ )
			{
				NSMenuItem menuItem = CocoaUtils.findMenuItemForTag( tags[ i ] );
				if ( null != menuItem )
				{
					menuItem.setImage( proIcon );
				}
				else
				{
					System.err.println("Couldn't Find Menu Item with tag = " + tags[ i ] );
				}
			}
		}
	}
	
	/**
	 * Uses the same pro icon as markProOnlyMenuItems, for the run, open and AppleGlot pass items
	 * and the whitelist items.
	 */
	protected void markDemoMenuItem( )
	{
		if ( false == DeModel.sharedInstance().isRegistered( ) )
		{
			NSImage proIcon = LFECocoaUtils.getProIcon( );
		
			int [] tags={ kOpenLocalisedFileMenuTag, kOpenOldLocalisedFileMenuTag, kOpenOriginalFileMenuTag, kRunLocalisedAppMenuTag, kRunLocalisedAppWithScriptMenuTag, kRunOriginalApplicationMenuTag, kPerformAGFinalPassMenuTag, kPerformAGIncrementalPassAndRunMenuTag, kPerformAGIncrementalPassMenuTag, kAddPhraseToWhitelistMenuTag, kShowWhitelistMenuTag } ;
	
			for ( int i=0, length = tags.length; i<length ; i++ )
			{
				NSMenuItem menuItem = CocoaUtils.findMenuItemForTag( tags[ i ] );
				if ( null != menuItem )
				{
					menuItem.setImage( proIcon );
				}
				else
				{
					System.err.println("Couldn't Find Menu Item with tag = " + tags[ i ] );
				}
			}
		}
	}	
	
	/**
	 * Builds an AppleScript that makes a visible new outgoing message in the system mail
	 * application, with a subject and one recipient filled in, and then activates that
	 * application.
	 */
	public void sendFeedback( Object sender )
	{
		String lStringScript = "tell application \"Mail\" \n" +
		                       "set theMessage to make outgoing message with properties {visible:true}\n" +
		                       "tell theMessage \n" +
		                       "set subject to \"LocFactory Editor Feedback\" \n" +
		                       "make new to recipient at end of to recipients with properties {name:\"Vendor Feedback\", address:\"feedback@vendor.example\"}\nend tell\nactivate\nend tell";
		NSAppleScript lTempAAS = new NSAppleScript( lStringScript );

		NSMutableDictionary lTempDict = new NSMutableDictionary( );
		lTempAAS.execute( lTempDict );
	}
	
	public void searchPreviousTranslations( Object sender )
	{
		if ( DeModel.sharedInstance().okayToRun() )
		{
			// Loads the window from the nib named "Query". A new controller is made on each call,
			// so repeated calls open several query windows.
			NSWindowController queryWindow = new NSWindowController( "Query" );
			queryWindow.showWindow( queryWindow );
			WeakReferenceHolder.sharedInstance().add( queryWindow );
		}
	}
	
	/**
	 * Creates a fresh controller every time, with no reuse of a window that is already open, and
	 * hands it to WeakReferenceHolder like the other controllers created locally here.
	 */
	public void showAvailableStyles( Object sender )
	{
		AvailableStylesWindowController asc = new AvailableStylesWindowController( );
		asc.showWindow( this );
		WeakReferenceHolder.sharedInstance().add( asc );
	}
	
	public void showExtendedFind( Object sender )
	{
		if ( DeModel.sharedInstance().okayToRun() )
		{
			SimpleBatchFindController.sharedInstance().showWindow( sender );
		}
	}
	
	public void showFileInfoWindow( Object sender )
	{
		FileInfoWindowController.sharedInstance().showFile( sender );
	}

	public void showNotesWindow( Object sender )
	{
		// no window for this
	}
	
	public void showPreferences( Object sender )
	{
		PreferenceWindowController.sharedInstance().showWindow( sender );	
	}
	
	public void showProductInfoWindow( Object sender )
	{
		FileInfoWindowController.sharedInstance().showProduct( sender );
	}
	
	/**
	 * Also called from autoShowWindows at launch when RawXliffWindowController.shouldAutoShow is
	 * true, and then subject to the same okayToRun check.
	 */
	public void showXliffRepresentation( Object sender )
	{
		if ( DeModel.sharedInstance().okayToRun() )
		{
			RawXliffWindowController.sharedInstance().showWindow( sender );
		}
	}
	
	protected void startTranslationStateMaintainer( )
	{
		AutoTranslationStatusPrefController.updateTranslationStateMaintainer( );
	}	
	
	public void showDictionaryViewer( Object sender )
	{
		if ( DeModel.sharedInstance().okayToRun() )
		{
			DictionaryViewerWindowController.sharedInstance().showWindow( this );
		}
	}	

	/**
	 * The address passes through LocUtils.locString, so a localized build can supply its own page.
	 * A malformed result throws from the URL constructor, and that exception is printed.
	 */
	public void visitWebsite( Object sender )
	{
		try
		{
			URL url = new URL( LocUtils.locString( "http://www.ralritor.com/en/products/locfactoryeditor.html", "web address for the english vendor website" ) );
			NSWorkspace.sharedWorkspace().openURL( url );
		}
		catch ( Exception e )
		{
			e.printStackTrace( );
		}
	}	

	public void visitWebstore( Object sender )
	{
		try
		{
			URL url = new URL( LocUtils.locString( "http://store.eSellerate.net/s.aspx?s=STR9753481436", "web address for the english vendor webstore" ) );
			NSWorkspace.sharedWorkspace().openURL( url );
		}
		catch ( Exception e )
		{
			e.printStackTrace( );
		}
	}	
		
	/**
	 * Asks the document to save before the incremental pass sheet is run against it in the
	 * document's sheet window.
	 */
	public void handlePerformIncrementalPass( NSDocument document, String scriptName )
	{
		document.saveDocument( this );
		AGIncrementalPassSheetController.runPassAndshowSheet( document.windowForSheet( ), document, scriptName );
	}
	
	public void handlePerformFinalPass( NSDocument document, String scriptName )
	{
		document.saveDocument( this );
		AGFinalPassSheetController.runPassAndshowSheet( document.windowForSheet( ), document, scriptName );
	}

	/**
	 * Same order as the other two pass handlers: save first, then run the pass and launch appName
	 * through the sheet controller.
	 */
	public void handlePerformIncrementalPassAndRun( NSDocument document, String scriptName, String appName )
	{
		System.out.println( "AppDelegate.handlePerformIncrementalPassAndRun()" );
		
		document.saveDocument( this );
		AGIncrementalPassAndRunSheetController.performPassAndRun( document.windowForSheet( ), document, scriptName, appName );
	}
	
	public void createCompendium( Object sender )
	{
		POUIUtilities.createCompendium( );
	}
	
	/**
	 * A negative code from trashScriptFolder is reported as a printed stack trace only; nothing is
	 * thrown to the caller.
	 */
	public void trashScriptsFolder( Object sender )
	{
		int errorCode = EnvironmentUtilities.trashScriptFolder( );

		if ( errorCode < 0 )
		{
			new Exception( "Failed to trash script folder.  Error code : " + errorCode  ).printStackTrace( );
		}
	}
	
	public void showScriptsFolder( Object sender )
	{
		EnvironmentUtilities.showScriptFolder( );
	}
	
	public void showCustomSmartFolders( Object sender )
	{
		EnvironmentUtilities.showCustomSmartFolders( );
	}

	/**
	 * This and the next two actions open help anchors by name, so each string must match an anchor
	 * in the help book.
	 */
	public void aboutScriptsMenu( Object sender )
	{
		CocoaUtils.showHelpAnchor( "whatIsScriptMenu" );
	}	
	
	public void customisedScripts( Object sender )
	{
		CocoaUtils.showHelpAnchor( "customisedScripts" );		
	}

	public void whatIsTheWhitelist( Object sender )
	{
		CocoaUtils.showHelpAnchor( "whitelist" ) ;
	}

}
