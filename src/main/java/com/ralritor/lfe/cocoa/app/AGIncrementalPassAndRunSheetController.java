package com.ralritor.lfe.cocoa.app;

import com.apple.cocoa.application.NSDocument;
import com.apple.cocoa.application.NSWindow;
import com.ralritor.cocoa.loc.appleglot.AppleGlotAlerts;
import com.ralritor.cocoa.loc.appleglot.AppleGlotNotFoundException;
import com.ralritor.cocoa.loc.appleglot.AppleGlotUtilities;
import com.ralritor.cocoa.loc.appleglot.NotPartOfAGEnvironmentException;

/**
	Given a work-glossary path, this class shows a sheet saying "Performing AppleGlot Incremental Pass" while it
	performs the pass. When the pass has finished, it runs the localised application for the work-glossary
	and locale.
*/
public class AGIncrementalPassAndRunSheetController extends AGIncrementalPassSheetController
{
	private String mLocale;
	
	public AGIncrementalPassAndRunSheetController(NSWindow aParentWindow, NSDocument aDocument, String aWorkGlossaryPath, String aLocale)
	{
		super(aParentWindow, aDocument, aWorkGlossaryPath);
		mLocale = aLocale;
	}
	
	protected void processDidFinish(int aReturnCode)
	{
		super.processDidFinish(aReturnCode);
		try
		{
			AppleGlotUtilities.runLocalisedApplicationForWorkGlossary(mWorkGlossaryPath, mLocale);
		}
		catch(NotPartOfAGEnvironmentException ex)
		{
			ex.printStackTrace();
		}
		catch(AppleGlotNotFoundException ex)
		{
			// the document was closed and reopened above: with no window the alert goes on the current (reopened) document
			AppleGlotAlerts.showAppleGlotNotFoundAlert(ex.getMessage(), null);
		}
	}
	
	public static void performPassAndRun(NSWindow aParentWindow, NSDocument aDocument, String aWorkGlossaryPath, String aLocale)
	{
		AGIncrementalPassAndRunSheetController tmp = new AGIncrementalPassAndRunSheetController(aParentWindow, aDocument, aWorkGlossaryPath, aLocale);
		tmp.handleRunPassAndShowSheet();
	}
}
