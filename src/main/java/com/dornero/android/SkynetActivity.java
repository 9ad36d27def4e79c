/*
 * Exposes static entry points that pass activity-panel display, activity-list queries and
 * game-data reports to the plugin registered as "new_activity". Each method first calls
 * Skynet.checkInit(). It then wraps the plugin lookup and call in a Runnable posted to
 * Skynet.sApiHandler, so the plugin work runs on that handler's thread rather than the caller's.
 * Results come back through the caller's callback, and every callback use is guarded against a
 * null callback; game-data reports discard their result.
 */
package com.dornero.android;

import android.app.Activity;
import android.content.Context;

import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.ActivityInterface;

import java.util.Map;

public class SkynetActivity {
   
    /**
     * 显示活动面板
     */
    public static void showActivityView(final Activity activity,final int activityId,final int wishTicketNumber, final ActivityResultCallback cb) {
    	// This runs on the caller's thread before anything is posted, so it happens before the
    	// deferred plugin call.
    	Skynet.checkInit();
        Runnable r = new Runnable() {

            @Override
            public void run() {
                // The plugin is looked up again inside run() on every call rather than cached, and
                // the cast requires the "new_activity" plugin to implement ActivityInterface.
                ActivityInterface plugin = (ActivityInterface) PluginManager.getInstance((Context) null).getPlugin("new_activity");
                plugin.showActivityView(activity, activityId,wishTicketNumber, new ActivityInterface.ActivityCallback() {

                    @Override
                    public void onPay(String json) {
                        // A null cb is allowed: each panel event is then dropped silently.
                        if (cb != null) {
                            cb.onPay(json);
                        }
                    }

                    @Override
                    public void onFail(String json) {
                        if (cb != null) {
                            cb.onFail(json);
                        }
                    }

                    @Override
                    public void onAwards(String json) {
                        if (cb != null) {
                            cb.onAwards(json);
                        }
                    }

                    @Override
                    public void onExit() {
                        if (cb != null) {
                            cb.onExit();
                        }
                    }
                });
            }
        };
        // Returns at once; the panel opens only when the handler's thread processes the runnable.
        Skynet.sApiHandler.post(r);

    }

    /**
     *获取活动列表
     */
    public static void getActivityList(final Map<String, String> extras, final Skynet.SkynetCallBack cb) {
    	Skynet.checkInit();
        Runnable r = new Runnable() {

            @Override
            public void run() {
                ActivityInterface plugin = (ActivityInterface) PluginManager.getInstance((Context) null).getPlugin("new_activity");
                 plugin.getActivityList(extras, new PluginResultHandler() {

					@Override
					public void onHandlePluginResult(PluginResult result) {
                         // Any status other than OK counts as failure, and the raw result data is
                         // passed unchanged to onFailed.
                         if (result.getStatus() == PluginResult.Status.OK) {
                             if (cb != null) {
                                 cb.onSucceeded(result.getData());
                             }
                         } else {
                             if (cb != null) {
                                 cb.onFailed(result.getData());
                             }
                         }
						
					}
                });
            }
        };
        Skynet.sApiHandler.post(r);

    }

    /**
     * 活动结果回调
     */
    public interface ActivityResultCallback {
        public void onPay(String json);

        public void onFail(String json);

        public void onAwards(String json);

        public void onExit();
    }
    
    /**
     * 发送游戏数据 
     */
    public static void reportGameData(final String reportType, final Map<String, String> data) {
    	Skynet.checkInit();
        Runnable r = new Runnable() {

            @Override
            public void run() {
                ActivityInterface plugin = (ActivityInterface) PluginManager.getInstance((Context) null).getPlugin("new_activity");
                // The handler below ignores the result, so the caller never learns whether the
                // report succeeded.
                plugin.reportGameData(reportType, data, new PluginResultHandler() {
					
					@Override
					public void onHandlePluginResult(PluginResult result) {
						// 结果不处理
					}
				});
            	
            }
           
        };
        Skynet.sApiHandler.post(r);

    }
    
}
