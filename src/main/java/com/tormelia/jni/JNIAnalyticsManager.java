/*
 * Forwards engine analytics events to FlurryAgent, with or without string parameters.
 */
package com.tormelia.jni;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class JNIAnalyticsManager {

    public void LogEventNoParameters( String logString )
    {
        FlurryAgent.logEvent( logString );
    }
    
    public void LogEvent( String logString, String... logArgs )
    {
        int numArgs = logArgs.length;
        Map logMap = new HashMap();
        
        // Arguments come in key/value pairs
        for( int i = 0; i < numArgs; i += 2 )
        {
            // logArgs must hold an even count, alternating key and value. An odd count throws at
            // logArgs[i + 1], and a repeated key keeps its last value.
            logMap.put( logArgs[i], logArgs[i + 1] );
        }
        
        FlurryAgent.logEvent( logString, logMap );
    }

    public JNIAnalyticsManager()
    {
    }
}
