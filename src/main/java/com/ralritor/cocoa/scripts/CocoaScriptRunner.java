/*
 * Runs user scripts against an open document in the Cocoa interface. A map of globals exposes the
 * NSDocument itself and its name, file name and path. chooseAndRunScript first asks the user to
 * pick a file, while runScript takes a path and also passes the script folder to the base runner.
 * Each static entry point builds a new runner, so per-run state starts fresh. A missing file, a
 * scripting-engine error and other disk errors each become a warning sheet, and script types the
 * base runner doesn't run are opened instead.
 */
package com.ralritor.cocoa.scripts;

import com.apple.cocoa.application.NSDocument;
import com.ralritor.cocoa.utils.CocoaFileUtilities;
import com.ralritor.lfe.application.CommonStrings;
import com.ralritor.lfe.cocoa.utils.CocoaUtils;
import com.ralritor.lfe.utils.EnvironmentUtilities;
import com.ralritor.lfe.utils.FileUtilities;
import com.ralritor.loc.LocUtils;
import com.ralritor.scripts.ScriptRunner;
import com.ralritor.utils.StringUtilities;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.bsf.BSFException;
import org.w3c.dom.Document;

public class CocoaScriptRunner extends ScriptRunner {

	protected NSDocument mNSDocument;
	/** Set when the script was handed to CocoaUtils.openFile instead of being run. */
	protected boolean mOnlyOpened;

	public static Object chooseAndRunScript(Document doc, NSDocument nsDoc) {
		// Returns the script's result, or null when no file was chosen or an error sheet was
		// shown.
		return new CocoaScriptRunner().doChooseAndRunScript(doc, nsDoc);
	}

	/**
	 * False when the script was only opened, not run.
	 */
	public static boolean runScript(String path, Document doc, NSDocument nsDoc) {
		CocoaScriptRunner runner = new CocoaScriptRunner();
		runner.doRunScript(path, doc, nsDoc);
		// mOnlyOpened is set by runUnknownScriptType during the base runScript call, so reading it
		// afterwards shows whether the script was actually run.
		return !runner.mOnlyOpened;
	}

	private void doRunScript(String path, Document doc, NSDocument nsDoc) {
		Map absGlobals = generateCocoaGlobals(nsDoc);
		try {
			// The script's return value is dropped here; only the run-or-opened outcome reaches
			// the static caller.
			runScript(path, doc, absGlobals, EnvironmentUtilities.getScriptFolder());
		}catch (FileNotFoundException fnf){
			handleFileNotFound(path);
		}catch (BSFException bse){
			handleScriptError(path, bse);
		}catch (IOException io){
			handleGeneralIOError(path, io);
		}
	}
	
	
	private Object doChooseAndRunScript(Document doc, NSDocument nsDoc) {
		Object retVal = null;
		mNSDocument = nsDoc;
		// No file types are passed. A null path means the panel was not confirmed, and the method
		// then returns null without running anything.
		String scriptPath = CocoaFileUtilities.chooseFile(LocUtils.locString("Choose", "Prompt for file selector"), LocUtils.locString("Choose a script to run", "Message on a file selector"), /* fileTypes */null);
		if (null != scriptPath) {
			Map absGlobals = generateCocoaGlobals(nsDoc);
			try {
				retVal = runScript(scriptPath, doc, absGlobals);
			} catch (FileNotFoundException fnf){
				handleFileNotFound(scriptPath);
			}catch (BSFException bse){
				handleScriptError(scriptPath, bse);
			}catch (IOException io){
				handleGeneralIOError(scriptPath, io);
			}
		}
		return retVal;
	}

	public static Map generateCocoaGlobals(NSDocument nsDoc) {
		Map absGlobals = new HashMap();
		// Scripts get the NSDocument object under "XliffDocument", and a map of plain strings
		// about its file under "document".
		absGlobals.put("XliffDocument", nsDoc);
		HashMap hm = new HashMap();
		// The name, filename and path entries are all derived from this one document path.
		String path = CocoaUtils.getDocumentPath(nsDoc);
		String file = FileUtilities.getFilenameFromPath(path);
		hm.put("name", FileUtilities.getNameWithoutExtension(file));
		hm.put("filename", file);
		hm.put("path", path);
		absGlobals.put("document", hm);
		return absGlobals;
	}

	private static void handleFileNotFound(String path) {
		CocoaUtils.showWarningSheet(LocUtils.locString("Script Not Found", "Title of a sheet"), StringUtilities.format(LocUtils.locString("Couldn't Find \"{0}\"", "Body of sheet telling the user the specified script could not be found, {0} will be replaced by the path of the scriptfile."), path), CommonStrings.kOK, null, null);
	}

	private static void handleScriptError(String path, BSFException bse) {
		// Only the engine's localized message appears in the sheet; the path is not shown.
		CocoaUtils.showWarningSheet(LocUtils.locString("Script Error", "Title of a sheet"), StringUtilities.format(LocUtils.locString("The following error was returned by the script : \"{0}\"", "Body of sheet telling the user about the error thrown by the script, {0} will be replaced by the error description."), bse.getLocalizedMessage()), CommonStrings.kOK, null, null);
	}
	
	private static void handleGeneralIOError(String path, IOException io) {
		CocoaUtils.showWarningSheet(LocUtils.locString("General Error", "Title of a sheet"), StringUtilities.format(LocUtils.locString("The following Disk related error was encountered : \"{0}\"", "Body of sheet, {0} will be replaced by the error description."), io.getLocalizedMessage()), CommonStrings.kOK, null, null);
	}

	
	protected void runUnknownScriptType(String scriptPath, Document xliff, Map absGlobals) {
		// The script is not executed; this flag makes the static runScript return false.
		mOnlyOpened = true;
		CocoaUtils.openFile(scriptPath);
	}

	protected void dealWithScriptException(Exception e) {
		super.dealWithScriptException(e);
		// The base handling runs first, then the user sees an alert with the exception's localized
		// message.
		CocoaUtils.showWarningAlert(LocUtils.locString("Error in Script", "title of alert shown when a problem was encountered while excetuing a script"), StringUtilities.format(LocUtils.locString("An exception with the following description was received :\n \"{0}\"", "Body of alert shown when a problem was encountered while excetuing a script"), e.getLocalizedMessage()));
	}
}
