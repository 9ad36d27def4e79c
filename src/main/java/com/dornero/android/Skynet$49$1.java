package com.dornero.android;

import com.s1.lib.plugin.f;
import com.s1.lib.plugin.g;

class Skynet$49$1
implements g
{
    final Skynet$49 this$0;

    Skynet$49$1(Skynet$49 this$0) 
    {
      this.this$0 = this$0;
    }
    public void onHandlePluginResult(f result)
    {
      if (result.a() == f.a_2.OK) {
        // The cast needs a String payload; a null payload passes through as null, unlike
        // String.valueOf.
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
