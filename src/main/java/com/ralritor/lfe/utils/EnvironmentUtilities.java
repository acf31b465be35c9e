/*
 * Finds and creates the application's folders and builds the variable map handed to XSL scripts.
 * The script and smart-folder paths are worked out once, cached in static fields, and filled from
 * the bundle's resources the first time they are worked out. The show and trash methods use those
 * same cached getters. A failed copy from the resources shows an alert instead of throwing.
 */
package com.ralritor.lfe.utils;

import com.apple.cocoa.application.NSWorkspace;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSPathUtilities;
import com.ralritor.lfe.cocoa.utils.CocoaUtils;
import com.ralritor.lfe.prefs.UtilityPrefs;
import com.ralritor.loc.LocUtils;
import com.ralritor.utils.StringUtilities;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class EnvironmentUtilities
{

    private static final String INTERNAL_SMART_FOLDERS = "Smart Folders";
	
	
    public static final String kStandardBundleStructurePath = "Contents/Resources/";
    public static final String klprojString = ".lproj/";
    public static final String INTERNAL_SCRIPTS_FOLDER = "Scripts";
        
	
    /**
     * Null until the first getScriptFolder call; after that the path is reused for the rest of the
     * run.
     */
    private static String       scriptFolderPath;
    /**
     * Null until the first getSmartFolder call; after that the path is reused for the rest of the
     * run.
     */
    private static String       smartFoldersPath;
    
    /**
     * Extra values are added last, so a caller's key such as "LFEd_CurrentDate" replaces the
     * built-in value.
     */
    public static Map buildEnvironmentForXSLScript(String aXliffFile, Map aMapOfExtraValues)
    {
        Map environmentVariables = new HashMap();
        
        environmentVariables.put("LFEd_UserName", UtilityPrefs.userPrefs().getDefaultUsername());
        environmentVariables.put("LFEd_UserEmailAddress",
            UtilityPrefs.userPrefs().getPref("User.EmailAddress","*Set Email address in Preferences*"));
        environmentVariables.put("LFEd_UserPhoneNumber",
            UtilityPrefs.userPrefs().getPref("User.TelephoneNumber",""));
        // Uses the default locale's date and time formats, and two separate Date objects.
        environmentVariables.put("LFEd_CurrentDate", DateFormat.getDateInstance().format(new Date()));
        environmentVariables.put("LFEd_CurrentTime", DateFormat.getTimeInstance().format(new Date()));
        environmentVariables.put("LFEd_XliffFilepath", aXliffFile);
        // For example, "/Users/a/doc.xlf" gives "doc.xlf", and a path ending in "/" gives "".
        environmentVariables.put("LFEd_XliffFilename", FileUtilities.getFilenameFromPath(aXliffFile));
        
        if (null != aMapOfExtraValues) {
            environmentVariables.putAll(aMapOfExtraValues);
        }
        return environmentVariables;
    }
    
    /**
        Returns the directory that contains the application bundle
        
         @return a string that contains the directory of the application bundle
    */
    public static String getAppDirectory()
    {
        // Keeps the trailing slash: "/Applications/Foo.app" gives "/Applications/".
        return FileUtilities.getPathFromPathAndFilename(NSBundle.mainBundle().bundlePath());
    }
    
    public static String getHomeDirectory()
    {
        return System.getProperty("user.home");
    }
    
    /**
     * Looks only at the first classpath entry.
     */
    public static String getJarDirectory()
    {
        String path = "/";
        String classpath = System.getProperty("java.class.path");
        StringTokenizer t = new StringTokenizer(classpath, ":");
        if (t.hasMoreTokens()) {
            String nextPath = t.nextToken();
            // The directory is taken unless the entry starts with "Xed.jar". For example,
            // "/opt/lib/a.jar" gives "/opt/lib/". An entry without a slash makes
            // getPathFromPathAndFilename throw IllegalArgumentException.
            if (0 != nextPath.indexOf("Xed.jar")) {
                path = FileUtilities.getPathFromPathAndFilename(nextPath);
            }
        }
        // Stays "/" when the classpath is empty or its first entry starts with "Xed.jar".
        return path;
    }
    
    public static String getTempDirectory()
    {
        return NSPathUtilities.temporaryDirectory();
    }
    
    public static String getAppSupportFolder()
    {
    	// The leading "~" is replaced by user.home plus "/".
    	String folderPath = FileUtilities.resolvePartialPath("~/Library/Application Support/LocFactory Editor/");
    	File folder = new File(folderPath);
    	if (!folder.exists()) {
    		folder.mkdirs();
    	}
    	// Returned even if mkdirs failed, and without a trailing slash.
    	return folder.getAbsolutePath();
    }
    
    public static String getScriptFolder()
    {
    	if (null == scriptFolderPath) {
            scriptFolderPath = new File(getAppSupportFolder(), INTERNAL_SCRIPTS_FOLDER).getAbsolutePath();
            // Runs on the first call of every run, even when the folder already exists. copyFile
            // skips destination files that already exist, so user-edited scripts are kept and
            // missing bundled ones come back.
            autopopulateFolderFromResources(INTERNAL_SCRIPTS_FOLDER, scriptFolderPath);
		}
        return scriptFolderPath;
    }

    public static String getSmartFolder()
    {
    	if (null == smartFoldersPath) {
            File smartFolder = new File(getAppSupportFolder(), INTERNAL_SMART_FOLDERS);
            smartFoldersPath = smartFolder.getAbsolutePath();
            // Unlike the script folder, this folder is filled only when it does not exist yet, so
            // bundled items deleted later are not restored.
            if (!smartFolder.exists()) {
                autopopulateFolderFromResources(INTERNAL_SMART_FOLDERS, smartFoldersPath);
            }
		}
        return smartFoldersPath;
    }
    
    public static void autopopulateFolderFromResources(String aSubFolder, String aDestinationPath)
    {
        String resourcesFolderPath = NSBundle.mainBundle().resourcePath();    
        File source = new File(resourcesFolderPath, aSubFolder);    
        File destination = new File(aDestinationPath);
        try {
            // Copies the whole tree recursively, creating folders that are missing and copying
            // only files absent at the destination.
            FileUtilities.copyDirectory(source,destination);
        }
        catch (IOException exc) {
            // The exception is not passed on, so the getters still cache and return the path.
            showScriptFolderFailureAlert(exc);
        }    
    }

    public static void showScriptFolderFailureAlert(IOException anExc)
    {
        CocoaUtils.showWarningAlert(
            LocUtils.locString("Couldn't Create Script Folder","Error Title in an alert"),
            StringUtilities.format(LocUtils.locString("The problem was encountered while trying to create a new Script Folder. {0}", "Message body of an Error Alert"),
                anExc.getLocalizedMessage())
            );
    }

    public static void showScriptFolder()
    {
        CocoaUtils.openFile(EnvironmentUtilities.getScriptFolder());
    }
    
    public static void showCustomSmartFolders()
    {
        CocoaUtils.openFile(EnvironmentUtilities.getSmartFolder());
    }

    public static int trashScriptFolder()
    {
        // On the first use in a run, getScriptFolder may create and fill the folder just before it
        // is trashed. The cached path stays set afterward, so later getScriptFolder calls do not
        // rebuild the folder.
        return trashFile(EnvironmentUtilities.getScriptFolder());
    }

    private static int trashFile(String aStringPathToTrash)
    {
		return trashFiles(new NSArray(aStringPathToTrash));
    }

	public static int trashFiles(NSArray aStringArrayContainingFullPaths)
	{
		// "recycle" moves the items to the Trash. The empty source directory works with the full
		// paths in the array, and the int result of performFileOperation is returned unchanged.
		return NSWorkspace.sharedWorkspace().performFileOperation(
			"recycle", "", null, aStringArrayContainingFullPaths);
	}
}
