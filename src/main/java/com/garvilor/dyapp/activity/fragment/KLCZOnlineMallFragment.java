/*
 * Shows an online store page inside a WebView and sends the user's access token to the configured
 * domain as an "akn" cookie. Views are looked up in onActivityCreated, and then initData
 * configures the WebView, sets the cookie and starts the first load. Each time the fragment is
 * shown again, the cookie is rewritten and the page reloaded. Link taps inside the page do not
 * navigate the WebView; they open WXPayEntryActivity with the tapped URL. loadUrl switches between
 * the WebView and a no-connection view, and that view's reload button retries the load.
 */
package com.garvilor.dyapp.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.activity.KLCZLoginActivity;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.config.KLCZConsts;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.garvilor.dyapp.wxapi.WXPayEntryActivity;
import com.umeng.analytics.MobclickAgent;

public class KLCZOnlineMallFragment extends KLCZBaseFragment implements KLCZTitleBarView.OnOptionClickListener, View.OnClickListener {

	private static final String TAG = KLCZOnlineMallFragment.class.getSimpleName();

	private View rootView;

	private KLCZTitleBarView mTitleBarView;
	private WebView mOnlinemall;
	private View mNoConnView;
	private TextView mReload;	

	private WebSettings webSettings;

	public static KLCZOnlineMallFragment newInstance() {
		KLCZOnlineMallFragment fragment = new KLCZOnlineMallFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the root is inflated here; child views are looked up from rootView in
		// onActivityCreated.
		rootView = inflater.inflate(R.layout.activity_webclient, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mTitleBarView = (KLCZTitleBarView) rootView.findViewById(R.id.klczTitleBar);

		mOnlinemall = (WebView)rootView.findViewById(R.id.webview);
		mNoConnView = rootView.findViewById(R.id.view_no_conn);
		// The reload button lives inside the no-connection view, so it is found through
		// mNoConnView rather than rootView.
		mReload = (TextView)mNoConnView.findViewById(R.id.reload);

		// The reload listener is attached before initData, because initData's first loadUrl may
		// already show the no-connection view.
		initListeners();
		
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("KLCZHomeActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("KLCZHomeActivity");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs when the fragment is switched back in by show/hide. The cookie is rewritten first,
		// so the reload carries the access token current at that moment.
		if(!hidden){
			setCookie();
			loadUrl();
		}
	}

	private void initData() {
		mTitleBarView.setVisibility(View.GONE);

		webSettings = mOnlinemall.getSettings();
		// Network images stay blocked until onPageFinished lifts the block, so page text is not
		// held back by image downloads.
		webSettings.setBlockNetworkImage(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		// The cookie must be stored before loadUrl at the end of this method, or the first request
		// goes out without the token.
		setCookie();

		mOnlinemall.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				// Every progress value below 100 calls showProgressBar again, so the bar is
				// re-shown many times during one load and is dismissed only at completion.
				if (newProgress == 100) {
					dismissProgressBar();
				} else {
					showProgressBar(getActivity(), "");
				}
			}
		});

		mOnlinemall.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The block is set only once, in initData, so after the first finished page, later
				// loads fetch images at once.
				webSettings.setBlockNetworkImage(false);

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation from inside the store opens in WXPayEntryActivity instead.
				// Returning true keeps this WebView on the store page. The show flags are OR-ed
				// bit values, here back plus shopping cart.
				Intent intent = new Intent(getActivity(), WXPayEntryActivity.class);
				intent.putExtra("WebUrl", url);
				intent.putExtra("showFlag", KLCZTitleBarView.TYPE_BACK | KLCZTitleBarView.TYPE_SHOPPING_CERT);
				startActivity(intent);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// Only loading stops here; the no-connection view is shown solely by loadUrl's
				// connectivity check.
				view.stopLoading();
			}
		});

		// LOAD_NO_CACHE makes each load fetch the store page from the network rather than from the
		// WebView cache.
		mOnlinemall.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		loadUrl();
	}
	
	private void setCookie() {
		CookieManager cookieManager = CookieManager.getInstance();
		// CookieManager is a single process-wide store, so this removes session cookies for every
		// WebView in the app, not just this domain.
		cookieManager.removeSessionCookie();
		
		String cookieString = "akn="+KLCZConfig.getAccessToken();
        cookieManager.setCookie(KLCZConfig.getDomain(), cookieString);
        
     // sync cookies
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	cookieManager.flush();
        } else {
        	CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(getActivity());
    		cookieSyncManager.sync();
        }
        KLCZLog.trace(TAG, "akn = "+cookieManager.getCookie("akn="));
	}

	private void loadUrl() {
		// Connectivity is checked on every call, so the reload button and re-showing the fragment
		// both re-evaluate it.
		if (KLCZCommonUtils.isNetworkConnected(getActivity())) {
			mNoConnView.setVisibility(View.GONE);
			mOnlinemall.setVisibility(View.VISIBLE);
			mOnlinemall.loadUrl(KLCZConsts.ONLINE_STORE_URL);
		} else {
			Toast.makeText(getActivity(), R.string.tip46, Toast.LENGTH_LONG).show();
			mNoConnView.setVisibility(View.VISIBLE);
			mOnlinemall.setVisibility(View.GONE);
		}
	}

	private void initListeners() {
		mReload.setOnClickListener(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);		
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Drops the listener reference held by the base fragment once the activity is gone.
		mListener = null;
	}

	@Override
	public void onOptionClick(int action) {
		switch (action) {

		case KLCZTitleBarView.ACTION_SHOPPING_CERT:
			// A null or empty token sends the user to login and finishes the host activity.
			// Otherwise the cart page opens with only the back flag.
			if(TextUtils.isEmpty(KLCZConfig.getAccessToken())) {
				Intent intent = new Intent(getActivity(), KLCZLoginActivity.class);
				startActivity(intent);
				getActivity().finish();
			}else {
				Intent intent = new Intent(getActivity(), WXPayEntryActivity.class);
				intent.putExtra("WebUrl", KLCZConsts.SHOPPING_CART_URL);
				intent.putExtra("showFlag", KLCZTitleBarView.TYPE_BACK);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload:
			loadUrl();
			break;
		default:
			break;
		}
	}

}
