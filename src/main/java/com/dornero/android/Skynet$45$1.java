package com.dornero.android;

import com.s1.d.a.k;
import com.s1.lib.plugin.f;
import com.s1.lib.plugin.g;

class Skynet$45$1
implements g
{
    final Skynet$45 this$0;

    Skynet$45$1(Skynet$45 this$0) 
    {
      this.this$0 = this$0;
    }
    public void onHandlePluginResult(f result)
    {
      if (result.a() == f.a_2.OK) {
        String jsonResult = (String)result.d();
        VipUserInfo vipInfo = (VipUserInfo)new k().a(jsonResult, VipUserInfo.class);
        // Only the lowest bit of status grants the privilege, so status 3 gives true and status 2
        // gives false.
        boolean hasPrivilege = (vipInfo.status & 1) != 0;
        if (this.this$0.cb != null) {
          this.this$0.cb.onSucceeded(hasPrivilege, vipInfo);
        }
      }
      else if (this.this$0.cb != null) {
        this.this$0.cb.onFailed();
      }
    }
}
