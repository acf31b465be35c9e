package com.ralritor.cocoa.loc.appleglot;

import com.apple.cocoa.application.NSWorkspace;
import com.ralritor.lfe.cocoa.prefs.AvailableLocalesDataSource;
import com.ralritor.lfe.prefs.UtilityPrefs;
import com.ralritor.lfe.utils.FileUtilities;
import com.ralritor.utils.CommandLineUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * AppleGlot-Specific Utilities.  In addition to the routines here, other
 * AppleGlot routines are available throughout the program
 *
 */
public class AppleGlotUtilities {
	/**
	 * Matches "/" plus one path segment ending in ".lproj". For example,
	 * "/X.app/Contents/Resources/English.lproj/Main.nib" with "French" becomes
	 * ".../French.lproj/Main.nib". Every match in the path is replaced.
	 */
	private static final String kLProjReplacementRegEx = "\\/[^/]*\\.lproj";
	private static final String kAppleLanguagesArgument = "-AppleLanguages";
	private static final String kAppleGlotAppName = "AppleGlot";  // No I18n

    /**
	 * Run the named workglossary in the New Localised (_NewLoc) folder.
	 * @param workGlossaryPath the path of a workglossary file.  WorkGlossaries must be in the _WorkGlossary
	 * subfolder inside the _Application directory.
	 * @param locale
	 */
	public static void runLocalisedApplicationForWorkGlossary(String workGlossaryPath, String locale) throws NotPartOfAGEnvironmentException, AppleGlotNotFoundException {
		AppleGlotUtilities.runApplicationForWorkGlossary(workGlossaryPath, locale, AppleGlotDefinitions.kNewLocFolderName);
	}

	/**
	 * Run the named workglossary in the New _Base (_NewBase) folder.
	 * @param workGlossaryPath the path of a workglossary file.  WorkGlossaries must be in the _WorkGlossary
	 * subfolder inside the _Application directory.
	 * @param locale
	 */
	public static void runOriginalApplicationForWorkGlossary(String workGlossaryPath, String locale) throws NotPartOfAGEnvironmentException, AppleGlotNotFoundException {
		AppleGlotUtilities.runApplicationForWorkGlossary(workGlossaryPath, locale, AppleGlotDefinitions.kNewBaseFolderName);
	}

	private static void runApplicationForWorkGlossary(String workGlossaryPath, String locale, String folderName)
			throws NotPartOfAGEnvironmentException, AppleGlotNotFoundException {
		// Only the parent folder's name is checked. The grandparent is then taken as the
		// environment root.
		if(false == isWGPartOfAGEnvironment(workGlossaryPath)){
			throw new NotPartOfAGEnvironmentException(workGlossaryPath);
		}
		// The app lies under folderName and is named after the WorkGlossary file without its
		// extension. The launched binary is inside the bundle, e.g. Foo.app/Contents/MacOS/Foo.
		String app = getExecutableFromAppName(getAppPathFromWorkGlossaryPath(workGlossaryPath, folderName));
		// -AppleLanguages with "(French)" sets the language list for this launch only.
		Process process = runExe(app, kAppleLanguagesArgument, getLaunchLocaleOption(locale));
		try {
			process.getOutputStream().close();
		} catch (IOException e) {
			// Nothing is written to the launched app.
		}
		CommandLineUtils.drainInBackground(process.getInputStream());
		CommandLineUtils.drainInBackground(process.getErrorStream());
	}

	/**
	 * Any IOException from exec is reported as AppleGlotNotFoundException carrying the executable
	 * path. The process is started and not waited on.
	 */
	private static Process runExe(String exe, String arg1, String arg2) throws AppleGlotNotFoundException {
		String[] cmd = new String[] {exe, arg1, arg2};
		try {
			return Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			throw new AppleGlotNotFoundException(exe);
		}
	}

	private static String getLaunchLocaleOption(String languageName) {
		return "("+languageName+")";
	}

	private static String getExecutableFromAppName(String appPathInAGEnvironment) {
		String appName = FileUtilities.removeExtension(FileUtilities.getFilenameFromPath(appPathInAGEnvironment));
		return appPathInAGEnvironment + "/Contents/MacOS/"+appName;
	}

	private static String getAppPathFromWorkGlossaryPath(String workGlossaryPath, String folderName) {
		File agFolder = getEnvironmentFolderForAGFile(workGlossaryPath);

		return agFolder.getPath() +"/"+folderName+"/"+ getAppNameFromWorkGlossaryName(workGlossaryPath);
	}

	/**
	 * The environment root is the grandparent of the WorkGlossary, e.g. "/AG/_WorkGlossary/x.wg"
	 * gives "/AG". Existence is not checked, and a path with fewer than two parent levels fails
	 * here.
	 */
	public static File getEnvironmentFolderForAGFile(String workGlossaryPath) {
		File wgFolder = new File(workGlossaryPath);
		File wg_Folder = wgFolder.getParentFile();
		File agFolder = wg_Folder.getParentFile();
		return agFolder;
	}

	private static String getAppNameFromWorkGlossaryName(String workGlossaryPath) {
		return FileUtilities.removeExtension(FileUtilities.getFilenameFromPath(workGlossaryPath));
	}

