/*
 * Forwards interstitial ad requests to the running activity, holding no state itself.
 */
package com.tormelia.fieldrunners2.jni;

import com.tormelia.fieldrunners2.Fieldrunners2Activity;

public class JNIAdManager
{


    public void ShowInterstitial()
    {
        Fieldrunners2Activity.getInstance().showInterstitial();
    }

    public JNIAdManager()
    {
    }
}
