/*
 * Hands a plugin result to the outer cb. An OK status sends result.c() to onSucceeded, and every
 * other status sends the status's enum name to onFailed. Nothing happens when cb is null.
 */
package com.dornero.android;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

class Skynet$54$1
implements PluginResultHandler
{
    final Skynet$54 this$0;

    Skynet$54$1(Skynet$54 this$0) 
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
