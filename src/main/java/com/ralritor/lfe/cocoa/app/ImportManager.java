/*
 * Keeps a name-keyed registry of Importer objects and turns each registration into an entry in the
 * import submenu, whose parent menu item carries tag 2100. Choosing an entry runs one import. An
 * open panel picks files or folders filtered by the importer's extensions, and FileUtilities
 * flattens them into matching files. A parent folder is chosen, which becomes both the save
 * panel's starting directory and the base for relative paths. The importer's resulting document is
 * saved as an xlf file and reopened through the document controller. Failures at any step are
 * turned into warning alerts.
 */
package com.ralritor.lfe.cocoa.app;

import com.apple.cocoa.application.NSDocumentController;
import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSOpenPanel;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSSavePanel;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.cocoa.loc.po.POUIUtilities;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.lfe.application.CommonStrings;
import com.ralritor.lfe.cocoa.utils.CocoaUtils;
import com.ralritor.lfe.prefs.UtilityPrefs;
import com.ralritor.lfe.utils.FileUtilities;
import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.loc.LocUtils;
import com.ralritor.parsers.ParseException;
import com.ralritor.utils.StringUtilities;
import com.ralritor.xml.AttributeClashException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/***
The ImportManager is a singleton used to manage the application specific
importers.

Importers register with the manager, which adds a menu item for each of
them so that they can be used through the GUI.

ImportManager.sharedInstance().registerImporter( someSpecificImporter );
 ***/
public class ImportManager {

  /**
   * Created lazily by sharedInstance; the constructor is public, so other instances can still be
   * made.
   */
  private static ImportManager mSharedInstance;
  /**
   * Keyed by Importer.getName(). A second importer with the same name replaces the map entry, but
   * it still gets its own menu item.
   */
  private HashMap<String, Importer> mImporters;

  public ImportManager () {
    super();
    mImporters = new HashMap<String, Importer>();
  }

  public static ImportManager sharedInstance () {
    if ( null == mSharedInstance ) {
      mSharedInstance = new ImportManager();
    }
    return mSharedInstance;
  }

  /***
  Allows Importer's to register.  Also adds a menu item for each registered
  Importer.

  This method is public so that further plug in importers can be added to.
   ***/
  public void registerImporter ( Importer inImporter ) {
    // The put must come before addImportMenuItem, because that method reads the map size to decide
    // whether this is the first registration.
    mImporters.put( inImporter.getName(), inImporter );
    addImportMenuItem( inImporter );
  }

  private void addImportMenuItem ( Importer inImporter ) {
    NSMenuItem menuItemForTag = CocoaUtils.findMenuItemForTag( 2100 );
    NSMenu importSubMenu = menuItemForTag.submenu();
    NSSelector importAction = new NSSelector( "handleImportMenuSelection",
        new Class[]{ Object.class } );

    // The size is 1 only while the first importer registers. If the submenu already holds items at
    // that point, a single separator is added so that the importer entries sit apart from them.
    if ( ( 1 == mImporters.size() ) && ( importSubMenu.numberOfItems() > 0 ) ) {

      //Insert separator for other non-default Importers
      NSMenuItem separator = new NSMenuItem();
      importSubMenu.addItem( separator.separatorItem() );
    }
    addMenuItem( inImporter, importSubMenu, importAction );
  }

  private void addMenuItem ( Importer inImporter, NSMenu inImportSubMenu,
                             NSSelector inImportAction ) {
    // The localized pattern gets the importer name in place of {0}, so an importer named "HTML"
    // produces "HTML Files…".
    String baseItemText = LocUtils.locString( "{0} Files\u2026",
        "{0} will be replaced by the type of file to import/export.  For " +
            "example 'HTML Files' or 'DocBook Files'"
    );
    String finalItemText = StringUtilities.format( baseItemText, inImporter.getName() );

    NSMenuItem mi = new NSMenuItem( finalItemText, inImportAction, "" );
    // The represented object is how handleImportMenuSelection later recovers which importer was
    // chosen.
    mi.setRepresentedObject( inImporter );
    // Targeting this manager lets the handleImportMenuSelection selector resolve on this object.
    mi.setTarget( this );

    inImportSubMenu.addItem( mi );
  }

  /**
   * This catch only sees exceptions that escape performImport's own handlers, such as failures
   * while choosing or flattening files before its inner try block.
   */
  protected void handleImportMenuSelection ( NSMenuItem inMenuItem ) {
    Importer importer = ( Importer ) inMenuItem.representedObject();
    try {
      performImport( importer );
    } catch ( Exception ex ) {
      showGeneralException( ex );
    }
  }

