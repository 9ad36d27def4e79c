/*
 * Handles the plugin's reply to a leaderboard request and passes it to the outer Runnable's
 * leaderboardListener, if one is set. When result.a() is OK, the "list" and "my_info" entries are
 * converted into a List and a SkynetFriendRank and handed together to onLeaderboardListGotSuccess.
 * A CANCEL status goes to onLeaderboardListGotCancel. Any other status, or an exception while
 * converting, goes to onLeaderboardListGotFail with result.c().
 */
package com.dornero.android;

import com.s1.d.a.k;
import com.s1.d.a.t;
import com.s1.d.a.z;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

import java.lang.reflect.Type;
import java.util.List;

class Skynet$43$1
implements PluginResultHandler
{
    final Skynet$43 this$0;

    Skynet$43$1(Skynet$43 this$0) 
    {
      this.this$0 = this$0;
    }
    public void onHandlePluginResult(PluginResult result)
    {
      if (result.a() == PluginResult.Status.OK)
      {
        z resultData = (z)result.d();
        List rankList = null;
        SkynetFriendRank myRank = null;


        k kson = new k();
        try
        {
          // Either entry may be missing, and the success callback then receives null for it, so an
          // OK reply with neither entry still reports success with two nulls.
          if ((resultData != null) && (resultData.a("list"))) {
            Type type = new Skynet$43$1$1(this).getType();

            rankList = (List)kson.a(((t)resultData.b("list")).toString(), type);
          }

          if ((resultData != null) && (resultData.a("my_info"))) {
            myRank = (SkynetFriendRank)kson.a(((z)resultData.b("my_info")).toString(), SkynetFriendRank.class);
          }
          // The listener call sits inside the try, so an exception thrown by
          // onLeaderboardListGotSuccess itself is caught below and followed by a fail callback.
          if (this.this$0.leaderboardListener != null)
            this.this$0.leaderboardListener.onLeaderboardListGotSuccess(rankList, myRank);
        } catch (Exception e) {
          e.printStackTrace();
          if (this.this$0.leaderboardListener != null) {
            this.this$0.leaderboardListener.onLeaderboardListGotFail(result.c());
          }
        }
      }
      else if (result.a() == PluginResult.Status.CANCEL) {
        if (this.this$0.leaderboardListener != null) {
          this.this$0.leaderboardListener.onLeaderboardListGotCancel();
        }
      }
      else if (this.this$0.leaderboardListener != null)
        this.this$0.leaderboardListener.onLeaderboardListGotFail(result.c());
    }
}
