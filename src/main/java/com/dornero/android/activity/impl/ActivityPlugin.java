/*
 * Singleton plugin that loads activity resources, holds the current activity, and serves
 * registration, ranking, score reporting, activity lists and reward checks. onInitialize must run
 * before any string or drawable lookup, because it creates the resource manager that those lookups
 * and the logged tips use. getActivityInfo fills currentActivity from the response cache or else
 * requests it from the server, and it is re-run on every login. The other methods use
 * currentActivity, through isExistActivity and isRegisted, to decide whether to show dialogs, send
 * requests or answer at once. Network replies go to separate callback classes that are handed this
 * plugin.
 */
package com.dornero.android.activity.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.s1.json.core.JsonConverter;
import com.s1.lib.internal.ApiClient;
import com.s1.lib.internal.AppConfig;
import com.s1.lib.internal.ResourceManager;
import com.s1.lib.internal.ResponseCache;
import com.s1.lib.internal.SettingsManager;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.ActivityAbstract;
import com.s1.lib.plugin.leisure.interfaces.OnLoginListener;
import com.s1.lib.plugin.leisure.interfaces.UserInterface;
import com.s1.lib.util.DeviceUtils;
import com.s1.lib.util.LogUtil;
import com.dornero.android.activity.bean.SkynetActivity;
import com.dornero.android.activity.dialog.ActivityRegistDialog;

import java.util.HashMap;

/**
 * Description:
 * <p>
 * activity资源与配置等相关
 * </p>
 */
