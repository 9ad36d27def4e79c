package com.dornero.android;

import com.s1.lib.plugin.f;
import com.s1.lib.plugin.g;

class Skynet$59$1
implements g
{
    final Skynet$59 this$0;

    Skynet$59$1(Skynet$59 this$0) 
    {
      this.this$0 = this$0;
    }
    public void onHandlePluginResult(f result)
    {
		// result.c() reaches the callback on both paths, and a null cb drops the result.
		if (result.a() == f.a_2.OK) {
			String verifyResultStr = result.c();
			if (this.this$0.cb != null) {
				this.this$0.cb.onSucceeded(verifyResultStr);
			}
		} else if (this.this$0.cb != null)
			this.this$0.cb.onFailed(result.c());
    }
}
