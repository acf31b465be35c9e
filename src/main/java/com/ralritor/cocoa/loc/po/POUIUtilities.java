package com.ralritor.cocoa.loc.po;

import com.apple.cocoa.application.NSAlert;
import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSDocumentController;
import com.apple.cocoa.application.NSOpenPanel;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.cocoa.utils.AlertSheetInterface;
import com.ralritor.cocoa.utils.FileUtilitiesUI;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.lfe.application.CommonStrings;
import com.ralritor.lfe.cocoa.editor.helpers.POHelper;
import com.ralritor.lfe.cocoa.utils.CocoaUtils;
import com.ralritor.lfe.utils.FileUtilities;
import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.loc.LocUtils;
import com.ralritor.loc.po.POUtilities;
import com.ralritor.parsers.IllegalLineStart;
import com.ralritor.parsers.ParseException;
import com.ralritor.utils.CommandException;
import com.ralritor.utils.StringUtilities;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

/**
	Utilities for PO files that are critically dependent on Cocoa classes (e.g. NSDocumentController and NSAlert)
*/
public class POUIUtilities
{
	/**
	 * Group 1 is the text before the first colon that is followed by a digit, e.g. "fr.po:12: ..."
	 * yields "fr.po"; handleMsgCatErrors uses it as the file name key.
	 */
	public static final Pattern kMsgCatErrorPattern = Pattern.compile("^([^:]+):\\d");		// the re goes like this : ^-start of line; (-start group; [^:]-1 or more non-colon characters; )-end group; :-a colon; \d-a digit
	/**
	 * Applied to the last stderr line, where the first run of digits is taken as the error count;
	 * a line containing "3 fatal errors" gives 3.
	 */
	public static final Pattern kMsgCatErrorResultPattern = Pattern.compile("\\d+");		// \d-a digit; +-1 or more of the previous object (which was a digit)


/**
	Show an error message for an UnsupportedEncodingException which may have occurred when reading the current PO file.
*/
	public static void handleUnsupportedEncoding(UnsupportedEncodingException iException)
	{
		// The exception message is shown as the encoding name.
		String message = StringUtilities.format(	 LocUtils.locString("The \"{0}\" text encoding is not directly supported.", "Alert Message shown when the text encoding of the po file is not supported"),
													 iException.getMessage()
												);
			
		NSAlertPanel.runCriticalAlert(LocUtils.locString("Unsupported Text Encoding", "Alert Title"), message, CommonStrings.kOK, null, null) ;
	}
	
	
	public static void showIllegalLineStart(IllegalLineStart iException)
	{
		String message = StringUtilities.format(	LocUtils.locString("A problem was encountered on or before line {0}.  This may have been caused by a missing quote (\") character at either the start or end of a line.", "Alert Message shown when there's a difficulty reading the PO file"),
													iException.getLine()
												);
		
		NSAlertPanel.runCriticalAlert(LocUtils.locString("Unable to read the file", "Alert Title"), message, LocUtils.locString("OK", "Default Button in Encoding Alert"), null, null) ;
	}

