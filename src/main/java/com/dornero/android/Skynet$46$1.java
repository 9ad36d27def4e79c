/*
 * Forwards a plugin result to the outer Runnable's cb. An OK payload goes to onSucceeded as text,
 * and other statuses normally go to onFailed with the status name.
 */
package com.dornero.android;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

import org.json.JSONException;
import org.json.JSONObject;

class Skynet$46$1
implements PluginResultHandler
{
    final Skynet$46 this$0;

    Skynet$46$1(Skynet$46 this$0) 
    {
      this.this$0 = this$0;
    }
    public void onHandlePluginResult(PluginResult result)
    {
      if (result.a() == PluginResult.Status.OK) {
        // String.valueOf turns a null payload into the text "null" instead of throwing.
        String jsonResult = String.valueOf(result.d());
        if (this.this$0.cb != null) {
          this.this$0.cb.onSucceeded(jsonResult);
        }
      }
      else {
        // A CANCEL result carrying a JSONObject whose statusCode is 10 is reported as
        // onFinished(10, "") and returns early. A missing or non-integer statusCode, or any other
        // code, falls through to the onFailed path.
        if ((result.a() == PluginResult.Status.CANCEL) && ((result.d() instanceof JSONObject))) {
          JSONObject jsonObj = (JSONObject)result.d();
          if (jsonObj != null) {
            try {
              int statusCode = jsonObj.getInt("statusCode");

              if ((statusCode == 10) && (this.this$0.cb != null)) {
                this.this$0.cb.onFinished(statusCode, "");

                return;
              }

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
          }
        }
        if (this.this$0.cb != null) 
      	  this.this$0.cb.onFailed(result.a().name());
      }
    }
}
