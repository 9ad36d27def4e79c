/*
 * Sends result.c() to the outer cb: it goes to onSucceeded when result.a() is OK and to onFailed
 * otherwise. A null cb makes the reply a no-op.
 */
package com.dornero.android;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

class Skynet$58$1
implements PluginResultHandler
{
    final Skynet$58 this$0;

    Skynet$58$1(Skynet$58 this$0) 
    {
      this.this$0 = this$0;
    }
    public void onHandlePluginResult(PluginResult result)
    {
		if (result.a() == PluginResult.Status.OK) {
			if (this.this$0.cb != null) {
				this.this$0.cb.onSucceeded(result.c());
			}
		} else if (this.this$0.cb != null)
			this.this$0.cb.onFailed(result.c());
    }
}
