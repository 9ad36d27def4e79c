/*
 * Runnable that asks the "weixin" plugin for a share count, with Skynet$65$1 passing the reply to
 * cb. Exceptions from the lookup or the call propagate out of run.
 */
package com.dornero.android;

import android.content.Context;

import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.leisure.interfaces.e;

class Skynet$65
implements Runnable
{
    Skynet$65(Skynet.SkynetCallBack skynetcallback)
    {
    	cb = skynetcallback;
    }

    public final void run()
    {
            ((e)PluginManager.getInstance((Context)null).getPlugin("weixin")).getWeixinShareCount(new Skynet$65$1(this));
    }
    final Skynet.SkynetCallBack cb;
}
