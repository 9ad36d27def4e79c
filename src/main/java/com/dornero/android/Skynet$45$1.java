package com.dornero.android;

import com.s1.d.a.k;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

class Skynet$45$1
implements PluginResultHandler
{
    final Skynet$45 this$0;

    Skynet$45$1(Skynet$45 this$0) 
    {
      this.this$0 = this$0;
    }
    public void onHandlePluginResult(PluginResult result)
    {
      if (result.a() == PluginResult.Status.OK) {
        String jsonResult = (String)result.d();
        try {
          VipUserInfo vipInfo = (VipUserInfo)new k().a(jsonResult, VipUserInfo.class);
          // Only the lowest bit of status grants the privilege, so status 3 gives true and status 2
          // gives false. A payload that is missing or does not parse reports failure.
          boolean hasPrivilege = (vipInfo.status & 1) != 0;
          if (this.this$0.cb != null) {
            this.this$0.cb.onSucceeded(hasPrivilege, vipInfo);
          }
        } catch (Exception e) {
          e.printStackTrace();
          if (this.this$0.cb != null) {
            this.this$0.cb.onFailed();
          }
        }
      }
      else if (this.this$0.cb != null) {
        this.this$0.cb.onFailed();
      }
    }
}
