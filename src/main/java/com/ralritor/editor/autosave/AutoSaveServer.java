/*
 * Autosaves registered documents on a timer. register starts one TickleTimer per client and passes
 * the client as the timer's context. Each tick calls tickle, which saves the client only when
 * autosave is enabled in the user prefs and the client is dirty. unregister stops the timer and
 * deletes the autosave file. checkForAutoSavedFile tells a caller whether a leftover autosave is
 * newer than the original.
 */
package com.ralritor.editor.autosave;

import com.ralritor.lfe.prefs.UtilityPrefs;
import com.ralritor.lfe.utils.FileUtilities;
import com.ralritor.utils.TickleTimer;
import com.ralritor.utils.TickleTimerClient;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

// ** AutoSaveServer ************************************************************

public class AutoSaveServer
implements TickleTimerClient
{
	/**
	 * Maps each registered AutoSaveClient to the TickleTimer driving it; unregister looks the
	 * timer up here to stop it.
	 */
	protected HashMap mStorage = new HashMap();

	// **** atomicSave *********************************************************
	
	public void atomicSave( AutoSaveClient inClient )
	{
		// The client writes to the .new temp name first, so an existing autosave is deleted only
		// after a fresh copy is on disk. The old file is removed before the rename because
		// File.renameTo may fail when the target exists.
		String realAutoSaveName = generateAutoSaveName( inClient );
		String autoSaveTempName = generateTempAutoSaveName( inClient );

		// save file with unique name
		
		inClient.autoSave( autoSaveTempName );
		
		// delete old file, if it exists
		
		File oldAutoSavedFile = new File( realAutoSaveName );
		
		if( oldAutoSavedFile.exists() ) oldAutoSavedFile.delete();
		
		// rename file
		
		( new File( autoSaveTempName ) ).renameTo( new File( realAutoSaveName ) );
	}

	// **** autoSaveAll ********************************************************
	
	public void autoSaveAll()
	{	
		// Saves every registered client unconditionally, ignoring both the dirty flag and the
		// AutoSave.Enabled pref.
		Set<AutoSaveClient> clients = mStorage.keySet();
		
		for( AutoSaveClient theClient : clients )
		{
			atomicSave( theClient );
		}
	}

	// **** checkForAutoSavedFile **********************************************
	// an autosaved file not newer than the original is deleted
	
	public boolean checkForAutoSavedFile( AutoSaveClient inClient )
	{
		boolean result = false;
		
		File autoSavedFile	= new File( generateAutoSaveName( inClient ) );
		File originalFile	= new File( inClient.getAutoSaveClientFilename() );
		
		if ( autoSavedFile.exists() && originalFile.exists() )
		{
			// Strictly newer wins: equal timestamps count as stale, so the autosave is deleted and
			// false is returned. If either file is missing, nothing is deleted and the result
			// stays false.
			result = autoSavedFile.lastModified() > originalFile.lastModified();

			if ( false == result )
			{
				// remove old autosaved file
				
				autoSavedFile.delete();
			}
		}
		
		return result;
	}

	// **** generateAutoSaveName ***********************************************
	
	public String generateAutoSaveName( AutoSaveClient inClient )
	{
		String originalFilename = inClient.getAutoSaveClientFilename();
		
		// Built from the path part returned by getPathFromPathAndFilename, then a dot, then the
		// original's bare file name; the temp name adds .new to this.
		return	FileUtilities.getPathFromPathAndFilename( originalFilename ) + "."
				+ FileUtilities.getFilenameFromPath( originalFilename );
	}

	// **** generateTempAutoSaveName *******************************************
	
	public String generateTempAutoSaveName( AutoSaveClient inClient )
	{
		return generateAutoSaveName( inClient ) + ".new";
	}

	// **** getTicklePeriod ****************************************************
	
	public long getTicklePeriod()
	{
		// Example: the default of 60 seconds gives a period of 60000 milliseconds.
		int autoSavePrefSeconds = UtilityPrefs.userPrefs().getPref( "AutoSave.PeriodInSeconds", 60 );
		
		return autoSavePrefSeconds * 1000;
	}

	// **** register ***********************************************************
	
	public void register( AutoSaveClient inClient )
	{
		// The period is read from the prefs once here, when the timer is created.
		TickleTimer theTickleTimer = new TickleTimer( this, getTicklePeriod(), inClient );

		theTickleTimer.start();

		mStorage.put( inClient, theTickleTimer );
	}
	
	// **** removeAutoSavedFile ************************************************
	// remove the autosaved file if it exists
	
	public void removeAutoSavedFile( AutoSaveClient inClient )
	{
		File autoSavedFile = new File( generateAutoSaveName( inClient ) );
		
		if ( autoSavedFile.exists() ) autoSavedFile.delete();
	}

	// **** sharedInstance *****************************************************

	protected static AutoSaveServer mSharedInstance = null;
	
	public static AutoSaveServer sharedInstance()
	{
		if ( null == mSharedInstance )
		{
			mSharedInstance = new AutoSaveServer();
		}
		
		return mSharedInstance;
	}

	// **** tickle *************************************************************

	public void tickle( TickleTimer inTimer, Object inClientContext )
	{
		// The pref is read on every tick, so turning autosave off takes effect without
		// unregistering clients.
		boolean autoSaveEnabled
			= UtilityPrefs.userPrefs().getPref( "AutoSave.Enabled", true );

		if ( autoSaveEnabled )
		{
			AutoSaveClient theClient = (AutoSaveClient) inClientContext;

			if ( theClient.getAutoSaveClientDirtyFlag() )
			{
				atomicSave( theClient );
			}
		}
	}
	
	// **** unregister *********************************************************
	
	public void unregister( AutoSaveClient inClient  )
	{
		if ( mStorage.containsKey( inClient ) )
		{
			TickleTimer theClientTimer = (TickleTimer) mStorage.get( inClient );

			theClientTimer.stopTickling();
			
			mStorage.remove( inClient );
		}
		
		// The autosave file is deleted even when the client was never registered.
		removeAutoSavedFile( inClient );
	}
}
