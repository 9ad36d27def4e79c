/*
 * Relays a plugin result to the outer cb. On OK the payload is cast to String and passed to
 * onSucceeded, so a non-String payload throws ClassCastException. Other statuses pass their name
 * to onFailed.
 */
package com.dornero.android;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

class Skynet$49$1
implements PluginResultHandler
{
    final Skynet$49 this$0;

    Skynet$49$1(Skynet$49 this$0) 
    {
      this.this$0 = this$0;
    }
    public void onHandlePluginResult(PluginResult result)
    {
      if (result.a() == PluginResult.Status.OK) {
        String jsonResult = (String)result.d();
        if (this.this$0.cb != null) {
          this.this$0.cb.onSucceeded(jsonResult);
        }
      }
      else if (this.this$0.cb != null) {
        this.this$0.cb.onFailed(result.a().name());
      }
    }
}
