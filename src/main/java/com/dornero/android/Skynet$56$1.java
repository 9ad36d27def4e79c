/*
 * Maps a plugin result onto the outer cb's purchase callbacks. OK calls onPurchaseSucceeded with
 * no arguments, and any other status calls onPurchaseFailed with the status name. A null cb drops
 * the reply.
 */
package com.dornero.android;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

class Skynet$56$1
implements PluginResultHandler
{
    final Skynet$56 this$0;

    Skynet$56$1(Skynet$56 this$0) 
    {
      this.this$0 = this$0;
    }
    public void onHandlePluginResult(PluginResult result)
    {
      if (result.a() == PluginResult.Status.OK) {
        if (this.this$0.cb != null)
          this.this$0.cb.onPurchaseSucceeded();
      }
      else if (this.this$0.cb != null)
        this.this$0.cb.onPurchaseFailed(result.a().name());
    }
}
