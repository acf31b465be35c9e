/*
 * Base for sheets that run one AppleGlot pass on a work glossary and then swap the open document
 * for that glossary. handleRunPassAndShowSheet calls the subclass's runPass through runPassWithUI,
 * which turns each of the three failures into an alert and returns null. Only a started process is
 * passed to start, and the controller is pinned in WeakReferenceHolder until the progress sheet
 * removes it. processDidFinish runs after the process exits.
 */
package com.ralritor.lfe.cocoa.app;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSDocument;
import com.apple.cocoa.application.NSDocumentController;
import com.apple.cocoa.application.NSWindow;
import com.ralritor.cocoa.loc.appleglot.AppleGlotAlerts;
import com.ralritor.cocoa.loc.appleglot.AppleGlotNotFoundException;
import com.ralritor.cocoa.loc.appleglot.NotPartOfAGEnvironmentException;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.lfe.application.CommonStrings;
import com.ralritor.loc.LocUtils;

import java.io.IOException;

/**
	Given a work-glossary path, this class shows a progress sheet while an AppleGlot pass is performed.
	When the pass has finished, it closes the document and opens up a document with the work-glossary.
*/
public abstract class AppleGlotPassSheetController extends AppleGlotProgressSheet
{
	protected NSDocument mDocument;
	protected String mWorkGlossaryPath;
	
	public AppleGlotPassSheetController(NSWindow aParentWindow, NSDocument aDocument, String aWorkGlossaryPath)
	{
		super(aParentWindow);
		mDocument = aDocument;
		mWorkGlossaryPath = aWorkGlossaryPath;
	}
	
	protected void processDidFinish(int aReturnCode)
	{
		// The return code is not checked: the document is closed and the glossary reopened and
		// shown even when the pass failed.
		mDocument.close();
		NSDocumentController.sharedDocumentController().openDocumentWithContentsOfFile(mWorkGlossaryPath, true);
	}

	protected Process runPassWithUI()
	{
		Process result = null;
		try
		{
			// A null result here makes handleRunPassAndShowSheet skip the sheet entirely.
			result = runPass();
		}
		catch(NotPartOfAGEnvironmentException ex)
		{
			AppleGlotAlerts.showNotPartOfAGEnvironmentAlert(ex.getMessage(), mDocument.windowForSheet());
		}
		catch(IOException e) 
		{
			e.printStackTrace();
			NSAlertPanel.runCriticalAlert(LocUtils.locString("The AppleGlot pass could not be started.", "Title of an error alert shown when the external tool AppleGlot could not be run for a pass"), String.valueOf(e.getMessage()), CommonStrings.kOK, null, null);
		}
		catch (AppleGlotNotFoundException ex)
		{
			AppleGlotAlerts.showAppleGlotNotFoundAlert(ex.getMessage(), mDocument.windowForSheet());
		}
		return result;
	}

	protected void handleRunPassAndShowSheet()
	{
		Process process = runPassWithUI();
		if(null != process)
		{
			// removeSheet drops this reference after the process has exited.
			WeakReferenceHolder.sharedInstance().add(this); // strong reference
			start(process);
		}
	}
	
	protected abstract Process runPass() throws NotPartOfAGEnvironmentException, IOException, AppleGlotNotFoundException;


}
