/*
 * Shows a progress window while an import runs. Loading the window calls start, which puts the
 * source file name in the window and spins the progress bar. When a script name was given, start
 * also launches a threaded XSL transform of the source into the destination. When the processor
 * calls back into xslProcessingFinished, any collected errors go to an error window, this window
 * closes, and the destination is opened as a document unless the error vault reports a fatal
 * error. The single-argument constructor leaves the script and destination null, so start launches
 * no transform for it.
 */
package com.ralritor.lfe.cocoa.windows.progress;

import com.apple.cocoa.application.NSDocumentController;
import com.apple.cocoa.application.NSProgressIndicator;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindowController;
import com.ralritor.lfe.cocoa.app.AppDelegate;
import com.ralritor.lfe.cocoa.windows.ErrorWindowController;
import com.ralritor.lfe.utils.FileUtilities;
import com.ralritor.loc.LocUtils;
import com.ralritor.utils.StringUtilities;
import com.ralritor.xml.CombinedErrorVault;
import com.ralritor.xsl.ThreadedXSLProcessor;
import com.ralritor.xsl.XSLProcessingEndNotifier;

public class ImportProgressWindowController extends NSWindowController implements XSLProcessingEndNotifier
{
	/**
	 * Static so the error window controller stays referenced after this progress window closes;
	 * each import that reports errors replaces it.
	 */
	static ErrorWindowController mControllerHolder;
    public NSTextField iFilename;
    public NSTextField iOperation;
    public NSProgressIndicator iProgressbar;
  	private String mDestinationFilename;
  	private String mScriptFilename;
  	private String mSourceFilename;

  	
  	public ImportProgressWindowController(String filename)
	{
	    super("Imports");
	    mSourceFilename = filename;
	}

  	
  	public ImportProgressWindowController(String sourceFilename, String destinationFilename, String scriptFilename)
	{
	    super("Imports");

	    try
		{
	        mSourceFilename = sourceFilename;
	        mDestinationFilename = destinationFilename;
	        mScriptFilename = scriptFilename;
		    new Exception("This should never be called!!!").printStackTrace();
		}
	    catch (Exception e)
		{
	        e.printStackTrace();
		}
	}


  	public void windowDidLoad()
	{
	    start();
	}


  	public void start()
	{
	    this.showImportFilename();
	    
	    // Without a script no processor runs, so nothing from here leads to xslProcessingFinished
	    // and the window stays up with its bar animating.
	    if (null != mScriptFilename)
		{
	        ThreadedXSLProcessor t = new ThreadedXSLProcessor(mSourceFilename, mDestinationFilename, mScriptFilename, this);
	        t.setUsesXSLTC(true);
	        t.setTimingMessage("Time to Import:");
	        t.start();
		}
	    
	    // Threaded animation lets the indicator keep moving on its own thread while the transform
	    // runs on the processor's thread.
	    this.iProgressbar.setUsesThreadedAnimation(true);
	    this.iProgressbar.startAnimation(null);
	}


	/**
	 * Called by the processor when the transform ends. The choice pattern picks its wording from
	 * the error count: a count of 1 gives the single-error sentence, and a count of 3 gives "3
	 * errors were encountered while importing the file …" followed by the name
	 * FileUtilities.getFilenameFromPath extracts from the source path.
	 */
	public void xslProcessingFinished(ThreadedXSLProcessor t, Object context)
	{
		/*
		 * Get the error vault that may or may not have some errors in it
		 */
		CombinedErrorVault e = t.getErrorVault();
		
		/*
		 *	Did we get any errors?
		 */
		if (e.hasErrors())
		{
			/*
			 * We did, set up an error message
			 */
			String s = StringUtilities.format
							(
								LocUtils.locString
								(
									"{0,choice,0#No problems were encountered while importing|"
								+	"1#The Following error was encountered while importing the file \"{1}\"\"|"
								+	"1<{0,number,integer} errors were encountered while importing the file \"{1}\"}"
								,	"Displayed in the error window to indicate what happened."
								)
								,
								new Object[]
								{
									new Integer(e.getErrorCount())
								,	FileUtilities.getFilenameFromPath(mSourceFilename)
								}
							);
		
		
			// The error window receives the vault's errors, the formatted message and the
			// application delegate.
			mControllerHolder =  new ErrorWindowController
									(
										e.getErrors()
									,	s
									,	AppDelegate.sharedInstance()
									);
		}

		/*
		 * Close us
		 */
		this.close();

		/*
		 * If we are to then we open the file
		 */
		if (false == e.hadFatalError())
		{
	        // Reached even after non-fatal errors were shown; the true argument asks the document
	        // controller to display the opened document.
	        NSDocumentController.sharedDocumentController().openDocumentWithContentsOfFile(mDestinationFilename, true);
		}
	}


	public void cancel(Object sender)
	{
	    System.err.println("c168");
	}


	public void showImportFilename()
	{
	    this.iFilename.setStringValue(FileUtilities.getFilenameFromPath(mSourceFilename));
	}
}
