package com.dornero.android;

import com.s1.lib.plugin.f;
import com.s1.lib.plugin.g;

class Skynet$47$1
implements g
{
    final Skynet$47 this$0;

    Skynet$47$1(Skynet$47 this$0) 
    {
      this.this$0 = this$0;
    }
    public void onHandlePluginResult(f result)
    {
      if (result.a() == f.a_2.OK) {
        // String.valueOf turns a null payload into the text "null" rather than throwing.
        String jsonResult = String.valueOf(result.d());
        if (this.this$0.cb != null) {
          this.this$0.cb.onSucceeded(jsonResult);
        }
      }
      else if (this.this$0.cb != null) {
        this.this$0.cb.onFailed(result.a().name());
      }
    }
}
