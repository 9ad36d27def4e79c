package com.tormelia.fieldrunners2;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.tormelia.jni.JNISDCardFileHandle;

import java.io.IOException;

public abstract class GameBackupAgent extends BackupAgentHelper {

    protected abstract String[] getBackedUpFileNames();
	protected abstract String getBackupKey();
    
    // Allocate a helper and add it to the backup agent
    @Override
    public void onCreate() {
        // FileBackupHelper resolves these names against the app's private files directory.
        FileBackupHelper helper = new FileBackupHelper(this, getBackedUpFileNames());
        // The key tags this helper's records in the backup data and routes them back on restore,
        // so changing it leaves earlier backups unmatched.
        addHelper(getBackupKey(), helper);
    }
    
    // Lock the save file, do an incremental backup, then unlock the file
    @Override  
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
        JNISDCardFileHandle.lockAllOpenFiles();
        Log.i("Backups","Backing up data.");
        try {
            super.onBackup(oldState, data, newState);
        } finally {
            JNISDCardFileHandle.unlockAllOpenFiles();
        }
    }
   
    @Override
    // Lock the save file, do a restore, then unlock the file
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        JNISDCardFileHandle.lockAllOpenFiles();
        Log.i("Backups","Restoring data.");
        // appVersionCode is the version that wrote the backup, not the running one.
        try {
            super.onRestore(data, appVersionCode, newState);
        } finally {
            JNISDCardFileHandle.unlockAllOpenFiles();
        }
    }
	
}
