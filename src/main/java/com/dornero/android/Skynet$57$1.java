/*
 * Forwards result.c() to the outer cb in both branches: onSucceeded when result.a() is OK, and
 * onFailed for every other status. The failure therefore carries the same field as success, not
 * the status name.
 */
package com.dornero.android;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

class Skynet$57$1
implements PluginResultHandler
{
    final Skynet$57 this$0;

    Skynet$57$1(Skynet$57 this$0) 
    {
      this.this$0 = this$0;
    }
    public void onHandlePluginResult(PluginResult result)
    {
      if (result.a() == PluginResult.Status.OK) {
        String verifyResultStr = result.c();
        if (this.this$0.cb != null) {
          this.this$0.cb.onSucceeded(verifyResultStr);
        }
      }
      else if (this.this$0.cb != null) {
        this.this$0.cb.onFailed(result.c());
      }
    }
}
