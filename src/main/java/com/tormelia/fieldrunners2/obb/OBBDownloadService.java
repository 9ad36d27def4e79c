/*
 * Configures the library's DownloaderService with three values through its overrides: a Base64 key
 * from FakeRock, the salt array and the receiver's class name.
 */
package com.tormelia.fieldrunners2.obb;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.tormelia.util.FakeRock;

public class OBBDownloadService extends DownloaderService {
    
    @Override
    public String h()
    {
    	return FakeRock.getB64Key();
    }
    
    public static final byte[] salt = new byte[] { 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0
    };
    
    @Override
    public byte[] i()
    {
    	return salt;
    }

    @Override
    public String j() {
        // getName gives the fully qualified name, package included.
        return OBBDownloadReceiver.class
                .getName();
    }
}
