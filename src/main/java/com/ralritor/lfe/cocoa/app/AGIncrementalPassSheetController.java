/*
 * Runs an AppleGlot incremental pass on a work glossary behind a progress sheet.
 * runPassAndshowSheet builds a controller and calls the inherited handleRunPassAndShowSheet, which
 * reaches runPass here to start the external process, and the base class then closes the document
 * and opens the glossary once the process ends.
 */
package com.ralritor.lfe.cocoa.app;

import com.apple.cocoa.application.NSDocument;
import com.apple.cocoa.application.NSWindow;
import com.ralritor.cocoa.loc.appleglot.AppleGlotNotFoundException;
import com.ralritor.cocoa.loc.appleglot.AppleGlotUtilities;
import com.ralritor.cocoa.loc.appleglot.NotPartOfAGEnvironmentException;
import com.ralritor.loc.LocUtils;

import java.io.IOException;

public class AGIncrementalPassSheetController extends AppleGlotPassSheetController
{
	public AGIncrementalPassSheetController(NSWindow aParentWindow, NSDocument aDocument, String aWorkGlossaryPath)
	{
		super(aParentWindow, aDocument, aWorkGlossaryPath);
		// Set here so the text is ready before start loads the nib and awakeFromNib copies it into
		// the description field.
		mGeneralDescription = LocUtils.locString(
			"Performing AppleGlot Incremental Pass", 
			"title of a sheet shown when the user asks for the document " +
			"to be put through an incremental pass using the Loc-tool AppleGlot."
		);
	}
	
	public static void runPassAndshowSheet(NSWindow aParentWindow, NSDocument aDocument, String aWorkGlossaryPath)
	{
		// A started pass keeps this instance alive through the shared holder.
		AGIncrementalPassSheetController tmp = new AGIncrementalPassSheetController(aParentWindow, aDocument, aWorkGlossaryPath);
		tmp.handleRunPassAndShowSheet();
	}
	
	protected Process runPass() throws NotPartOfAGEnvironmentException, IOException, AppleGlotNotFoundException
	{
		return AppleGlotUtilities.performIncrementalPassFor(mWorkGlossaryPath);
	}

}
