/*
 * Runnable for the resume step. It calls DsStateAPI.onResume, then aw.a().a(activity), and then
 * the "game" plugin's onResume for the same activity, in that order.
 */
package com.dornero.android;

import android.app.Activity;
import android.content.Context;

import com.dsstate.track.DsStateAPI;
import com.s1.lib.internal.aw;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.leisure.interfaces.GameInterface;

class Skynet$66
implements Runnable
{
    Skynet$66(Activity activity)
    {
    	this.activity = activity;
    }

    public final void run()
    {
        DsStateAPI.onResume();
        aw.a().a(activity);
        GameInterface gameInterface;
        // A failure to obtain or call the game plugin is ignored without any report, and the two
        // earlier calls have already taken effect.
        try
        {
            gameInterface = (GameInterface)PluginManager.getInstance((Context)null).getPlugin("game");
            gameInterface.onResume(activity);
        }
        catch(Exception e)
        {

            return;
        }
    }
    final Activity activity;
}