public class ActivityPlugin extends ActivityAbstract implements
		OnLoginListener {

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile ActivityPlugin instance;
	/**
	 *VERSION_1 活动版本号
	 */
	public static final int VERSION_1 = 1;
	public static final int VERSION_2 = 2;
	/**
	 * Zero-length array used only as the monitor guarding creation of the instance.
	 */
	private static final byte[] lock = new byte[0];
	String tag = "ActivityPlugin";
	protected float scale;
	/**
	 * Bound to the main looper, so runnables posted to it run on the UI thread.
	 */
	protected final Handler mainHandler = new Handler(Looper.getMainLooper());
	ResourceManager resourceManager = null;
	SettingsManager settings = null;
	/**
	 * Shared state behind every check below; null until assigned, for example from the cached
	 * v2/sdk_activity response.
	 */
	SkynetActivity currentActivity;

	private ActivityPlugin() {
	}

	public static ActivityPlugin getInstance() {
		// The outer check skips locking once the instance exists; the inner check stops two
		// threads that both saw null from each creating an instance.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new ActivityPlugin();
				}
			}
		}
		return instance;
	}

	@Override
	protected void onInitialize(Context appContext) {
		resourceManager = new ResourceManager(appContext);
		resourceManager.addResources("skynet/activity", new String[]{"drawable"});
		resourceManager.addValueFiles("skynet/activity", "string", new String[]{"values.xml"});
		resourceManager.load();
		settings = SettingsManager.getInstance(appContext);
		scale = DeviceUtils.getDensity(appContext);
	}

	public String getString(String key) {
		return resourceManager.getString(key);
	}

	public Drawable getDrawable(String key) {
		return resourceManager.getDrawable(key);
	}

	public ResourceManager getResourceManager() {
		return resourceManager;
	}


	@Override
	public boolean isExistActivity() {
		// An activity counts as present only with a non-empty activity_id; otherwise a tip from
		// the loaded strings is logged, so onInitialize must have run first.
		if (currentActivity == null
				|| TextUtils.isEmpty(currentActivity.activity_id)) {
			Log.e(tag, getString("dgc_tips_not_activity"));
			return false;
		}
		return true;
	}

	private boolean isRegisted() {
		// Registered means both name and phone_number are non-empty.
		if (currentActivity != null
				&& !TextUtils.isEmpty(currentActivity.name)
				&& !TextUtils.isEmpty(currentActivity.phone_number)) {
			return true;
		}
		return false;
	}

	private boolean isExistUrl() {
		if (currentActivity != null
				&& !TextUtils.isEmpty(currentActivity.leaderboard_url)) {
			return true;
		}
		return false;
	}

	@Override
	public void showRegistInfoView(final Activity activity,
			final PluginResultHandler handler) {
		// Both early exits report a plain OK with no data: one when there is no activity, the
		// other when the user is already registered and update_info is 2.
		if (!isExistActivity()) {//是否有活动
			LogUtil.d(tag, "没有活动");
			if (handler != null) {
				handler.onHandlePluginResult(new PluginResult(PluginResult.Status.OK));
			}
			return;
		} else if (isRegisted()&& currentActivity.update_info == 2) {
			LogUtil.d(tag, "活动资料不允许更新");
			if (handler != null) {
				handler.onHandlePluginResult(new PluginResult(PluginResult.Status.OK));
			}
			return;
		}
		// The dialog needs the helper's callback and the helper needs the dialog, so the helper is
		// built first and given the dialog afterwards.
		final RegistDialogHelper helper = new RegistDialogHelper(handler);
		ActivityRegistDialog mDialog = new ActivityRegistDialog(activity, resourceManager, helper.callback);
		helper.setDialog(mDialog);
		mDialog.setOnCancelListener(new RegistCancelListener(this, handler));
		// If show() throws, the exception is discarded and no result reaches handler.
		try {
			mDialog.show();
		} catch (Exception e) {
			// 显示失败时忽略
		}

	}

	@Override
	public void showRankView(final Activity activity,
			final PluginResultHandler handler) {
		// Unlike showRegistInfoView, these early returns never call handler.
		if (!isExistActivity()) {
			LogUtil.d(tag, "没有活动");
			return;
		} else if (!isExistUrl()) {
			LogUtil.d(tag, "没有排行榜");
			return;
		}
		// RankViewTask receives this plugin, the activity and the handler to build the rank view.
		post(new RankViewTask(this, activity, handler));
	}

	@Override
	public void getActivityInfo(final PluginResultHandler  handler) {
		ResponseCache cache = ResponseCache.getInstance();
		// A non-empty cached reply is used instead of a network request.
		String cacheJson = cache.get("v2/sdk_activity");
		// 缓存
		if (!TextUtils.isEmpty(cacheJson)) {
			Log.d(tag, "sdk_activity:" + cacheJson);
			// If parsing the cached JSON throws, the trace is printed and control falls through to
			// the network request, leaving currentActivity unchanged.
			try {
				currentActivity = new JsonConverter().fromJson(
						cacheJson, SkynetActivity.class);
				if (handler != null) {
					handler.onHandlePluginResult(new PluginResult(
							PluginResult.Status.OK, cacheJson));
				}
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		ActivityInfoCallback callback = new ActivityInfoCallback(this, handler);
		// The channel id travels as a query parameter; the reply is parsed as SkynetActivity and
		// given to ActivityInfoCallback together with this plugin.
		ApiClient.request("GET", "v2/sdk_activity?channel_id="+AppConfig.getInstance().getChannelId(), null, 257,
				SkynetActivity.class, callback);
	}
	public SkynetActivity getCurrentActivity() {
		return currentActivity;
	}
	@Override
	public String getActivityInfo() {
		// With no current activity, or an empty serialization, a default SkynetActivity is
		// serialized instead, so callers get an empty-activity JSON string rather than null.
		JsonConverter gson = new JsonConverter();
		String result = gson.toJson(currentActivity);
		if (TextUtils.isEmpty(result) || !isExistActivity()) {
			result = gson.toJson(new SkynetActivity());
			return result;
		} else {
			return result;
		}

	}

	@Override
	public void onUserLoggedIn(UserInterface user) {
		// Passing null refreshes activity info on every login without notifying any handler.
		getActivityInfo(null);
	}

	@Override
	public void register(String name,
			String phone_number, final PluginResultHandler handler) {
		// Same gate as showRegistInfoView: no activity, or registered with update_info 2, skips
		// the request, and the handler is answered through a posted RegisterCallbackTask rather
		// than synchronously.
		if (!isExistActivity()
				|| (currentActivity.update_info == 2 && isRegisted())) {
			if (handler != null) {
				post(new RegisterCallbackTask(this, handler));
			}
			return;
		}
		RegisterRequest.send(name, phone_number,
				new RegisterResultCallback(this, name, phone_number, handler));

	}

	// 上传分数
	@Override
	public void reportActivityScore(float score, String identifier,
			boolean silent) {
	    // Score reports are dropped with a warning unless the user plugin is authorized, an
	    // activity exists and the user is registered, checked in that order.
	    UserInterface user = (UserInterface) PluginManager
	            .getInstance((Context) null).getPlugin("user");
	    if (!user.isAuthorized()) {
	        Log.w(tag, "not logged in, ignore reportScore()");
	        return;
	    }
	    if (!isExistActivity()) {
	        Log.w(tag, "isExistActivity=false!,ignore reportScore()");
	        return;
	    }
	    if (!isRegisted()) {
	        Log.w(tag, "isRegisted=false!,ignore reportScore()");
	    	return;
	    }

	    HashMap<String, Object> params = new HashMap<String, Object>();
	    params.put("identifier", identifier);
	    params.put("score", score);
	    params.put("activity_id", currentActivity.activity_id);
	    params.put("channel_id", AppConfig.getInstance().getChannelId());
	    ScoreReportCallback callback = new ScoreReportCallback(this, silent);
	    ApiClient.request("POST", "v2/highscores/create", params, 4353, null,
	    		callback);
	}
	/**
	 * 获取活动列表
	 */
	@Override
	public void getActivityList(int showType, PluginResultHandler handler) {
		getActivityListData(showType, handler, VERSION_1);
	}

	@Override
	public void getActivityListV2(int showType, PluginResultHandler handler) {
		getActivityListData(showType, handler, VERSION_2);
	}

	private void getActivityListData(int showType, PluginResultHandler handler, int version) {
		// This string is only a cache key mixing show type and version: showType 3 with VERSION_2
		// gives "activity_v2/list?show_type=3_v:2", so V1 and V2 lists are cached apart; the
		// request itself uses the bare path plus a parameter map.
		String params = "activity_v2/list?show_type="
				+ showType+"_v:"+version;
		ResponseCache cache = ResponseCache.getInstance();
		String cacheJson = cache.get(params);

		// A cache hit answers synchronously on the calling thread; a miss answers later through
		// ActivityListCallback, which is given the cache key.
		if (!TextUtils.isEmpty(cacheJson)) {
			Log.d(tag, "sdk_activity:" + cacheJson);
			if (handler != null) {
				handler.onHandlePluginResult(new PluginResult(PluginResult.Status.OK,
						cacheJson));
			}
		} else {
			ActivityListCallback callback = new ActivityListCallback(
					this, params, handler, showType);
			// The two branches differ only in the extra v=2 parameter sent for VERSION_2.
			if (version == VERSION_1) {
				HashMap<String, Object> postParams = new HashMap<String, Object>();
				postParams.put("channel_id", AppConfig.getInstance().getChannelId());
				postParams.put("show_type", showType + "");
				postParams.put("consumerkey", AppConfig.getInstance().getConsumerKey());
				ApiClient.request("GET",
						"activity_v2/list",
						postParams, 257, null,
						callback);
			} else {
				HashMap<String, Object> postParams = new HashMap<String, Object>();
				postParams.put("channel_id", AppConfig.getInstance().getChannelId());
				postParams.put("show_type", showType + "");
				postParams.put("consumerkey", AppConfig.getInstance().getConsumerKey());
				postParams.put("v", "2");
				ApiClient.request("GET",
						"activity_v2/list",
						postParams, 257, null,
						callback);
			}

		}
	}

	@Override
	public void getActivityRewards(String activityId, final PluginResultHandler handler) {
		// No cache is consulted here; every call posts a fresh reward check.
		RewardCallback callback = new RewardCallback(this, handler);
		HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("channel_id", AppConfig.getInstance().getChannelId());
        map.put("consumerkey", AppConfig.getInstance().getConsumerKey());
        // The activity id is sent as act_id, and the reply goes to RewardCallback with this
        // plugin.
        map.put("act_id", activityId);
        ApiClient.request("POST", "activity_v2/check_reward_get", map, 257, null,
                callback);

	}
}
