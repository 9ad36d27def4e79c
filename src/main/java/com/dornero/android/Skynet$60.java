/*
 * Runnable that requests a list from the "activity" plugin through getActivityListV2, using the
 * stored showType. Skynet$60$1 reports the plugin's reply to cb. An exception while looking up,
 * casting or calling the plugin goes to cb.onFailed with the exception's message.
 */
package com.dornero.android;

import android.content.Context;

import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.interfaces.ActivityInterface;

class Skynet$60
implements Runnable
{
    Skynet$60(int s, Skynet.SkynetCallBack skynetcallback)
    {
    	showType = s;
        cb = skynetcallback;
    }

    public final void run()
    {
        try
        {
            ActivityInterface activityPlugin = (ActivityInterface)PluginManager.getInstance((Context)null).getPlugin("activity");
            activityPlugin.getActivityListV2(showType, new Skynet$60$1(this));
        }
        catch(Exception e)
        {
            e.printStackTrace();
            if(cb != null)
                cb.onFailed(e.getMessage());
        }
    }
    final int showType;
    final Skynet.SkynetCallBack cb;
}