  /**
   * Any cancel or empty result ends the method silently with no alert: a cancelled open panel, no
   * file matching the extensions, or a cancelled save panel.
   */
  private void performImport ( Importer inImporter ) {
    Document importedDoc = null;
    List selectedPaths = chooseImportFiles( inImporter.getFileExtensions(),
        inImporter.canImportMultipleFiles(), inImporter.canImportFolders() );
    if ( null != selectedPaths ) {

      // Folders in the selection are expanded to the files inside them that match the importer's
      // extensions.
      List flattenedFiles = FileUtilities.flattenFiles( selectedPaths, inImporter.getFileExtensions() );
      if ( flattenedFiles.size() > 0 ) {
        // The parent folder is computed from what the user picked, not from the flattened list.
        String parentFolder = decideOnParentFolder( selectedPaths, flattenedFiles );
        String savePath = chooseSavePathFor( flattenedFiles, parentFolder );
        if ( null != savePath ) {
          // Paths are made relative to parentFolder, and the importer receives that same folder as
          // its start directory so it can resolve them again.
          List relativeFilePaths = FileUtilities.changePathsToRelative(
              flattenedFiles, parentFolder );
          try {
            importedDoc = inImporter.importFiles( parentFolder,
                relativeFilePaths, getSourceLocale(), getTargetLocale() );

            // The new file is only opened after it has been saved, so the document controller
            // reads it back from disk.
            XliffMiscellany.saveAs( importedDoc, savePath );

            //Open the new Xliff file as though it had been opened manually.
            File importedFile = new File( savePath );
            URL importedFileURL = importedFile.toURL();
            NSDocumentController documentController = NSDocumentController.sharedDocumentController();
            documentController.openDocumentWithContentsOfURL( importedFileURL, true );
          } catch ( OutOfMemoryError outMemErr ) {
            showOutOfMemoryError( outMemErr );
          } catch ( FileNotFoundException fnf ) {
            // This catch must precede the IOException catch because FileNotFoundException is a
            // subclass of it.
            showFileNotFoundError( fnf );
          } catch ( AttributeClashException ace ) {
            showAttributeClashError();
          } catch ( ParseException pe ) {
            //Problem occurred when trying to parse text
            POUIUtilities.showParseError( pe );
          } catch ( IOException ioex ) {
            showIOError( ioex );
          } catch ( Exception ex ) {
            showGeneralException( ex );
          }
        }
      }
    }
  }

  private void showOutOfMemoryError ( OutOfMemoryError inOutMemErr ) {
    //Too many files for the memory available
    String title = LocUtils.locString(
        "Import Failed - Not enough memory",
        "Title of a sheet shown when the attempted file import failed"
    );
    String body = LocUtils.locString(
        "There was not enough memory to complete the import operation " +
            "successfully.  However, it is possible to increase the amount of " +
            "memory available to Java based programs on OS X. If you need help " +
            "doing this please contact us and we'll be glad to walk you " +
            "through it.",
        "Body of alert shown when an Out Of Memory exception is " +
            "encountered while trying to import some files"
    );
    CocoaUtils.showWarningAlert( title, body, CommonStrings.kOK, null, null );
  }

  /**
   * Logs the message and stack trace to the console, then shows the exception's toString() inside
   * the localized text in place of {0}.
   */
  private void showGeneralException ( Exception inException ) {
    System.out.println( "inException.getMessage() = '" +
        inException.getMessage() + "'" );
    inException.printStackTrace();
    String errorMessage = LocUtils.locString(
        "An unknown problem has occurred while trying to perform the import.  " +
            "Please contact the developer of LocFactory Editor to have this " +
            "problem fixed.\n" +
            "\"{0}\"",
        "{0} replaced by the contents of the exception.  E.g. \"org.w3c.dom.DOMException: " +
            "INVALID_CHARACTER_ERR: An invalid or illegal XML character " +
            "is specified.\".  Shown when some unknown, unexpected " +
            "exception occurs durring the import"
    );
    errorMessage = StringUtilities.format( errorMessage, inException.toString() );

    showImportFailedAlert( errorMessage, true );
  }

  /**
   * The exception's localized message, usually the missing path, is shown in place of {0}.
   */
  private void showFileNotFoundError ( FileNotFoundException inFileNotFound ) {
    inFileNotFound.printStackTrace();
    String errorMessage = LocUtils.locString(
        "Could not find one of the files selected for import.  " +
            "\"{0}\".",
        "{0} replaced by the contents of the exception message - hopefully the path of the file that couldn't be found!  Body of an error sheet"
    );
    errorMessage = StringUtilities.format( errorMessage, inFileNotFound.getLocalizedMessage() );
    showImportFailedAlert( errorMessage, true );
  }

  private void showIOError ( IOException inIOException ) {
    inIOException.printStackTrace();
    String errorMessage = LocUtils.locString(
        "An unspecified general read/write error has occurred.  " +
            "\"{0}\".",
        "{0} replaced by the contents of the exception message.  Body of an error sheet"
    );
    errorMessage = StringUtilities.format( errorMessage, inIOException.getLocalizedMessage() );
    showImportFailedAlert( errorMessage, true );
  }

  private void showAttributeClashError () {
    String errorMessage = LocUtils.locString(
        "An internal error occurred which meant that two or more " +
            "documents were left with incompatible attributes " +
            "attached to their root node.  Please contact the developer of " +
            "LocFactory Editor to have this problem fixed.",
        "Body of an error sheet"
    );
    showImportFailedAlert( errorMessage, true );
  }

