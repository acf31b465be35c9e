/*
 * Preference store backed by a Java properties file. Every read and write goes through getStorage,
 * which loads the file into memory on first access. flush writes the whole in-memory set back to
 * the same file. Changes stay in memory until flush is called.
 */
package com.ralritor.prefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class JavaPrefsPropertiesImpl implements CrossPlatformPrefs {

	public Properties mProperties;
	public boolean mPropertiesNotLoaded = true;
	public String mFilename;

	public JavaPrefsPropertiesImpl () {

		mProperties=new Properties ();
		// This is a relative name, so the file resolves against the process working directory.
		mFilename=new String ("preferences.prop");
	}

	public JavaPrefsPropertiesImpl (String inFilename) {

		mProperties=new Properties ();
		mFilename=new String (inFilename);
	}

	public void setPref (String inName, String inValue) {

		getStorage ().setProperty (inName,inValue);
	}

	public String getPref (String inName, String inDefValue) {

		return getStorage ().getProperty (inName,inDefValue);
	}

	public String getPref (String inName) {

		return getStorage ().getProperty (inName);
	}

	public void setPrefsType (int inFlavour) {

		System.err.println ("spt2");
	}

	public void flush () throws java.io.IOException {

		File propertiesStorage = new File (mFilename);
		propertiesStorage.createNewFile ();
		// This loads the file first if nothing has been read yet. Without it, a flush before any
		// get or set would overwrite the stored entries with an empty set.
		Properties storage = getStorage ();
		// FileOutputStream truncates the existing file, so only the entries held in memory
		// survive.
		FileOutputStream out = new FileOutputStream (propertiesStorage);
		try {

			storage.store (out,null);
		}
		finally {

			out.close ();
		}
	}

	/**
	- Loads the properties from the file on first access.
	*/
	private Properties getStorage () {

		if (mPropertiesNotLoaded == true) {

			loadProperties ();
			// The flag is cleared even when loading failed, because loadProperties swallows
			// errors, so a missing file is not retried on every access.
			mPropertiesNotLoaded = false;
		}

		return mProperties;
	}

	private void loadProperties () {

		try {

			FileInputStream in = new FileInputStream (mFilename);
			try {

				mProperties.load (in);
			}
			finally {

				in.close ();
			}
		}
		catch (Exception e) {

			// missing or unreadable file: start with empty preferences
		}
	}
}
