/*
 * Implements a login plugin that gets a token through a full-screen web page dialog and keeps it
 * in the app's private preferences. login and getSnsToken store the activity, extra info and
 * result handler in fields. The helper tasks and listeners are each given this plugin, so they can
 * read those fields. getSnsToken answers at once when a stored token exists. Otherwise, like
 * login, it shows a loading bar and runs a PanelDataLoader on the shared executor, and the
 * resulting callback chain ends in showPanel, which opens an AuthDialog on the saved activity.
 * onInitialize must run first, because every preference access and the dialog's strings go through
 * userInterface.
 */
package com.dornero.android.user.sina;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dsstate.track.DsStateAPI;
import com.s1.lib.internal.ThreadManager;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.leisure.interfaces.LoginAbstract;
import com.s1.lib.plugin.leisure.interfaces.UserInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SinaPlugin extends LoginAbstract {

	/**
	 * Set in onInitialize and null until then, so the token methods and AuthDialog must not be
	 * used before initialization.
	 */
	UserInterface userInterface;
	private static final String SUCCESS_KEY = "success";

	protected static final String TAG = "UserPlugin_SINA";

	/**
	 * Handler of the most recent login or getSnsToken call; each new call replaces it, along with
	 * activity and extraInfo.
	 */
	PluginResultHandler loginHandler;
	
	Activity activity = null;
	Dialog panelDialog = null;
	String extraInfo = null;

	List<Dialog> dialogs = new ArrayList<Dialog>();

	/**
	 * Event number reported once in onInitialize; it is public and static, so all instances share
	 * it.
	 */
	public static int eventId = 1014;
	
	final TokenCallback authCallback = new AuthCallbackAdapter(this);
	
	public interface ValueCallback<T> {
	public abstract void onResult(T value);
	}
	/**
	 * 登录调用结果回调
	 * 
	 * @param <T>
	 *            the generic type
	 */
	public interface LoginCallback<T> {

		/**
		 * On result.
		 * 
		 * @param result
		 *            the result
		 * @param value
		 *            the value
		 */
		public abstract void onComplete(boolean result, String description,
				T value);
	}

	/**
	 * Reports a token request outcome as a success flag, an error text and the extra info passed
	 * back with it.
	 */
	public static interface TokenCallback {
		public abstract void onTokenResult(boolean result, String error,
				String extraInfo);
	}

	@Override
	protected void onInitialize(Context context) {
		// Looks up the plugin registered as "user" with a null context; the cast throws
		// ClassCastException if that plugin is not a UserInterface.
		userInterface = (UserInterface) PluginManager
				.getInstance((Context) null).getPlugin("user");
		
		DsStateAPI.onActionReportEvent(eventId);

	}

	@Override
	public void login(Activity activity, String extraInfo, PluginResultHandler handler) {

		this.activity = activity;
		this.extraInfo = extraInfo;
		loginHandler = handler;
		
		// 登录流程
		readyDataForShowPanel(this.activity, new LoginPanelCallback(this));

	}

	@Override
	public void getSnsToken(Activity activty, String extraInfo, PluginResultHandler handler) {

		this.activity = activty;
		this.extraInfo = extraInfo;
		loginHandler = handler;

		// Read from the "sns_token" preferences; null when no token was saved or clearSnsToken
		// removed it, and null selects the full web flow below.
		String snstoken = getSnsToken();

		if (snstoken != null) {// 已存在access_token

			// The result map carries the stored token under "access_token" and echoes the caller's
			// extraInfo, possibly null, under "extra_info".
			HashMap<String, Object> retMap = new HashMap<String, Object>();
			retMap.put("access_token", snstoken);
			retMap.put("extra_info", this.extraInfo);

			final PluginResult.Status status = PluginResult.Status.OK;

			PluginResult ret = new PluginResult(status, retMap);

			// Delivery goes through the inherited post with a ResultNotifier holding this plugin
			// and the OK result, not through a direct handler call.
			post(new ResultNotifier(this, ret));

		} else {// 无token 需要走完整的获取token流程

			readyDataForShowPanel(this.activity, new PanelReadyCallback(this));
		}
	}

	@Override
	public void clearSnsToken() {

		SharedPreferences sp = userInterface
				.getApplicationContext().getSharedPreferences(
						"sns_token", Context.MODE_PRIVATE);
		Editor editor = sp.edit();

		// Android treats a null value as removing the key, so a later getSnsToken returns its null
		// default; commit writes synchronously before returning.
		editor.putString("sina_token", null);
		editor.commit();

	}

	/**
	 * Writes the token under the same file and key that getSnsToken reads; package visibility lets
	 * other classes in this package call it.
	 */
	final void saveSnsToken(final String token) {
		SharedPreferences sp = userInterface
				.getApplicationContext().getSharedPreferences(
						"sns_token", Context.MODE_PRIVATE);
		Editor editor = sp.edit();

		editor.putString("sina_token", token);
		editor.commit();
	}

	private String getSnsToken() {

		SharedPreferences sp = userInterface
				.getApplicationContext().getSharedPreferences(
						"sns_token", Context.MODE_PRIVATE);

		return sp.getString("sina_token", null);

	}

	/**
	 * Restarts the login panel flow on the activity saved by the last entry call.
	 */
	private void switchMain() {

		readyDataForShowPanel(activity, new LoginPanelCallback(this));

	}

	/**
	 * With a null activity no loading task is posted at all.
	 */
	public void showLoadingBar(final Activity activity) {
		if (null != activity) {
			post(new ShowLoadingTask(this, activity));
		}
	}

	public void closeLoadingBar() {
		post(new CloseLoadingTask(this));
	}

	// Loads the panel url in the background, then hands it to the callback
	private void readyDataForShowPanel(final Activity activity,
			final LoginCallback<String> callBack) {
		showLoadingBar(activity);
		// The loader gets a null first argument and this plugin; DataReadyCallback pairs the
		// caller's callback with this plugin.
		PanelDataLoader loader = new PanelDataLoader(null, new DataReadyCallback(
				this, callBack), this);

		ThreadManager.getExecutor().execute(loader);
	}

	/**
	 * Builds the dialog on the activity field, so login or getSnsToken must have set it first;
	 * each call replaces panelDialog with a new dialog.
	 */
	final void showPanel(final String url) {

		panelDialog = new AuthDialog(activity, url, new PanelLoadListener(this));

		// 取消回调
		panelDialog.setOnCancelListener(new CancelListener(this));
		// 显示
		panelDialog.show();
	}

	/**
	 * Dismisses the last shown dialog if there is one; panelDialog keeps its reference afterward.
	 */
	protected void onGetAccountSuccess() {

		if (panelDialog != null) {
			panelDialog.dismiss();
		}
	}

	/**
	 * Shows the loading bar first, then runs TokenFetchTask on the shared executor with the given
	 * data and callback.
	 */
	private void getIDSToken(final String data, final TokenCallback callBack) {

		showLoadingBar(activity);
		ThreadManager.getExecutor().execute(
				new TokenFetchTask(this, data, callBack));

	}

	/**
	 * Full-screen dialog without a title, with a title bar above a scrolling area in which a
	 * progress line sits over a WebView loading the given url. The id constants let RelativeLayout
	 * rules place views below one another.
	 */
	final class AuthDialog extends Dialog {
		private static final int TITLE_BAR_ID = 10010;
		private static final int CONTENT_ID = 10100;
		private static final int PROGRESS_ID = 140;
		private static final int WEB_ID = 142;
		private RelativeLayout contentLayout = null;
		private RelativeLayout webContainer = null;
		TextView progressText = null;
		WebView webView = null;
		String pageUrl = "";
		String progressFormat = null;
		Context context = null;
		private RelativeLayout rootLayout = null;
		ValueCallback<String> resultCallback = null;

		public AuthDialog(Context context, String url,
				ValueCallback<String> callback) {

			super(context, android.R.style.Theme_NoTitleBar_Fullscreen);

			resultCallback = callback;

			this.context = context;

			// The order matters: initTitleBar adds webContainer into the layout made by
			// initRootLayout, initProgressText adds into webContainer, and initWebView is placed
			// below the progress text's id.
			initRootLayout();

			initTitleBar();

			initProgressText();

			initWebView();

			// Loading starts only after both web clients are attached, so they receive the first
			// page's events.
			webView.loadUrl(url);

		}

		private void initRootLayout() {

			rootLayout = new RelativeLayout(context);
			this.setContentView(rootLayout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));

			// 整体布局
			ScrollView contentLayout = new ScrollView(context);
			contentLayout.setBackgroundColor(Color.WHITE);
			RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			// Keeps the scrolling area under the title bar, which initTitleBar adds afterward with
			// TITLE_BAR_ID.
			contentParams.addRule(RelativeLayout.BELOW, TITLE_BAR_ID);

			rootLayout.addView(contentLayout, contentParams);

			// The local ScrollView shares the field's name; this.contentLayout is the inner
			// RelativeLayout wrapped by the scroll view, which initTitleBar later fills.
			this.contentLayout = new RelativeLayout(context);
			contentLayout.addView(this.contentLayout,
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));

		}

		private void initTitleBar() {

			// title bar
			TitleBarView titleBarView = new TitleBarView(context,
					userInterface);
			titleBarView.setTitle(userInterface
					.getString("chat_title_sina_login"));
			titleBarView.setBackButtonVisible(true);
			titleBarView.setCloseButtonVisible(false);
			// Back clicks go to a BackClickListener bound to this dialog, while the close button
			// stays hidden.
			titleBarView.setOnBackClickListener(new BackClickListener(this));// 设置点击事件监听器

			titleBarView.setId(TITLE_BAR_ID);

			this.rootLayout.addView(titleBarView);

			webContainer = new RelativeLayout(context);
			webContainer.setId(CONTENT_ID);

			LayoutParams progressLayout = new LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			progressLayout.addRule(RelativeLayout.BELOW, TITLE_BAR_ID);
			contentLayout.addView(webContainer, progressLayout);

		}

		private void initProgressText() {

			// 进度条
			progressText = new TextView(context);
			progressText.setId(PROGRESS_ID);
			progressText.setTextColor(Color.BLACK);
			progressText.setTextSize(17f);

			progressFormat = userInterface
					.getString("chat_sina_progress");

			// If the format string is null or its placeholders don't accept one string argument,
			// String.format throws and the plain "0%" is shown instead.
			try {
				progressText.setText(String.format(progressFormat, "0%"));
			} catch (Exception e) {
				e.printStackTrace();

				progressText.setText("0%");
			}

			LayoutParams progressParams = new LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			webContainer.addView(progressText, progressParams);

		}

		private void initWebView() {

			WebView.enablePlatformNotifications();

			webView = new WebView(context);
			webView.setId(WEB_ID);
			webView.setFocusable(true);
			webView.requestFocus(View.FOCUS_DOWN);
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(true);

			LayoutParams webParams = new LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			// Places the web view under the progress line inside webContainer.
			webParams.addRule(RelativeLayout.BELOW, PROGRESS_ID);

			this.webContainer.addView(webView, webParams);

			setChromeClient();

			setWebClient();
		}

		private void setChromeClient() {
			// Both the chrome client and the page client are constructed with this dialog.
			webView.setWebChromeClient(new WebChromeHandler(this));
		}

		private void setWebClient() {
			webView.setWebViewClient(new WebPageClient(this));
		}

		@Override
		protected final void onStop() {
			super.onStop();
		}
	}

}
