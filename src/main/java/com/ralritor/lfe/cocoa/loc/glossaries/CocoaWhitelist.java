/*
 * Keeps one shared whitelist whose data lives in whitelist.txt inside the application support
 * folder. Building an instance first checks that path. If no file is there, it copies the
 * whitelist.txt resource from the main bundle to it. It then attaches a WhitelistTextSerializer
 * bound to that path. sharedInstance() creates the object on its first call and returns that same
 * object on every later call.
 */
package com.ralritor.lfe.cocoa.loc.glossaries;

import com.apple.cocoa.foundation.NSBundle;
import com.ralritor.lfe.utils.EnvironmentUtilities;
import com.ralritor.lfe.utils.FileUtilities;
import com.ralritor.loc.glossaries.Whitelist;
import com.ralritor.loc.glossaries.WhitelistTextSerializer;

import java.io.File;
import java.io.IOException;

public class CocoaWhitelist extends Whitelist {
	protected static final String WHITELIST_FILENAME = "whitelist.txt";
	private static CocoaWhitelist sharedInstance;
	
      public static CocoaWhitelist sharedInstance()
      {
		if( sharedInstance == null )
 		{
	 		sharedInstance = new CocoaWhitelist();
 		}
 		return sharedInstance;
	  }
	    
	public CocoaWhitelist()
		{ super();
		  initDefaultWhitelist();
		}
		
	protected void initDefaultWhitelist()
		{
		String installPath = getWhitelistPath();
		// An existing file is left as it is; only a missing one is filled from the bundled copy.
		if( !(new File( installPath )).exists() )
			{
			try
				{
				installDefaultWhitelist( installPath );
				}
			catch( IOException e )
				{
				// If the copy fails, this returns before setSerialiser, so the instance is left
				// with no serializer attached.
				e.printStackTrace();
				return;
				}
			}
		
		setSerialiser( new WhitelistTextSerializer( installPath ) );
		}
		
	protected void installDefaultWhitelist( String installPath )
	  throws IOException
		{
		String originalPath = NSBundle.mainBundle().pathForResource( "whitelist", "txt" );
		System.out.println( "originalPath '" + originalPath + "'" );
		System.out.println( "installPath '" + installPath + "'" );
 		FileUtilities.copyFile( originalPath, installPath );
		}
		
	public String getWhitelistPath()
		{
		String folder = EnvironmentUtilities.getAppSupportFolder();
		File file = new File(folder, WHITELIST_FILENAME );
		return file.getAbsolutePath();
		}
	}
