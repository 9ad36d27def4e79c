/*
 * Relays a plugin result to the outer Runnable's cb. When result.a() is OK, the payload is
 * converted with String.valueOf and passed to onSucceeded; otherwise the status name goes to
 * onFailed. A null cb skips both.
 */
package com.dornero.android;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

class Skynet$47$1
implements PluginResultHandler
{
    final Skynet$47 this$0;

    Skynet$47$1(Skynet$47 this$0) 
    {
      this.this$0 = this$0;
    }
    public void onHandlePluginResult(PluginResult result)
    {
      if (result.a() == PluginResult.Status.OK) {
        String jsonResult = String.valueOf(result.d());
        if (this.this$0.cb != null) {
          this.this$0.cb.onSucceeded(jsonResult);
        }
      }
      else if (this.this$0.cb != null) {
        this.this$0.cb.onFailed(result.a().name());
      }
    }
}