	public static void showQuoteError(ParseException iException)
	{
		String message = StringUtilities.format(	LocUtils.locString("Line {0} was not properly quoted.", "Alert Message shown when there's a difficulty reading the PO file"),
													iException.getLine()
												);
		
		NSAlertPanel.runCriticalAlert(	 LocUtils.locString("Error while reading file", "Alert Title")
										,message
										,LocUtils.locString("OK", "Default Button in Encoding Alert")
										,null,null
									);
	}

/**
	Show the appropriate error message to the user for a ParseException
*/
	public static void showParseError(ParseException iException)
	{
		// A null exception is allowed and gets the generic message.
		String message;
		if (null != iException)
		{
			// The file name is shown only when the exception carries one.
			if (null != iException.getFilename())
				message = StringUtilities.format(	LocUtils.locString("A problem was encountered on line {0} in file \"{1}\".", "{0} will be replaced by the line number and {0} by a partial path to the offending file.  Alert Message shown when there's a difficulty reading the PO file"),
													new Object[] {new Integer(iException.getLine()),iException.getFilename()}
												);
			else
				message = StringUtilities.format(	LocUtils.locString("A problem was encountered on line {0}.", "Alert Message shown when there's a difficulty reading the PO file"),
													iException.getLine()
												);
		
		} else
		{
			message = LocUtils.locString("A problem occurred and the file could not be opened.", "Message of an error alert shown when an unknown error occured while trying to open the PO file");
		}

		NSAlertPanel.runCriticalAlert(	 LocUtils.locString("Error while reading file", "Alert Title")
										,message
										,LocUtils.locString("OK", "Default Button in Encoding Alert")
										,null,null
									);
	}
	
/**
	Display an alert for a non-utf-8 text encoding.
	@todo : give  choice of encoding to use when possible
*/
	public static boolean showTextEncodingWarning(String iTextEncoding)
	{
		String theMessage = StringUtilities.format(	 LocUtils.locString("LocFactory Editor only supports UTF-8 encoding for PO files.  The content type for this file is : \"{0}\".", "Alert Message")
													,new Object[]{iTextEncoding}
												);
		
		NSAlertPanel.runCriticalAlert(	 LocUtils.locString("Can't Open - Encoding Problem", "Alert Title")
										,theMessage
										,LocUtils.locString("OK", "Default Button in Encoding Alert")
										,null,null
									);

		// Always false, returned after the modal alert is dismissed.
		return false;
	}


/**
	Create a Compendia file from existing translations or translation memory PO files.
*/
	public static void createCompendium()
	{
		// choose PO files
	List poFiles = choosePOFiles(POUtilities.getPOFileExtensions(),true,true);
		// null means the panel was cancelled; nothing is created.
		if (null != poFiles)
		{
			// choose a destination for Compendia
		String destinationForCompendia = FileUtilitiesUI.chooseSavePathFor(null,
									 								LocUtils.locString("Choose the name to use for the new Compendia","Used as message in FileSelector"),
									 								LocUtils.locString("Save As", "Used as prompt in FileSelector"),
									 								"po");
			// A cancelled save panel creates nothing either.
			if (null == destinationForCompendia)
				return;

			// flatten the poFiles File collection
		List flattenedPOFiles = FileUtilities.flattenFiles(poFiles,POUtilities.getPOFileExtensions());

			// ask the POUtilities to actually create the compendia using msgcat
			// if the command fails, then report on the compendia error or some general problem.
			try
			{
			// stderr is read to its end before waiting, so a long list of errors can't stall msgcat.
			java.lang.Process theProcess = POUtilities.createCompendium(flattenedPOFiles,destinationForCompendia);
			String theErrors = new String(theProcess.getErrorStream().readAllBytes());
				if (0 == theProcess.waitFor())
					displayMsgCatCompleted(destinationForCompendia);
				else
				{
				// the errors are used only after a non-zero exit.
				BufferedReader theErrorReader = new BufferedReader(new StringReader(theErrors));
					handleMsgCatErrors(theErrorReader);
				}
				
			}catch (java.io.IOException e)
			{
				// Any IOException from starting the command is reported as msgcat being absent.
				handleMsgCatNotFound();
			}catch (Exception e)
			{
				handleUnknownException(e);
			}
		}
	}

	

/**
	The compendia creation failed, so build up a list of the standard errors to show via the warning sheet.
*/
	private static void handleMsgCatErrors(BufferedReader iErrorReader)
	{
	// Keyed by file name, so a later line for the same file replaces the earlier one; the map
	// holds one entry per distinct file.
	HashMap theErrorReport = new HashMap(); 
	int theErrorCount = 0;
		try
		{
		// Starts empty so that with no stderr output the count lookup finds no digits and
		// theErrorCount stays 0.
		String theLastLine = "", theLine;
			while (null != (theLine = iErrorReader.readLine()) )
			{
				System.out.println("theLine = '"+theLine+"'");
			Matcher theMatcher = kMsgCatErrorPattern.matcher(theLine);
				// Lines without a "name:digit" prefix are not recorded, but they still become
				// theLastLine.
				if (theMatcher.find())
					theErrorReport.put(theMatcher.group(1), theLine);
					// there should only be one line that ends with an error message, so hold onto this last line
				theLastLine = theLine;
			}

			// get the error count
			Matcher theMatcher = kMsgCatErrorResultPattern.matcher(theLastLine);
			if (theMatcher.find())	// there should be only one
				theErrorCount = Integer.parseInt(theMatcher.group());
		} catch (IOException e)
		{
			// A read failure still falls through to the alert with whatever was collected so far.
			e.printStackTrace();
		}

		POUIUtilities.displayMsgCatErrors(theErrorReport,theErrorCount);
	}

/**
	Display a warning that Compendia creation completed successfully.
*/
	private static void displayMsgCatCompleted(String iCompendiaPath)
	{
		CocoaUtils.showWarningAlert(	 LocUtils.locString("Compendia created successfully.", "Title of an alert")
										,StringUtilities.format(LocUtils.locString("A Compendia was created at the following location:\"{0}\".","{0} is replaced with the path to the newly created compendia.  Body of an alert"), iCompendiaPath)
										,CommonStrings.kOK
										,null,null
								   );
	}

/**
	Display a warning that describes the errors generated while creating the compendia
*/
	public static void displayMsgCatErrors(HashMap iErrors, int iErrorCount)
	{
	String warningTitle = LocUtils.locString("Couldn't create Compendia","Title of warning");
	String fileNameList = FileUtilities.collectionOfFilesToString(iErrors.keySet(),"\"",", ");	// quote file names and separate with commas
	// The count passed in is the number of distinct files, not iErrorCount. In the choice pattern
	// 1 picks the singular wording and above 1 the plural; 0 is below the first limit, so it also
	// gets the singular wording, with an empty list.
	String message = StringUtilities.format(LocUtils.locString("{0,choice,1#The Compendia could not be created due to errors in {1}|1<The Compendia could not be created due to errors in the following files : {1}}. Open the {0,choice,1#file|1<files} with LocFactory Editor and check for errors, or pass {0,choice,1#it|1<them} through msgfmt to get a description of the errors found.","{0} is the number of files that contained errors.  {1} will be replaced by the file name(s).  Error message reported after a problem with msgcat"), new Object[] {new Integer(iErrors.size()), fileNameList});

			CocoaUtils.showWarningAlert(	 warningTitle
											,message
											,CommonStrings.kOK
											,null,null
										);
	}
	
/**
	Choose PO files from the user's disk.
*/
	private static List choosePOFiles(List iPOFileExtensions, boolean iAllowMultipleSelection, boolean iAllowDirectoryChoice)
	{
	List result = null;
	NSOpenPanel openPanel = NSOpenPanel.openPanel();
		// Keeps a reference to the panel while it runs modally; the remove below must stay after
		// runModalForTypes.
		WeakReferenceHolder.sharedInstance().add(openPanel);
		openPanel.setPrompt(LocUtils.locString("Choose", "Import file chooser prompt"));
		openPanel.setTitle(LocUtils.locString("Choose PO files to form a Compendia file", "Import file chooser window title"));
		openPanel.setAllowsMultipleSelection(iAllowMultipleSelection);
		openPanel.setCanChooseDirectories(iAllowDirectoryChoice);
		
		// Only a return of NSPanel.OKButton counts as a choice; any other result leaves result null.
		if (NSPanel.OKButton == openPanel.runModalForTypes(CocoaUtils.arrayFromList(iPOFileExtensions)))
		{
			// With directory choice allowed these paths may be folders, which createCompendium's
			// caller flattens.
			result = CocoaUtils.listFromNSArray(openPanel.filenames()); 
		}
		WeakReferenceHolder.sharedInstance().remove(openPanel);
		return result;
	}

/**
	Look up translations using an existing compendia
*/
	public static Element applyCompendia(Element iTheFileElement)
	{
	// Stays null on cancel or on any failure, so callers must handle null rather than expect
	// iTheFileElement back.
	Element theFileElement=null;
	// choose a compendia file
	List posList = choosePOFiles(POUtilities.getPOFileExtensions(),false, false);
		if (null != posList)
		{
			// Multiple selection is off here, so the first entry is the only chosen path.
			String theCompendiumName = (String)posList.get(0);
			try
			{
				// apply the compendia - the xliff file in memory and in the file will have the translations inserterd.
				
				int translationCount = XliffMiscellany.countTranslations(iTheFileElement);
					theFileElement = POUtilities.applyCompendia(theCompendiumName, iTheFileElement);
					
					handleApplyDictinaryComplete(XliffMiscellany.countTranslations(theFileElement)-translationCount);
				}
				catch (FileNotFoundException e)
				{
					handleMsgMergeNotFound();
				}
				catch (CommandException e)
				{
					// The element passed is the unmerged input, so "Show Errors" checks the file
					// as it was before merging.
					handleApplyCompendiaError(e,iTheFileElement);
				}catch (Exception e)
				{
					handleUnknownException(e);
				}
			}
		return theFileElement;
		}

/**
	An error occurred in applying the compendia to some po-based xliff.
*/
	private static void handleApplyCompendiaError(Exception iException,final Element iTheFileElement)
	{
	// Final copy so the anonymous sheet handler can reach it.
	final Element theFileElement = iTheFileElement;
	
	// Only messages beginning with "/tmp" are treated as errors in the PO content; any other
	// message gets the generic sheet.
	if (!Pattern.compile("^/tmp").matcher(iException.getMessage()).find())
	{
		handleUnknownException(iException);
	}else
	{
		String sheetTitle = LocUtils.locString("Couldn't Apply Compendia", "sheet title shown when there's a problem applying a compendia to a po file");
		String theBody = LocUtils.locString("The PO file contains some errors which must be fixed before trying to apply Compendia.", "Body of a sheet.");
		String defaultBn = LocUtils.locString("Show Errors", "Title of a button which will display the window describing the errors found in a PO file ");
	
		// Needs a current document, whose window hosts the sheet.
		CocoaUtils.showWarningSheet(	 new AlertSheetInterface()
											{
												public void alertDidEnd(NSAlert alert, int returnCode, Object contextInfo)
												{
													// 1001 is the second button, "Show Errors"
													if (returnCode == 1001)
													{
														com.ralritor.lfe.cocoa.editor.helpers.POHelper helper = new com.ralritor.lfe.cocoa.editor.helpers.POHelper();
														helper.checkForErrors(theFileElement);
													}
												}
											}
											,sheetTitle
											,theBody
											,CommonStrings.kOK
											,defaultBn
											,null
											,NSDocumentController.sharedDocumentController().currentDocument().windowForSheet()
											,null
									);	
	}
	}

/**
	Display a warning sheet that reports how many translations were reused from the compendia
*/
	private static void handleApplyDictinaryComplete(int iReuseCount)
	{
		// 0 gives "No ...", 1 gives "One ...", 2 or more gives the number; a negative difference
		// also falls to the 0 wording.
		CocoaUtils.showWarningSheet(	 LocUtils.locString("Finished looking up translations", "Title of sheet shown after applying a compendia ")
									,StringUtilities.format(LocUtils.locString("{0,choice,0#No tranlsations reused.|1#One translation reused|1<{0} translations reused.}", "Body of sheet shown after applying a compendia"),iReuseCount)
									,CommonStrings.kOK
									,null,null
								);
	}

