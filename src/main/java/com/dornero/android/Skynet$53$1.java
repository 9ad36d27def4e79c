/*
 * Passes a plugin result to the outer Runnable's cb. When result.a() is OK, result.c() goes to
 * onSucceeded; any other status reaches onFailed by its enum name. A null cb makes the reply a
 * no-op.
 */
package com.dornero.android;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

class Skynet$53$1
implements PluginResultHandler
{
    final Skynet$53 this$0;

    Skynet$53$1(Skynet$53 this$0) 
    {
      this.this$0 = this$0;
    }
    public void onHandlePluginResult(PluginResult result)
    {
      if (result.a() == PluginResult.Status.OK) {
        if (this.this$0.cb != null) {
          this.this$0.cb.onSucceeded(result.c());
        }
      }
      else if (this.this$0.cb != null) {
        this.this$0.cb.onFailed(result.a().name());
      }
    }
}
