package com.garvilor.dyapp.activity.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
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
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.garvilor.dyapp.wxapi.WXPayEntryActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class KLCZWalletFragment extends KLCZBaseFragment {

	private static final String TAG = KLCZWalletFragment.class.getSimpleName();
	
	private View rootView;
	
	private WebView mWallet;
	private View mNoConnView;
	
	private WebSettings webSettings;
	
	public static KLCZWalletFragment newInstance() {
		KLCZWalletFragment fragment = new KLCZWalletFragment();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_webclient, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		KLCZTitleBarView mTitleBarView = (KLCZTitleBarView) rootView.findViewById(R.id.klczTitleBar);
		
		mWallet = (WebView)rootView.findViewById(R.id.webview);
		mNoConnView = rootView.findViewById(R.id.view_no_conn);
		// The title bar and reload button are only needed during setup, so they are locals. The
		// button is found inside the no-connection view.
		TextView mReload = (TextView)mNoConnView.findViewById(R.id.reload);
		
		mTitleBarView.setVisibility(View.GONE);
		mReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadUrl();
			}
		});
		
		// The token is checked once, at activity creation. Without a token, initData never runs,
		// so the WebView gets none of its settings, clients or cookies.
		if(TextUtils.isEmpty(KLCZConfig.getAccessToken())) {
			Intent intent = new Intent(getActivity(), KLCZLoginActivity.class);
			startActivity(intent);
			getActivity().finish();
		}else {
			initData();
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reloads on every show, but the cookies set in initData are not refreshed here.
		if(!hidden){
			loadUrl();
		}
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
	
	private void initData() {
		webSettings = mWallet.getSettings();
		webSettings.setBlockNetworkImage(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		
		CookieManager cookieManager = CookieManager.getInstance();
		// This clears session cookies across the app's shared cookie store. The two cookies set
		// next have no expiry, so they are session cookies too.
		cookieManager.removeSessionCookie();
		cookieManager.setCookie(KLCZConfig.getDomain(), "akn=" + KLCZConfig.getAccessToken());
		// CookieManager keeps cookies per name, so this second call adds cur_tuan_id next to akn
		// rather than replacing it.
		cookieManager.setCookie(KLCZConfig.getDomain(), "cur_tuan_id=" + KLCZConfig.getCurrShowTuanId());
		
		 // sync cookies
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	cookieManager.flush();
        } else {
        	CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(getActivity());
    		cookieSyncManager.sync();
        }
		
		mWallet.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				// The progress bar is re-shown on each update below 100 and dismissed at 100.
				if (newProgress == 100) {
					dismissProgressBar();
				} else {
					showProgressBar(getActivity(), "");
				}
			}
		});
		
		mWallet.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Lifts the image block set in initData. Nothing turns it back on, so later loads
				// show images immediately.
				webSettings.setBlockNetworkImage(false);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				String scheme = uri.getScheme();
				String host = uri.getHost();
				List<String> paths = uri.getPathSegments();
				
				if(TextUtils.equals(scheme, "maolv") && TextUtils.equals(host, "switch_tab")) {
					switchTabListener.switchTab(Integer.parseInt(paths.get(0)));
				}else{
					Intent intent = new Intent(getActivity(), WXPayEntryActivity.class);
					intent.putExtra("WebUrl", url);
					intent.putExtra("showFlag", KLCZTitleBarView.TYPE_BACK);
					startActivity(intent);
				}
				// Both branches return true, so the WebView itself never leaves the wallet page.
				return true;
			}
			
		});
		
		loadUrl();
	}

	private void loadUrl() {
		// With a connection, the no-connection view is hidden and the wallet URL loads. Without
		// one, a toast appears and the WebView is swapped for the no-connection view.
		if (KLCZCommonUtils.isNetworkConnected(getActivity())) {
			mNoConnView.setVisibility(View.GONE);
			mWallet.setVisibility(View.VISIBLE);
			mWallet.loadUrl(KLCZConsts.WALLET_SUB_URL);
		} else {
			Toast.makeText(getActivity(), R.string.tip46, Toast.LENGTH_LONG).show();
			mNoConnView.setVisibility(View.VISIBLE);
			mWallet.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();

		// Drops the listener reference held by the base fragment once the activity is gone.
		mListener = null;
	}
	
}
