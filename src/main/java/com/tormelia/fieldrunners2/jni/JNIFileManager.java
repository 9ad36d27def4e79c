/*
 * Resolves the engine's file paths against two stores: writable files in the app's internal files
 * directory, and a read-only index of packaged assets from the expansion OBB and the APK's root
 * asset folder. The constructor builds that index and wipes the cache directory whenever the
 * update marker reads 0. Lookups check the writable file first and then the index, and open
 * returns a WritableFileHandle or an AssetFileHandle to match. getWritableFile also moves relative
 * files left on external storage into internal storage.
 */
package com.tormelia.fieldrunners2.jni;

import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.tormelia.fieldrunners2.Fieldrunners2Activity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JNIFileManager {

    protected static final String externalFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Fieldrunners2/";
	/**
	 * Root asset names skipped by the index, so they are never sized or opened through it.
	 */
	private static final List ignoredAssetNames = Arrays.asList( "armeabi", "armeabi-v7a", "images", "sounds", "databases", "kioskmode", "webkit" );

	private AssetManager assetManager = null;
	private ZipResourceFile obbFile = null;
	/**
	 * Maps asset name to FileEntry. APK entries are added after OBB ones, so an APK asset with the
	 * same name replaces the OBB entry.
	 */
	protected Map fileEntries = new HashMap();
    
	public JNIFileManager(AssetManager am) {
        
        assetManager = am;
        
		try
		{
			// Looks for expansion files with main version 8 and patch version 10. On failure
			// obbFile stays null and only APK assets are indexed.
			obbFile = APKExpansionSupport.getAPKExpansionZipFile( Fieldrunners2Activity.getInstance(), 8, 10 );
		}
		catch( IOException e )
		{
			Log.e( "Fieldrunners2", "Error opening OBB file: " + e );
			
		}
	    
	    if( obbFile != null )
	    {
		    // Build a list of OBB file entries
		    for( ZipResourceFile.ZipEntryRO curEntry : obbFile.getAllEntries() )
		    {
		    	FileEntry newFileEntry = new FileEntry();
		    	newFileEntry.name = curEntry.mFileName;
		    	newFileEntry.source = AssetSource.OBB;
		    	newFileEntry.size = curEntry.mUncompressedLength;
		    	fileEntries.put(newFileEntry.name, newFileEntry);
		    }
	    }
	    
	    String[] list;
	    
	    // Build a list of APK file entries, making sure to account for assets we never use
	    try
		{
			// Lists only the top level of the APK assets, so nested paths are not indexed.
			list = assetManager.list( "" );
		}
	    catch( IOException e )
		{
			Log.e( "Fieldrunners2", "Error while parsing APK files: " + e );
			list = null;
		}
	    
	    int assetBufferSize = 1024;
	    byte[] assetBuffer = new byte[assetBufferSize];
	    
		if( list != null )
		{
			for( String name : list )
			{
				if( !ignoredAssetNames.contains(name) )
				{
					FileEntry newFileEntry = new FileEntry();
					
			    	newFileEntry.name = name;
			    	newFileEntry.source = AssetSource.APK;
			    	// Stays -1 if the asset cannot be opened or a read fails partway, since the
			    	// total is stored only after the whole stream has been read.
			    	newFileEntry.size = -1;
			    	
			    	InputStream is = null;
			    	
			    	// Get the filesize this is not easy on the APK...
			    	try
					{
						is = assetManager.open(newFileEntry.name);
						
				    	long totalBytes = 0;
						int numBytes;
						// Each size is found by reading the stream to its end through the shared
						// 1024-byte buffer, which costs a full read of every root asset at
						// construction.
						while( (numBytes = is.read( assetBuffer )) != -1 )
						{
							totalBytes += numBytes;
						}
						newFileEntry.size = totalBytes;
					}
			    	catch( IOException e )
					{
						Log.e( "Fieldrunners2", "Error while parsing APK files: " + e );
					}
			    	finally
			    	{
			    		try
			    		{
			    			if( is != null ) is.close();
			    		}
			    		catch( IOException e )
			    		{}
			    	}
			    	
		        	fileEntries.put( newFileEntry.name, newFileEntry );
				}
			}
		}
		
		checkCacheVersion();
	}	

	private int readUpdateVersion()
	{
		// Stays 0 when update.txt does not exist, cannot be read or holds no number.
		int version = 0;
		
		Fieldrunners2Activity activity = Fieldrunners2Activity.getInstance();
		File fullPath = new File(activity.getFilesDir(), "update.txt");
		
		if (fullPath.exists()) 
		{
			try
			{
	            BufferedReader in = new BufferedReader(new FileReader( fullPath ));
	            String str;
	            str = in.readLine();
	            in.close();
	            version = Integer.parseInt( str );
			}
			catch( FileNotFoundException e )
			{}
			catch( IOException e )
			{}
			catch( NumberFormatException e )
			{}
		}
		
		return version;
	}
	
	private void writeUpdateVersion()
	{
		Fieldrunners2Activity activity = Fieldrunners2Activity.getInstance();
		
		File fullPath = new File(activity.getFilesDir(), "update.txt");
		
		try
		{
            BufferedWriter out = new BufferedWriter( new FileWriter( fullPath ));
            // Always writes 1, the value that makes checkCacheVersion skip the cache wipe next
            // time.
            out.write( String.valueOf( 1 ) );
            out.close();
		}
		catch( FileNotFoundException e )
		{}
		catch( IOException e )
		{}
	}
	
	private void checkCacheVersion()
	{
		int versionDiff = readUpdateVersion();
		// Case 0 deletes the cache folder and falls through to write the marker. Any value other
		// than 0 or 1 only rewrites it, and 1 does nothing. A missing or unreadable update.txt
		// therefore wipes the cache once.
		switch( versionDiff )
		{
			case 0:
	            Fieldrunners2Activity activity = Fieldrunners2Activity.getInstance();
	            deleteDir(activity.getCacheDir());
	            
			default:
        		writeUpdateVersion();
			case 1: break;
		}
	}
	
    public InputStream getAssetInputStream(String path) {

    	AssetSource source = AssetSource.APK;
    	// Paths not in the index are still tried as APK assets under their given name.
    	FileEntry fileEntry = (FileEntry)fileEntries.get( path );
    	if( fileEntry != null )
    	{
    		path = fileEntry.name;
    		source = fileEntry.source;
    	}

    	try {
    		switch( source )
    		{
    			case APK:
	            {
	                // ACCESS_RANDOM requests random access to the asset. Any IOException here or
	                // from the OBB leads to a null result.
	                return assetManager.open(path, AssetManager.ACCESS_RANDOM);
	            }
	    		
    			case OBB:
    			{
	    			return obbFile.getInputStream( path );
    			}
    			
	    		default: break;
    		}
        }
        catch (IOException ioe)
        {
        	Log.e("Fieldrunners2", "Error opening asset stream: " + ioe);
        }
        
        return null;
    }

    public void releaseAssetInputStream(JNIFileHandle handle)
    {
    	// Nothing to release
    }

    public boolean isObfuscated( String path )
    {
    	return fileEntries.containsKey( path );
    }
    
    public static File getWritableFile( String path )
    {
		File writableFolder = null;
		File workFile = null;
		// Absolute paths are used unchanged and never migrated; relative paths resolve under
		// getFilesDir.
		boolean absolutePath = path.startsWith( "/" );
		
		if( absolutePath == false )
		{
	    	Fieldrunners2Activity fr2Activity = Fieldrunners2Activity.getInstance();
			writableFolder = fr2Activity.getFilesDir();
		}
		
		workFile = new File( path);
		if( absolutePath == false )
		{
			workFile = new File( writableFolder, path );
			
			// Move files left on external storage into the internal files folder
			if( workFile.exists() == false )
			{
				final File externalFile = new File( externalFolderPath + path );
				if( externalFile.exists() == true )
				{
					// The external copy is removed only after copyFile reports success, so a
					// failed copy leaves it in place for a later lookup to try again.
					if( WritableFileHandle.copyFile( externalFile, workFile ) )
					{
						externalFile.delete();
					}
				}
			}
		}
		
		return workFile;
    }
    
    public int deleteFile( String path )
    {
    	File fileName = getWritableFile( path );
    	
    	int result = 0;
    	
    	// Returns 0 on success, and -1 both when the file is missing and when deletion fails.
    	if( fileName.exists() == true )
    	{
    		boolean success = fileName.delete();
    		
    		if( success == false )
    		{
    			result = -1;
    		}
    	}
    	else
    	{
    		result = -1;
    	}
    	
    	return result;
    }
    
    public int deleteFolder( String path )
    {
    	File fileName = getWritableFile( path );
    	
    	boolean success = deleteDir( fileName );
    	
    	int result = 0;
    	if( success == false )
    	{
    		result = -1;
    	}
    	
    	return result;
    }
    
    
    /**
     * Deletes depth first and stops at the first child that cannot be removed, leaving the rest in
     * place. A plain file is simply deleted.
     */
    public static boolean deleteDir( File dir )
    {
        if ( dir.isDirectory() )
        {
        	String[] children = dir.list();
           	for ( int i = 0; i < children.length; i++ )
           	{
                boolean success = deleteDir(new File(dir, children[i]));
                if ( !success )
                {
                    return false;
                }
           	}
        }
        return dir.delete(); 
    }
    
    public boolean renameFile( String src, String dest )
    {
    	File srcFile  = getWritableFile( src );
    	File destFile = getWritableFile( dest );
    	
    	boolean success = srcFile.renameTo( destFile );
    	return success;
    }
    
	public boolean doesFileExist( String path, boolean checkCaseInsensitive )
	{
		boolean exists = getWritableFile(path).exists() || fileEntries.containsKey( path );
		
		return exists;	
	}
	
	public String getFilePath(String path)
	{
		File writableFile = getWritableFile(path);

		return writableFile.exists() ? writableFile.getAbsolutePath() : path;
	}
	
	public long getFileSize( String path )
	{
		File writableFile = getWritableFile( path );
		
		// A writable file's length wins over the indexed size. Indexed APK entries may report -1,
		// and unknown paths give 0.
		if( writableFile.exists() == true )
		{
			return writableFile.length();
		}
		else if( fileEntries.containsKey( path ) )
		{
			return ((FileEntry)fileEntries.get( path )).size;
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Post-processed image folders live here, in the cache directory, which checkCacheVersion
	 * deletes when the update marker reads 0.
	 */
	private File getCacheFolder()
	{
		return Fieldrunners2Activity.getInstance().getCacheDir();
	}

	public boolean createInternalFolder(String path)
	{
		File internalPath = new File(getCacheFolder(), path);
		// mkdirs returns false when the folder already exists as well as on failure.
		return internalPath.mkdirs();
	}
	
	public String getPostProcessedImageFolderPath( String path )
	{
		File internalPath = new File(getCacheFolder(), path);
		return internalPath.getAbsolutePath();
	}
	
	public String getPostProcessedImageFolderFilePath( String filename, String folderPath)
	{
		return getPostProcessedImageFolderPath(folderPath) + "/" + filename;
	}
	
	public String[] getPostProcessedImageSubfolderNames()
	{
		File tempFile = getCacheFolder();
		if (tempFile.exists() && tempFile.isDirectory())
		{
			return tempFile.list();
		}

		return null;
	}
	
	public JNIFileHandle open( String path, int mode )
	{
        EnumSet openMode = OpenMode.fromFlags( mode );
        JNIFileHandle file = null;
        
        // Write or append wins over read when several flags are set, so writes always target the
        // writable location.
        if( openMode.contains( OpenMode.WRITE ) ||
        	openMode.contains( OpenMode.APPEND ) )
        {
            File writableFile = getWritableFile( path );

            boolean append = openMode.contains( OpenMode.APPEND );

            file = new WritableFileHandle( writableFile, true, append );
        }
        else if( openMode.contains( OpenMode.READ ) )
        {
            File writableFile = getWritableFile( path );

            // A local file shadows a packaged asset with the same path. The result is null when
            // neither exists or when no read, write or append flag is set.
            if( writableFile.exists() )
            {
                file = new WritableFileHandle( writableFile, false, false );
            }
            else if( fileEntries.containsKey( path ) ) 
            {
            	file = new AssetFileHandle(this, path);
            	file.setFilename( path );
            }
        }
        
        if( file != null )
        {
            file.open();
        }

        return file;
	}
}
