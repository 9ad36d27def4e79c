package com.dornero.android;

import com.s1.lib.plugin.f;
import com.s1.lib.plugin.g;

class Skynet$51$1
implements g
{
    final Skynet$51 this$0;

    Skynet$51$1(Skynet$51 this$0) 
    {
      this.this$0 = this$0;
    }
    public void onHandlePluginResult(f result)
    {
      // Both callbacks get the id held by the outer task, not anything taken from result.
      if (result.a() == f.a_2.OK) {
        if (this.this$0.cb != null) {
          this.this$0.cb.onSucceeded(this.this$0.id);
        }
      }
      else if (this.this$0.cb != null) {
        this.this$0.cb.onFailed(this.this$0.id);
      }
    }
}
