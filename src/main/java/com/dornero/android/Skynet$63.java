/*
 * Runnable that asks the "skynet" plugin for game configuration and passes the stored configType
 * and parameter map unchanged. Skynet$63$1 relays the reply to cb. The field holds the caller's
 * map object, so changes made to it before run executes reach the plugin.
 */
package com.dornero.android;

import android.content.Context;

import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.leisure.interfaces.InitializeInterface;

class Skynet$63
implements Runnable
{
    Skynet$63(int s, java.util.Map map,
            Skynet.SkynetCallBack skynetcallback)
    {
    	this.configType = s;
        oprationParams = map;
        cb = skynetcallback;
    }

    public final void run()
    {
            ((InitializeInterface)PluginManager.getInstance((Context)null).getPlugin("skynet")).getGameConfig(configType, oprationParams, new Skynet$63$1(this));
    }
    final int configType;
    final java.util.Map oprationParams;
    final Skynet.SkynetCallBack cb;
}
