/*
 * Indexes font files found in known system folders at construction and looks up their absolute
 * paths by file name.
 */
package com.tormelia.jni;

import java.io.File;
import java.util.HashMap;

public class JNIFontLoader
{
	HashMap fontFiles = new HashMap();
	
	public void getSystemFontData()
	{
		String [] systemFontFolders = { "/system/fonts", "/system/font", "/data/fonts" };
		
		// Later folders overwrite earlier ones for the same file name, and getFontFileLoc returns
		// null for unknown names.
		for(String curFolder : systemFontFolders )
		{
			File compatRootDir = new File( curFolder );
			if( compatRootDir.exists() == true )
			{
				 File[] fileArray = compatRootDir.listFiles();
				 if( fileArray != null )
				 {
					 for( File curFontFile : fileArray )
					 {
		     	         fontFiles.put( curFontFile.getName(), curFontFile.getAbsolutePath() );
					 }
				 }
			}
		}
	}

	public JNIFontLoader()
	{
		
		getSystemFontData();
		
	}
	
	public String getFontFileLoc( String aFontName )
	{
		return (String)fontFiles.get( aFontName );
	}
}