	/**
	 * Any exception, such as a path with no parent folder, counts as not being part of an
	 * environment.
	 */
	private static boolean isWGPartOfAGEnvironment(String workGlossaryPath) {
		boolean ret = false;
		try {
			File wgFile = new File(workGlossaryPath);
			File wg_Folder = wgFile.getParentFile();
			ret = wg_Folder.getName().equals(AppleGlotDefinitions.kWorkGlossaryFolderName);
		} catch(Exception e){
			ret = false;
		}
		return ret;
	}

	/**
	 *
	 * @param workGlossaryPath where the workglossaryfile is located.
	 * @param relativePath path to the file as expressed inside the application, relative to the folder holding the application.
	 * @return true if successful, false otherwise.
	 */
	public static boolean openFileInExternalEditor(String workGlossaryPath, String relativePath, String folderName, String languageName) throws FileNotFoundException {
		// relativePath is appended to the folder holding the app with no separator added.
		String appDir = FileUtilities.getPathFromPathAndFilename(getAppPathFromWorkGlossaryPath(workGlossaryPath, folderName));

		return NSWorkspace.sharedWorkspace().openFile(AppleGlotUtilities.getLocalisedFilePath(appDir + relativePath, languageName));
	}

	public static String getLocalisedFilePath(String path, String languageName) throws FileNotFoundException {
		// The exact language name is tried first, then the alternate form from
		// AvailableLocalesDataSource. If neither file exists, the exception reports the second
		// candidate.
		String ret = path.replaceAll(kLProjReplacementRegEx, "/"+languageName+".lproj");

		if(false == new File(ret).exists()){
			ret = path.replaceAll(kLProjReplacementRegEx, "/"+ AvailableLocalesDataSource.getApplesAbominationForm(languageName)+".lproj");

			if(false == new File(ret).exists()){
				throw new FileNotFoundException("Couldn't find '" + languageName + "' version of '" + ret +"'");
			}
		}
		return ret;
	}


    /**
     * Take the workglossary file, and run the AppleGlot finalize cli on it.
     *
     * @param workGlossaryPath path to the workglossary file.
     *
     * @return the AppleGlot process
     *
     * @throws NotPartOfAGEnvironmentException if the file isn't inside an AppleGlot environment.
     * @throws IOException  If there's an error running the executable.
     * @throws AppleGlotNotFoundException  If the AppleGlot executable can't be found.
     */
    public static Process performFinalPassFor(String workGlossaryPath) throws NotPartOfAGEnvironmentException, IOException, AppleGlotNotFoundException {
        return performPassFor(workGlossaryPath, "finalize"); // NON-NLS
    }

	/**
	 * Take the workglossary file, and run the AppleGlot update cli on it.
	 *
     * @param workGlossaryPath path to the workglossary file.
	 *
     * @return the AppleGlot process
	 *
	 * @throws NotPartOfAGEnvironmentException if the file isn't inside an AppleGlot environment.
	 * @throws IOException  If there's an error running the executable.
	 * @throws AppleGlotNotFoundException  If the AppleGlot executable can't be found.
	 */
	public static Process performIncrementalPassFor(String workGlossaryPath) throws NotPartOfAGEnvironmentException, IOException, AppleGlotNotFoundException {
		return performPassFor(workGlossaryPath, "update"); //$NON-NLS-1$
	}

	public static Process performPassFor(String workGlossaryPath, String passType) throws NotPartOfAGEnvironmentException, IOException, AppleGlotNotFoundException {
		if(false == isWGPartOfAGEnvironment(workGlossaryPath)){
			throw new NotPartOfAGEnvironmentException(workGlossaryPath);
		}
		String exe = getPathToAppleGlotCLI();

		String agFolder = getEnvironmentFolderForAGFile(workGlossaryPath).getAbsolutePath();

		// For example: appleglot -d /AG update. The environment folder is passed as an absolute
		// path.
		String[] cmd = new String[]{exe,"-d",agFolder,passType};


		// Unlike runExe, an exec IOException propagates unwrapped. The caller owns the returned
		// Process and its streams.
		return Runtime.getRuntime().exec(cmd);
	}

	private static String getPathToAppleGlotCLI() throws AppleGlotNotFoundException{
		// The command-line tool lives inside the AppleGlot bundle's Resources folder.
		return AppleGlotUtilities.getPathToAppleGlot()+"/Contents/Resources/appleglot"; // No I18n 
	}

	private static String getPathToAppleGlot() throws AppleGlotNotFoundException {
        String ret = null;
        // The user's stored location wins only if that file exists. Otherwise the workspace is
        // asked to locate the application by name.
        String userProvidedPath = UtilityPrefs.userPrefs().getPref("AppleGlot.Location", "");
        File userProvidedFile = (null != userProvidedPath) ? new File(userProvidedPath) : null;
        if (null != userProvidedFile && userProvidedFile.exists()) {
            ret = userProvidedPath;
        } else { // Try to find it via the shared workspace
            ret = NSWorkspace.sharedWorkspace().fullPathForApplication(kAppleGlotAppName);
            // The workspace returns null when it cannot locate the application.
            if (null == ret) {
				throw new AppleGlotNotFoundException();
			}
            File appleGlotFile = new File(ret);
            if (false == appleGlotFile.exists()) {
				throw new AppleGlotNotFoundException(ret);
			}
        }
        return ret;
	}
}
