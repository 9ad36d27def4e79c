/*
 * Runnable for the pause step. It calls DsStateAPI.onPause, then aw.a().a(activity), and then the
 * "game" plugin's onPause for the same activity, in that order.
 */
package com.dornero.android;

import android.app.Activity;
import android.content.Context;

import com.dsstate.track.DsStateAPI;
import com.s1.lib.internal.aw;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.leisure.interfaces.GameInterface;

class Skynet$67
implements Runnable
{
    Skynet$67(Activity activity)
    {
    	this.activity = activity;
    }

    public final void run()
    {
        DsStateAPI.onPause();
        aw.a().a(activity);
        GameInterface gameInterface;
        // An exception from getting or calling the game plugin is dropped without a report, and
        // the two earlier calls keep their effect.
        try
        {
            gameInterface = (GameInterface)PluginManager.getInstance((Context)null).getPlugin("game");
            gameInterface.onPause(activity);
        }
        catch(Exception e)
        {
        	
            return;
        }
    }
    final Activity activity;
}
