package com.dornero.android;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

/**
 * Reports the phone-binding view's outcome to the outer cb. OK calls onSucceeded with no
 * arguments, and any other status calls onFailed with result.c(). When cb is null, the status is
 * never examined.
 */
class Skynet$62$1
implements PluginResultHandler
{
    final Skynet$62 this$0;

    Skynet$62$1(Skynet$62 this$0) 
    {
      this.this$0 = this$0;
    }
    public void onHandlePluginResult(PluginResult result)
    {
		if (this.this$0.cb != null) {
			if (result.a() == PluginResult.Status.OK)
				this.this$0.cb.onSucceeded();
			else
				this.this$0.cb.onFailed(result.c());
		}
    }
}
