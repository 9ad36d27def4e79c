/*
 * Passes the reply to getActivityListV2 on to the outer cb. result.c() goes to onSucceeded when
 * result.a() is OK and to onFailed for any other status, with no null-cb call.
 */
package com.dornero.android;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

class Skynet$60$1
implements PluginResultHandler
{
    final Skynet$60 this$0;

    Skynet$60$1(Skynet$60 this$0) 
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
		} else if (this.this$0.cb != null)
			this.this$0.cb.onFailed(result.c());
    }
}