  /**
   * Every import failure except the out-of-memory case shares this title and a single OK button;
   * only the body text varies.
   */
  private void showImportFailedAlert ( String inBody, boolean inSwitch ) {
    String title = LocUtils.locString(
        "Import Failed",
        "Title of a sheet shown when the attempted file import failed"
    );
    CocoaUtils.showWarningAlert( title, inBody, CommonStrings.kOK,
        null, null );
  }

  /***
  Decides on the parent folder of the import based on what the user picked
  for import.
   ***/
  private String decideOnParentFolder ( List inFilesPicked, List inFlattenedFiles ) {
    // Only the first picked path is examined, so the list must be non-empty. For example, a single
    // folder /a/b gives /a/b, and a single file /a/b/c.txt gives /a/b. Several picks such as /a/x
    // and /b/y give /a, the parent of the first pick.
    String newParentFolder = null;
    File pickedFile = new File( ( String ) inFilesPicked.get( 0 ) );
    if ( 1 == inFilesPicked.size() ) {
      //Only one thing was selected
      if ( pickedFile.isDirectory() ) {

        //Use the directory itself as the parent folder
        newParentFolder = pickedFile.getAbsolutePath();

      } else {

        //Use the parent folder of the single file chosen
        newParentFolder = pickedFile.getParentFile().getAbsolutePath();
      }
    } else {

      //Multiple files selected so use the parent folder of the first file/folder selection as the parent directory
      newParentFolder = pickedFile.getParentFile().getAbsolutePath();
    }
    return newParentFolder;
  }

  private String getSourceLocale () {
    // Falls back to "en" when the user has not set a default source locale.
    String sourceLocale = UtilityPrefs.userPrefs().getPref(
        "General.DefaultSourceLocale", "en" );
    return sourceLocale;
  }

  private String getTargetLocale () {
    // Falls back to "fr" when the user has not set a default target locale.
    String targetLocale = UtilityPrefs.userPrefs().getPref(
        "General.DefaultTargetLocale", "fr" );
    return targetLocale;
  }

  /**
   * The projectName argument receives the import's parent folder, which becomes the panel's
   * starting directory.
   */
  private String chooseSavePathFor ( List inPickedFiles, String projectName ) {
    String savePath = null;
    NSSavePanel savePanel = NSSavePanel.savePanel();
    // The panel is registered with the shared holder for the duration of the modal run and removed
    // again after it returns.
    WeakReferenceHolder.sharedInstance().add( savePanel );
    savePanel.setMessage( LocUtils.locString(
        "Save Newly Created Xliff file As...",
        "Used as the prompt the save panel of the Import Manager" ) );
    savePanel.setPrompt( LocUtils.locString( "Save As",
        "Used as the prompt the save panel of the Import Manager" ) );
    // Requiring the xlf type makes the panel enforce that extension on the chosen name.
    savePanel.setRequiredFileType( "xlf" );
    savePanel.setCanCreateDirectories( true );

    File wrapperFile = new File( projectName );
    String directory = wrapperFile.getAbsolutePath();
    if ( null == directory ) {
      //default to the given path
      directory = projectName;
    }
    if ( null != directory ) {
      savePanel.setDirectory( directory );
    }

    // savePath stays null when the user cancels, and performImport treats that as abandoning the
    // import.
    if ( NSPanel.OKButton == savePanel.runModal() ) {
      savePath = savePanel.filename();
    }
    WeakReferenceHolder.sharedInstance().remove( savePanel );
    return savePath;
  }

  /**
   * Returns the chosen absolute paths, or null if the user cancelled. Only files whose extensions
   * appear in inValidExtensions can be selected.
   */
  private List chooseImportFiles ( List inValidExtensions,
                                   boolean inAllowsMultipleSelection, boolean inCanChooseDirectories ) {
    List result = null;
    NSOpenPanel openPanel = NSOpenPanel.openPanel();
    WeakReferenceHolder.sharedInstance().add( openPanel );
    openPanel.setPrompt( LocUtils.locString( "Import", "Import file chooser prompt" ) );
    openPanel.setTitle( LocUtils.locString( "Import", "Import file chooser window title" ) );
    openPanel.setAllowsMultipleSelection( inAllowsMultipleSelection );
    openPanel.setCanChooseDirectories( inCanChooseDirectories );
    openPanel.setCanCreateDirectories( true );
    // Treating packages as folders lets the user browse into bundles and pick the files inside
    // them.
    openPanel.setTreatsFilePackagesAsDirectories( true );
    NSArray validArray = CocoaUtils.arrayFromList( inValidExtensions );

    if ( NSPanel.OKButton == openPanel.runModalForTypes( validArray ) ) {
      result = CocoaUtils.listFromNSArray( openPanel.filenames() );
    }
    WeakReferenceHolder.sharedInstance().remove( openPanel );
    return result;
  }
}
