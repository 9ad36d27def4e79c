/*
 * Relays the reply to getAllPrivilege to the outer cb. result.c() goes to onSucceeded when
 * result.a() is OK, and the status's enum name goes to onFailed otherwise.
 */
package com.dornero.android;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

class Skynet$61$1
implements PluginResultHandler
{
    final Skynet$61 this$0;

    Skynet$61$1(Skynet$61 this$0) 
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
			this.this$0.cb.onFailed(result.a().name());
    }
}
