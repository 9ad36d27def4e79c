/*
 * Relays a plugin result to the outer cb. On OK the payload is cast to String for onSucceeded, so
 * it must be a String or null. Any other status passes its enum name to onFailed.
 */
package com.dornero.android;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

class Skynet$50$1
implements PluginResultHandler
{
    final Skynet$50 this$0;

    Skynet$50$1(Skynet$50 this$0) 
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
