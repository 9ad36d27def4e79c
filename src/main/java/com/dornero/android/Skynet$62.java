/*
 * Runnable that opens the "vip" plugin's phone-binding view on the stored activity and passes
 * isForce through unchanged. Skynet$62$1 reports the outcome to the CallBack cb.
 */
package com.dornero.android;

import android.app.Activity;
import android.content.Context;

import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.leisure.interfaces.d;

class Skynet$62
implements Runnable
{
    Skynet$62(Activity activity, boolean flag, Skynet.CallBack callback)
    {
    	this.activity = activity;
        isForce = flag;
        cb = callback;
    }

    public final void run()
    {
            ((d)PluginManager.getInstance((Context)null).getPlugin("vip")).showBindPhoneView(activity, isForce, new Skynet$62$1(this));
    }
    final Activity activity;
    final boolean isForce;
    final Skynet.CallBack cb;
}
