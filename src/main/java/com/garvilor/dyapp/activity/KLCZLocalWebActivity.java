/*
 * Shows an HTML file from the app's assets in a WebView with JavaScript enabled, taking the file
 * name and an optional title from the WEB_NAME and WEB_TITLE extras. shouldOverrideUrlLoading
 * catches every navigation the page starts. Only one fixed URL acts: it opens the login screen,
 * closes this screen and marks the welcome page as watched. The title bar with a back button
 * appears only when a title was passed; otherwise it is hidden and the page's own title is written
 * into it.
 */
package com.garvilor.dyapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * 用于加载本地web页面的Activity
 */
@SuppressLint("JavascriptInterface")
public class KLCZLocalWebActivity extends KLCZBaseActivity implements KLCZTitleBarView.OnOptionClickListener {
	/** 参数：页面标题 **/
	public static final String WEB_TITLE = "web_title";
	/** 参数：文件名称 **/
	public static final String WEB_NAME = "web_name";

	/** TAG **/
	private static String TAG = "[本地网页]";
	/** 获得页面标题 **/
	private String mTitle;
	/** 页面是否在运行 */
	public static boolean isActive = false;
	/** webview组件 **/
	private WebView mWebView;
	/** 标题栏组件 **/
	private KLCZTitleBarView titleBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_local_web_layout);
		// 获得从外面传来的数据
		mTitle = getIntent().getStringExtra(WEB_TITLE);
		String fileName = getIntent().getStringExtra(WEB_NAME);
		KLCZLog.trace(TAG, "Enter local web page, title is " + mTitle + " fileName is " + fileName);
		mWebView = (WebView) findViewById(R.id.ww_content);
		// With no WEB_NAME extra the path stays empty, and that empty string is what loadUrl
		// receives.
		String path = "";
		if (!TextUtils.isEmpty(fileName)) {
			path = "file:///android_asset/" + fileName;
		}
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (TextUtils.equals(url, "xiaomaolv://finish/WelcomePage")) {
					Intent intent = new Intent(KLCZLocalWebActivity.this, KLCZLoginActivity.class);
					KLCZLocalWebActivity.this.startActivity(intent);
					finish();
					// 更改第一次进入欢迎页的属性
					KLCZConfig.setWatchWelcomePage(1);
				}
				// Returning true for every URL means no navigation the page starts is loaded; for
				// example, tapping an ordinary http link leaves the page unchanged.
				return true;
			}
		});
		mWebView.loadUrl(path);
		titleBarView=(KLCZTitleBarView)findViewById(R.id.klczTitleBar);
		// 初始化页面标题
		if (!TextUtils.isEmpty(mTitle)) {
			titleBarView.setTitle(mTitle);
			// 只有返回按钮
			titleBarView.setActionType(KLCZTitleBarView.TYPE_BACK);
			titleBarView.setOptionClickListener(this);
		} else {
			titleBarView.setVisibility(View.GONE);
		}
		WebChromeClient chromeClient = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// 更改标题
				if (TextUtils.isEmpty(mTitle)) {
					titleBarView.setTitle(title);
				}
			}
		};
		mWebView.setWebChromeClient(chromeClient);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Public static flag set to true on each resume.
		isActive = true;
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onOptionClick(int action) {
		switch (action) {
			case KLCZTitleBarView.ACTION_BACK: // 返回
				finish();
				break;
		}
	}
}
