/*
 * Runnable that holds a PluginResult and, when run, calls onExitConfirmed on the outer cb if
 * result.a() is OK, or onExitCanceled for any other status. cb is called without a null check, so
 * it must be set before run.
 */
package com.dornero.android;

import com.s1.lib.plugin.PluginResult;

class Skynet$8$1$1
implements Runnable
{
	  final Skynet$8$1 this$1;
	  final PluginResult result;

	  Skynet$8$1$1(Skynet$8$1 this$1, PluginResult result)
	  {
	    this.this$1 = this$1;
	    this.result = result;
	  }

	  public void run()
	  {
		  if (result.a() == PluginResult.Status.OK)
	        this.this$1.this$0.cb.onExitConfirmed();
	      else
	        this.this$1.this$0.cb.onExitCanceled();
	    }
	}
