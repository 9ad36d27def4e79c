package com.dornero.android;

import com.s1.lib.plugin.f;
import com.s1.lib.plugin.g;

class Skynet$56$1
implements g
{
    final Skynet$56 this$0;

    Skynet$56$1(Skynet$56 this$0) 
    {
      this.this$0 = this$0;
    }
    public void onHandlePluginResult(f result)
    {
      // Purchase success carries no data; failure passes the name of result.a(), for example
      // CANCEL.
      if (result.a() == f.a_2.OK) {
        if (this.this$0.cb != null)
          this.this$0.cb.onPurchaseSucceeded();
      }
      else if (this.this$0.cb != null)
        this.this$0.cb.onPurchaseFailed(result.a().name());
    }
}
