/*
 * Runnable that asks the "vip" plugin for all privileges, with Skynet$61$1 relaying the reply to
 * cb. An exception from the lookup or the call propagates out of run.
 */
package com.dornero.android;

import android.content.Context;

import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.leisure.interfaces.d;

class Skynet$61
implements Runnable
{
    Skynet$61(Skynet.SkynetCallBack skynetcallback)
    {
        cb = skynetcallback;
    }

    public final void run()
    {
            ((d)PluginManager.getInstance((Context)null).getPlugin("vip")).getAllPrivilege(new Skynet$61$1(this));
    }
    final Skynet.SkynetCallBack cb;
}
