/*
 * Reports a plugin call to the outer cb using only the outer Runnable's id: onSucceeded(id) when
 * result.a() is OK, and onFailed(id) otherwise. The result's payload is never read.
 */
package com.dornero.android;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

class Skynet$51$1
implements PluginResultHandler
{
    final Skynet$51 this$0;

    Skynet$51$1(Skynet$51 this$0) 
    {
      this.this$0 = this$0;
    }
    public void onHandlePluginResult(PluginResult result)
    {
      if (result.a() == PluginResult.Status.OK) {
        if (this.this$0.cb != null) {
          this.this$0.cb.onSucceeded(this.this$0.id);
        }
      }
      else if (this.this$0.cb != null) {
        this.this$0.cb.onFailed(this.this$0.id);
      }
    }
}