	private static void handleUnknownException(Exception iException)
	{
		CocoaUtils.showWarningSheet(	 LocUtils.locString("An unexpected problem has been encountered.", "Title of an alert sheet, shown when")
									,iException.getLocalizedMessage()
									,CommonStrings.kOK
									,null
									,null
								);
	}

/**
	Display a warning sheet that describes the inability to create the compendia (e.g. msgcat could not be found).
*/
	private static void handleMsgCatNotFound()
	{
	String warningTitle = LocUtils.locString("The gettext tool \"msgcat\" could not be found","Title of alert shown when msgmerge isn't found while trying to apply a Compendia to a PO File.");
	String warningBody = LocUtils.locString("\"msgcat\" is a gettext tool working with Compendia.  Please check the Gettext section of the Preferences to make sure that all of the settings are correct.","Body of alert shown when msgmerge isn't found while trying to apply a Compendia to a PO File.");

		CocoaUtils.showWarningSheet(	 new AlertSheetInterface()
														{
															public void alertDidEnd(NSAlert nsalert, int i, Object o)
															{
																// Runs for whichever button ends the sheet;
																// tryToPerform does nothing if no responder handles
																// showPreferences.
																NSApplication.sharedApplication().tryToPerform(new NSSelector("showPreferences", new Class[] { Object.class }), null);
															}
	
														}
										   ,warningTitle
										   ,warningBody
										   ,CommonStrings.kOK, null, null
										   ,null
										   ,null
								   );
	}

/**
	Display an alert sheet describing the problem encountered when a msgmerge command failed and could not be found
*/
	private static void handleMsgMergeNotFound()
	{
	String warningTitle = LocUtils.locString("The Compendia couldn't be used as \"msgmerge\" was not found","Title of alert shown when msgmerge isn't found while trying to apply a Compendia to a PO File.");
	String warningBody = LocUtils.locString("\"msgmerge\" is a gettext tool for re-using translations stored in Compendia.  Please check the Gettext section of the Preferences to make sure that all of the settings are correct.","Body of alert shown when msgmerge isn't found while trying to apply a Compendia to a PO File.");
	

		CocoaUtils.showWarningSheet(	 new AlertSheetInterface()
														{
															public void alertDidEnd(NSAlert nsalert, int i, Object o)
															{
																NSApplication.sharedApplication().tryToPerform(new NSSelector("showPreferences", new Class[] { Object.class }), null);
															}
	
														}
										   ,warningTitle
										   ,warningBody
										   ,CommonStrings.kOK, null, null
										   ,NSDocumentController.sharedDocumentController().currentDocument().windowForSheet()
										   ,null
								   );
	}


}// class POUIUtilities
