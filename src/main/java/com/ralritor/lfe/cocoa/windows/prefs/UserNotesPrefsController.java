/*
 * Shows five user notes in an editable table and saves them back to five prefs, then refreshes the
 * user note menu. loadUserNotes reads the notes in a fixed order, and initUI hands that vector to
 * a VectorTableDataSource that is also the table's delegate. savePrefs and reset both work on that
 * same data source, fetched back from the table. Element i of the vector belongs to the i-th note
 * key.
 */
package com.ralritor.lfe.cocoa.windows.prefs;

import com.apple.cocoa.application.NSTableView;
import com.ralritor.cocoa.utils.VectorTableDataSource;
import com.ralritor.lfe.cocoa.app.AppDelegate;
import com.ralritor.lfe.cocoa.prefs.PrefsConstants;

import java.util.Arrays;
import java.util.Vector;

/** Controls the pref pane for user notes
 *
 */
public class UserNotesPrefsController extends PrefController {

	/**
	 * Same value that identifier() returns.
	 */
	public static final String kUserNotesPrefPaneID = "notes";	// Identifier of this pref pane
	
	// Interface Vars...
	public NSTableView iNotesTable;
	
	VectorTableDataSource mDataSource;
	
	/*-----------------------------------------------------------------------------------------------------------*/
	/*
		Initialisation
	*/
	/*-----------------------------------------------------------------------------------------------------------*/
	
	/** Load Prefs and populate the UI
	 *
	 */
	public void initUI() {

		Vector<String> items = loadUserNotes();

		mDataSource = new VectorTableDataSource(items, "index", "noteContent");
		// Editable, so edits in the table change the vector that savePrefs reads.
		mDataSource.setItemsAreEditable(true);
		
		// The table holds the data source, and getDataSource reads it back from here.
		iNotesTable.setDataSource(mDataSource);
		iNotesTable.setDelegate(mDataSource);
		
		
		iNotesTable.reloadData();

	} // initUI

	/*-----------------------------------------------------------------------------------------------------------*/
	/*
		User Methods
	*/
	/*-----------------------------------------------------------------------------------------------------------*/
	
	
	/** Save Prefs
	 *
	 */
	public void savePrefs() {

		// Expects at least five elements; with fewer, elementAt throws
		// ArrayIndexOutOfBoundsException.
		Vector objects = getDataSource().getData();
		
		setPref("UserNoteOne", (String) objects.elementAt(0));
		setPref("UserNoteTwo", (String) objects.elementAt(1));
		setPref("UserNoteThree", (String) objects.elementAt(2));
		setPref("UserNoteFour", (String) objects.elementAt(3));
		setPref("UserNoteFive", (String) objects.elementAt(4));

		// Runs after all five notes are stored, so the menu shows the saved text.
		AppDelegate.updateUserNoteMenu();

	} // savePrefs

	public void reset() {

		// Replaces the table data with the five defaults without storing them; savePrefs stores
		// them.
		getDataSource().setData(new Vector<String>(Arrays.asList(PrefsConstants.kUserNoteOneDefaultValue, PrefsConstants.kUserNoteTwoDefaultValue,
				PrefsConstants.kUserNoteThreeDefaultValue, PrefsConstants.kUserNoteFourDefaultValue, PrefsConstants.kUserNoteFiveDefaultValue)));
		iNotesTable.reloadData();

	} // reset

	/*-----------------------------------------------------------------------------------------------------------*/

	public static Vector loadUserNotes() {

		// Static, so it needs no pane instance; the order of these calls fixes the index each note
		// gets in the table.
		Vector<String> vItems = new Vector<String>();

		vItems.add(getPref("UserNoteOne", PrefsConstants.kUserNoteOneDefaultValue));
		vItems.add(getPref("UserNoteTwo", PrefsConstants.kUserNoteTwoDefaultValue));
		vItems.add(getPref("UserNoteThree", PrefsConstants.kUserNoteThreeDefaultValue));
		vItems.add(getPref("UserNoteFour", PrefsConstants.kUserNoteFourDefaultValue));
		vItems.add(getPref("UserNoteFive", PrefsConstants.kUserNoteFiveDefaultValue));

		return(vItems);
	} // loadUserNotes

	/*-----------------------------------------------------------------------------------------------------------*/


	public VectorTableDataSource getDataSource() {
		// Casts whatever the table's data source is, which is the VectorTableDataSource once
		// initUI has set it.
		return(VectorTableDataSource) iNotesTable.dataSource();
	} // getDataSource

	
	
	/*-----------------------------------------------------------------------------------------------------------*/
	/*
		Support Methods
	*/
	/*-----------------------------------------------------------------------------------------------------------*/
	
	/** The ID for this pref pane
	 * @return
	 */
	public String identifier() {
		
		return("notes");
		
	} // identifier

	/*-----------------------------------------------------------------------------------------------------------*/
	
	public int getPreferredHeight() {
		// Height the window is resized to when this tab is selected.
		return(345);
	} // getPreferredHeight

	/*-----------------------------------------------------------------------------------------------------------*/
	
} // class UserNotesPrefsController
