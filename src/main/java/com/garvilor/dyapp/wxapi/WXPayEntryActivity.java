package com.garvilor.dyapp.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.activity.KLCZAddAddrActivity;
import com.garvilor.dyapp.activity.KLCZAddressListActivity;
import com.garvilor.dyapp.activity.KLCZBaseActivity;
import com.garvilor.dyapp.activity.KLCZLoginActivity;
import com.garvilor.dyapp.activity.KLCZNewHomeActivity;
import com.garvilor.dyapp.activity.KLCZSearchTravelAgencyActivity;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.config.KLCZConsts;
import com.garvilor.dyapp.jsbridge.BridgeHandler;
import com.garvilor.dyapp.jsbridge.BridgeUtil;
import com.garvilor.dyapp.jsbridge.BridgeWebView;
import com.garvilor.dyapp.jsbridge.CallBackFunction;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLAliPayCallback;
import com.garvilor.dyapp.net.protos.MLDyShoppingCart;
import com.garvilor.dyapp.util.KLCZAliPayUtil;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.util.KLCZWXPayUtil;
import com.garvilor.dyapp.view.KLCZDialog;
import com.garvilor.dyapp.view.KLCZSharePopupWindow;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat replies arrive through IWXAPIEventHandler at onReq and onResp. Title bar options go to
 * onOptionClick, and the reload button goes to onClick.
 */
public class WXPayEntryActivity extends KLCZBaseActivity implements
		IWXAPIEventHandler, KLCZTitleBarView.OnOptionClickListener, android.view.View.OnClickListener {

	private static final String TAG = WXPayEntryActivity.class.getSimpleName();
	private static final String CALLBACKFOUNCTION = "callBackFounction";

	private IWXAPI api;
	private String mUrl;
	/**
	 * Intent extra keys read in initData and onNewIntent. POST_PARAM is used only when WEBURL
	 * contains the confirm-order template path, and SHOWFLAG falls back to TYPE_BACK when absent.
	 */
	public static final String WEBURL = "WebUrl";
	public static final String POST_PARAM = "PostParam";
	private String mPostParam;
	public static final String TITLE = "title";
	public static final String SHOWFLAG = "showFlag";

	private BridgeWebView mWebView;
	private LinearLayout mRootView;
	private KLCZTitleBarView mTitleBar;
	private ProgressBar mWbProgressBar;

	/**
	 * Page history mirrored from onReceivedTitle. mUrlList grows on every title event, but
	 * mTitleList grows only when a title part is non-empty and mTitleType only when a type part is
	 * present, so mTitleType can be shorter; goBackHistory checks its size before reading.
	 */
	private ArrayList<String> mTitleList;
	private ArrayList<String> mUrlList;
	private ArrayList<Integer> mTitleType;
	private CookieManager cookieManager;

	private String mTitle;
	private String uMengPageTitle;
	private String mCurrUrl;
	private String mRequestAddress;
	private String mRequestTravelAgency;
	private int showFlag;
	private KLCZSharePopupWindow mSharePopWindow;
	private boolean isSetAddrFlag;
	private boolean isSetTravelAgencyFlag;

	private String alipay_order_no;
	private String price;
	private String return_url;
	private String notify_url;
	private MLDyShoppingCart mlDyShoppingCart;
	private String wx_order_no;
	private String wx_appid;
	private String partnerid;
	private String prepayid;
	private String wx_package;
	private String wx_noncestr;
	private String wx_timestamp;
	private String wx_sign;
	private String mOrderNo;
	private MLAliPayCallback mlAliPayCallback;
	private MLAliPayCallbackHandler mlAliPayCallbackHandler;
	private CountDownTimer timer;
	/**
	 * Text-button label and relative link per page, keyed by the URL the WebView reported when the
	 * title arrived and looked up by mCurrUrl.
	 */
	private Map<String, String> mTextActionName;
	private Map<String, String> mTextActionUrl;

	/**
	 * Runs on the main thread and ignores msg.what: any message switches the cart icon to the same
	 * resource setShoppingCertStatus uses for a nonzero cart status. updateCert posts to it after
	 * 500 ms.
	 */
	Handler mhanlder = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mTitleBar.setShoppingCertBg(R.mipmap.tz1_dy_2_1_1);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webclient);
		// 微信支付
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// Lets the WeChat SDK pass a payment or share reply carried by the launch intent to
		// onResp.
		api.handleIntent(getIntent(), this);

		initView();
		initData();
		initListeners();
	}

	private void initView() {
		mRootView = (LinearLayout) findViewById(R.id.rootView);
		mTitleBar = (KLCZTitleBarView) findViewById(R.id.klczTitleBar);
		mWebView = (BridgeWebView) findViewById(R.id.webview);
		mNoConnView = findViewById(R.id.view_no_conn);
		mWbProgressBar = (ProgressBar) findViewById(R.id.webProgressBar);

		mReload = (TextView) mNoConnView.findViewById(R.id.reload);
	}

	private void initData() {
		mUrl = getIntent().getStringExtra(WEBURL);
		mPostParam = getIntent().getStringExtra(POST_PARAM);
		mTitle = getIntent().getStringExtra(TITLE);
		// showFlag is the title bar action type; it starts here and can be replaced per page by
		// the type part of the page title.
		showFlag = getIntent().getIntExtra(SHOWFLAG, KLCZTitleBarView.TYPE_BACK);

		// 如果跳转到登录页面
		if (TextUtils.equals(mUrl, "maolv://login")) {
			// The login branch sets up no lists, WebView or cookie manager; this is why onDestroy
			// checks cookieManager for null.
			Intent intent = new Intent(this, KLCZLoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			mTitleBar.setActionType(showFlag);
			mTitleBar.setTitle(mTitle);
			// The collections are only created if still null, so a repeated call keeps recorded
			// history.
			if (mTitleList == null) {
				mTitleList = new ArrayList<String>();
			}

			if (mUrlList == null) {
				mUrlList = new ArrayList<String>();
			}

			if (mTitleType == null) {
				mTitleType = new ArrayList<Integer>();
			}

			if (mTextActionName == null) {
				mTextActionName = new HashMap<String, String>();
			}

			if (mTextActionUrl == null) {
				mTextActionUrl = new HashMap<String, String>();
			}

			mlDyShoppingCart = new MLDyShoppingCart();

			WebSettings webSettings = mWebView.getSettings();
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setAppCacheEnabled(true);
			// 此设置，可使自适应全屏
			webSettings.setUseWideViewPort(true); // 调整到适合webview大小
			webSettings.setBuiltInZoomControls(true);
			webSettings.setDomStorageEnabled(true);// 设置此属性，可使使用
													// HTML5
													// “localStorage”的网站显示正常
			webSettings.setPluginState(WebSettings.PluginState.ON);
			// 添加cookie
			cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// Every cookie is wiped, leaving the access-token cookie set below as the only one for
			// the store domain.
			cookieManager.removeSessionCookie();
			cookieManager.removeAllCookie();
			// 接下来设置新的cookie
			SystemClock.sleep(KLCZConsts.ONE_SECOND);
			// The cookie is named akn and holds the current access token. An empty token still
			// sets the cookie, with an empty value.
			cookieManager.setCookie(KLCZConfig.getDomain(), "akn=" + KLCZConfig.getAccessToken());
			KLCZLog.trace(TAG, "cookie set for " + KLCZConfig.getDomain());
			// Replaces the process-wide java.net default: get returns no headers and put stores
			// nothing, so java.net connections in this process get no cookies from it.
			CookieHandler.setDefault(new CookieHandler() {

				@Override
				public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
					return new HashMap<String, List<String>>();
				}

				@Override
				public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
				}
			});

			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					KLCZLog.trace(TAG, title + "...url = " + view.getUrl());
					// 标题格式：标题==!!类型==!!文字按钮==!!文字按钮链接
					if (title.contains("==!!")) {
						// Example: "Cart==!!4==!!Edit==!!/store/edit" splits into four parts. The
						// title becomes Cart, type 4 is applied and recorded, and the label Edit
						// and link /store/edit are stored under the page URL. A non-numeric type
						// makes Integer.parseInt throw here.
						String[] temp = title.split("==!!");
						if (temp.length >= 1 && !TextUtils.isEmpty(temp[0])) {
							KLCZLog.trace(TAG, "title..." + temp[0]);
							mTitleBar.setTitle(temp[0]);
							mTitleList.add(temp[0]);
						}

						if (temp.length >= 2 && !TextUtils.isEmpty(temp[1])) {
							KLCZLog.trace(TAG, "type..." + temp[1]);
							mTitleBar.setActionType(Integer.parseInt(temp[1]));
							// TYPE_SHOPPING_CERT is tested as a bit, so any type that includes
							// that bit also refreshes the cart icon from the stored status.
							if ((Integer.parseInt(temp[1]) & KLCZTitleBarView.TYPE_SHOPPING_CERT) > 0) {
								setShoppingCertStatus();
							}
							mTitleType.add(Integer.parseInt(temp[1]));
						}

						if (temp.length >= 3 && !TextUtils.isEmpty(temp[2])) {
							mTitleBar.setTextActionText(temp[2]);
							mTextActionName.put(view.getUrl(), temp[2]);
						}

						if (temp.length >= 4 && !TextUtils.isEmpty(temp[3])) {
							mTextActionUrl.put(view.getUrl(), temp[3]);
						}
					} else {
						mTitleBar.setTitle(title);
						mTitleList.add(title);
					}
					// Added for every title event, including events whose title part was empty,
					// which keeps mUrlList at least as long as mTitleList.
					mUrlList.add(view.getUrl());
				}
				
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					// Progress reports below 100 show and update the bar; the bar is hidden only
					// at exactly 100.
					if (newProgress == 100) {
						mWbProgressBar.setVisibility(View.GONE);
					} else {
						mWbProgressBar.setVisibility(View.VISIBLE);
						mWbProgressBar.setProgress(newProgress);
					}
				}
			});

			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);

					if ("js/WebViewJavascriptBridge.js" != null) {
						BridgeUtil.webViewLoadLocalJs(view, "js/WebViewJavascriptBridge.js");
					}

					// 有些消息在webview没有加载完前就已经到来的话需要在此处派发
					if (mWebView.getStartupMessage() != null) {
						for (com.garvilor.dyapp.jsbridge.Message m : mWebView.getStartupMessage()) {
							mWebView.dispatchMessage(m);
						}
						// Clearing the startup queue ensures queued messages are dispatched only
						// once, on the first finished page.
						mWebView.setStartupMessage(null);
					}
					// Connectivity is checked after each page finishes. Without a network, the
					// inherited no-connection view replaces the WebView and mCurrUrl keeps its old
					// value.
					if (!KLCZCommonUtils.isNetworkConnected(WXPayEntryActivity.this)) {
						// 如果无网络
						mNoConnView.setVisibility(View.VISIBLE);
						mWebView.setVisibility(View.GONE);
					} else {
						mCurrUrl = url;
						// Reaching the store home page clears back history, so the store page
						// becomes the root and back from it leaves the WebView history.
						if (TextUtils.equals(mCurrUrl, KLCZConsts.ONLINE_STORE_URL) && mWebView.canGoBack()) {
							mWebView.clearHistory();
						}

						// The address-choosing page hides the title bar; every other page shows it
						// again.
						if (TextUtils.equals(url, KLCZConsts.ADDR_CHOOSE_URL)) {
							mTitleBar.setVisibility(View.GONE);
						} else {
							mTitleBar.setVisibility(View.VISIBLE);
						}
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					try {
						url = URLDecoder.decode(url, "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					// 如果是返回数据
					if (url.startsWith("yy://return/")) {
						mWebView.handlerReturnData(url);
					} else if (url.startsWith("yy://")) {
						mWebView.flushMessageQueue();
					} else {
						Uri uri = Uri.parse(url);
						String scheme = uri.getScheme();
						String host = uri.getHost();
						List<String> pathSegments = uri.getPathSegments();

						if (TextUtils.equals("maolv", scheme) && TextUtils.equals("pay_way", host)
								&& TextUtils.equals(pathSegments.get(0), "alipay")) {
							alipay_order_no = pathSegments.get(1);
							price = pathSegments.get(2);
							return_url = pathSegments.get(3);
							notify_url = pathSegments.get(4);
							if (KLCZCommonUtils.isNetworkConnected(WXPayEntryActivity.this)) {
								KLCZLog.trace(TAG, "url = " + url);
								KLCZAliPayUtil aliPayUtil = KLCZAliPayUtil.getInstance();
								aliPayUtil.setOrderInfo(WXPayEntryActivity.this, alipay_order_no, price, return_url,
										notify_url);
								aliPayUtil.pay();
							} else {
								showToast(R.string.net_err);
							}
						} else if (TextUtils.equals("maolv", scheme) && TextUtils.equals("pay_way", host)
								&& TextUtils.equals(pathSegments.get(0), "wxpay")) {
							wx_order_no = pathSegments.get(1);
							wx_appid = pathSegments.get(2);
							partnerid = pathSegments.get(3);
							prepayid = pathSegments.get(4);
							wx_package = pathSegments.get(5);
							wx_noncestr = pathSegments.get(6);
							wx_timestamp = pathSegments.get(7);
							wx_sign = pathSegments.get(8);
							
							if (KLCZCommonUtils.isNetworkConnected(WXPayEntryActivity.this)) {
								KLCZWXPayUtil klczwxPayUtil = KLCZWXPayUtil.getInstance();
								klczwxPayUtil.setOrderInfo(WXPayEntryActivity.this, wx_order_no, wx_appid, partnerid,
										prepayid, wx_package, wx_noncestr, wx_timestamp, wx_sign);
								klczwxPayUtil.pay();
							} else {
								showToast(R.string.net_err);
							}
						} else if (TextUtils.equals(scheme, "maolv") && TextUtils.equals(host, "switch_tab")) {
							// The home screen opens on top without finishing this activity.
							Intent intent = new Intent(WXPayEntryActivity.this, KLCZNewHomeActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.window_pop_enter, R.anim.window_pop_exit);
						} else if (url.contains("store/pay_complete/")) {
							finish();
						} else if (url.contains("garvilor_choose_back")) {
							// 点击上一步
							overridePendingTransition(R.anim.window_pop_enter, R.anim.window_pop_exit);
							goBackHistory();
						} else if (url.contains("store/modify_shopping_cart")) {
							// 如果点击的是加入购物车
							KLCZConfig.setShoppingCertStatus(1);
							updateCert();
						} else if (TextUtils.equals(url, "maolv://login")) {
							Intent intent = new Intent(WXPayEntryActivity.this, KLCZLoginActivity.class);
							startActivity(intent);
							finish();
						} else {
							// URLDecoder turned each plus into a space, and this puts the plus
							// back. For example, q=a+b decodes to q=a b and is loaded as q=a+b; a
							// space that was encoded as %20 also becomes a plus.
							url = url.replace(" ", "+");
							view.loadUrl(url);
						}
					}
					return true;
				}

				@Override
				public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
					super.onReceivedError(view, request, error);
					mTitleBar.setTitle("找不到网页");
					mNoConnView.setVisibility(View.VISIBLE);
					mWebView.setVisibility(View.GONE);
				}

			});
			
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			
			// Answers bridge messages that name no registered handler.
			mWebView.setDefaultHandler(new DefaultHandler());
			// 加载数据
			loadUrl();
			// 调用原生的方法
			callNativeMethod();
		}
	}

	/**
	 * Registers one bridge handler whose JSON payload selects an action by its type field,
	 * compared with string resources. Parse or lookup errors are only logged, and the page still
	 * gets an empty reply at the end. A payload without a type does nothing but reply.
	 */
	private void callNativeMethod() {
		mWebView.registerHandler(getString(R.string.callNativeMethod), new BridgeHandler() {

			@Override
			public void handler(final String data, CallBackFunction function) {
				KLCZLog.trace(TAG, data);
				try {
					JSONObject dataJson = new JSONObject(data);
					if (dataJson.has("type")) {
						String type = dataJson.getString("type");
						if (TextUtils.equals(type, getString(R.string.callUpdateCert))) {
							KLCZLog.trace(TAG, "web 请求刷新购物车");
							updateCert();
						} else if (TextUtils.equals(type, getString(R.string.callAddressList))) {
							KLCZLog.trace(TAG, "web 请求跳转到地址列表的页面");
							// 返回地址
							isSetAddrFlag = true;
							KLCZConfig.setResponseAddressToServer(data);
							Intent intent = new Intent(WXPayEntryActivity.this, KLCZAddressListActivity.class);
							startActivity(intent);
						} else if (TextUtils.equals(type, getString(R.string.callAddAddrActivity))) {
							KLCZLog.trace(TAG, "web 请求跳转到添加地址的页面");
							isSetAddrFlag = true;
							// The stored value is cleared, so if nothing sets it before onResume,
							// the page receives {}.
							KLCZConfig.setResponseAddressToServer("");
							Intent intent = new Intent(WXPayEntryActivity.this, KLCZAddAddrActivity.class);
							intent.putExtra("IS_WEB_ADD", true);
							startActivity(intent);
						} else if (TextUtils.equals(type, getString(R.string.callSearchTravelAgencyActivity))) {
							KLCZLog.trace(TAG, "web 请求跳转到搜索旅行社的页面");
							// 返回旅行社
							isSetTravelAgencyFlag = true;
							// Each of the three keys is optional and defaults to "". The values
							// are rebuilt into a Gson object under the same key names and stored
							// for the search screen; onResume later sends
							// KLCZConfig.getTravelAgency back through klcz_sendTravelAgencyData.
							String mOfficerName = "";
							String mTravelAgencyName = "";
							String mTravelAgencyTel = "";

							if (dataJson.has("travelAgencyconstact")) {
								mOfficerName = dataJson.getString("travelAgencyconstact");
							}

							if (dataJson.has("travelAgency")) {
								mTravelAgencyName = dataJson.getString("travelAgency");
							}

							if (dataJson.has("travelAgencTel")) {
								mTravelAgencyTel = dataJson.getString("travelAgencTel");
							}

							JsonObject jsonObject = new JsonObject();
							jsonObject.addProperty("travelAgencTel", mTravelAgencyTel);
							jsonObject.addProperty("travelAgency", mTravelAgencyName);
							jsonObject.addProperty("travelAgencyconstact", mOfficerName);

							KLCZConfig.setTravelAgency(jsonObject.toString());
							Intent intent = new Intent(WXPayEntryActivity.this, KLCZSearchTravelAgencyActivity.class);
							startActivity(intent);
						} else if (TextUtils.equals(type, getString(R.string.callShowShareView))) {
							KLCZLog.trace(TAG, "web 请求弹出分享的选择的页面");

							// This early return also skips the empty reply at the end, so the
							// page's callback gets no answer when WeChat is missing.
							if (!api.isWXAppInstalled()) {
								Toast.makeText(WXPayEntryActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
								return;
							}

							// 第一次分享时先弹出提示框
							if (KLCZConfig.getFirstShare() == 0) {
								new KLCZDialog(WXPayEntryActivity.this, new KLCZDialog.DialogClicker() {

									@Override
									public void ok() {
									}

									@Override
									public void cancel() {
										showShareView(data);
										KLCZConfig.setFirstShare(1);
									}
								}).setDialogTitle(R.string.shareTip).hideDialogContent()
										.setCancelTextColor(getResources().getColorStateList(R.color.selector_text_color4))
										.setCancelText(R.string.sure).hideBtnOk().show();
							} else {
								showShareView(data);
							}
						} else if (TextUtils.equals(type, getString(R.string.callGoCarSaleActivity))) {
							KLCZLog.trace(TAG, "web 请求跳转到车销的页面");
							finish();
						}
					}
				} catch (Exception e) {
					KLCZLog.trace(TAG, e.getMessage());
				}
				// Runs for every type, and also after an exception, except for the WeChat-missing
				// return above.
				function.onCallBack("");
			}
		});
	}

	/**
	 * Reuses one popup. Each of the four detail_ fields is optional; an empty one shows a toast
	 * and is skipped, and a malformed payload is only logged. In every case the popup is then
	 * toggled: dismissed if showing, otherwise shown at the bottom.
	 */
	private void showShareView(String data) {
		if (mSharePopWindow == null) {
			mSharePopWindow = new KLCZSharePopupWindow(this);
		}
		// Dims the window to half opacity before the popup shows.
		mSharePopWindow.backgroundAlpha(0.5f);

		try {
			JSONObject json = new JSONObject(data);
			String title = "";
			String content = "";
			String picLink = "";
			String detailUrl = "";
			if (json.has("detail_title")) {
				title = json.getString("detail_title");
			}

			if (json.has("detail_content")) {
				content = json.getString("detail_content");
			}

			if (json.has("detail_piclink")) {
				picLink = json.getString("detail_piclink");
			}

			if (json.has("detail_url")) {
				detailUrl = json.getString("detail_url");
			}

			if (!TextUtils.isEmpty(title)) {
				mSharePopWindow.setShareTitle(title);
			} else {
				KLCZLog.trace(TAG, "要分享的title为空");
				showToast("要分享的title为空");
			}

			if (!TextUtils.isEmpty(content)) {
				mSharePopWindow.setShareContent(content);
			} else {
				KLCZLog.trace(TAG, "要分享的content为空");
				showToast("要分享的content为空");
			}

			if (!TextUtils.isEmpty(picLink)) {
				mSharePopWindow.setSharePicLink(picLink);
			} else {
				KLCZLog.trace(TAG, "要分享的picLink为空");
				showToast("要分享的picLink为空");
			}

			if (!TextUtils.isEmpty(detailUrl)) {
				mSharePopWindow.setShareDetailUrl(detailUrl);
			} else {
				showToast("要分享的title为空");
				KLCZLog.trace(TAG, "要分享的title为空");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		mSharePopWindow.setFocusable(true);
		if (mSharePopWindow.isShowing()) {
			mSharePopWindow.dismiss();
		} else {
			mSharePopWindow.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * Special case for when the last recorded page is the payment-complete page. With shopping
	 * flag 1 the activity finishes; otherwise the store home is loaded and all three lists are
	 * reset. History is cleared either way, so back never returns to the payment pages.
	 */
	private void back() {
		if (mUrlList.size() > 1) {
			mCurrUrl = mUrlList.get(mUrlList.size() - 1);
			if (mCurrUrl.contains("store/pay_complete/")) {
				if (KLCZConfig.getShoppingFlag() == 1) {
					finish();
				} else {
					mWebView.loadUrl(KLCZConsts.ONLINE_STORE_URL);
					mUrlList.clear();
					mTitleList.clear();
					mTitleType.clear();
				}
				mWebView.clearHistory();
			} else {
				goBackHistory();
			}
		} else {
			goBackHistory();
		}
	}

	/**
	 * Posts message 1 to mhanlder after 500 ms; the handler switches the cart icon no matter what
	 * the message code is.
	 */
	private void updateCert() {
		mhanlder.sendEmptyMessageDelayed(1, 500);
	}

	/**
	 * A status of 0 shows one cart icon and any other value shows the other, the same icon
	 * mhanlder sets.
	 */
	private void setShoppingCertStatus() {
		KLCZLog.trace(TAG, "获取购物车商品数量：" + KLCZConfig.getShoppingCertStatus());
		if (KLCZConfig.getShoppingCertStatus() == 0) {
			mTitleBar.setShoppingCertBg(R.mipmap.tz1_dy_2_1);
		} else {
			mTitleBar.setShoppingCertBg(R.mipmap.tz1_dy_2_1_1);
		}
	}

	/**
	 * Also used by the reload button. mUrl must be non-null here. A confirm-order URL is sent as a
	 * POST with mPostParam as the body, and any other URL as a plain load.
	 */
	private void loadUrl() {
		// 判断在把网页加载前判断网络是否连接
		if (KLCZCommonUtils.isNetworkConnected(this)) {
			mNoConnView.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			if (mUrl.contains(ProtoConst.URL_CONFIRM_ORDER_TEMPL)) {
				KLCZLog.trace(TAG, "加载的数据是：" + mPostParam);
				mWebView.postUrl(mUrl, EncodingUtils.getBytes(mPostParam, "base64"));
			} else {
				mWebView.loadUrl(mUrl);
			}
		} else {
			// With no network nothing is requested; the not-found title and the no-connection view
			// are shown until reload succeeds.
			showToast(R.string.tip46);
			mTitleBar.setTitle("找不到网页");
			mNoConnView.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onOptionClick(int action) {
		switch (action) {
			case KLCZTitleBarView.ACTION_BACK:
				// 返回
				back();
				break;
			case KLCZTitleBarView.ACTION_SHOPPING_CERT:
				KLCZLog.trace(TAG, "点击了购物车的按钮");
				// Without a token, the cart opens the login screen and this activity closes.
				// Otherwise the cart page loads with a back-only title bar, and its own title can
				// then set a new type.
				if (TextUtils.isEmpty(KLCZConfig.getAccessToken())) {
					Intent intent = new Intent(this, KLCZLoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					mTitleBar.setActionType(KLCZTitleBarView.TYPE_BACK);
					mWebView.loadUrl(KLCZConsts.SHOPPING_CART_URL);
				}
				break;
			case KLCZTitleBarView.ACTION_TEXT_ACTION:
				KLCZLog.trace(TAG, "点击了文字内容");
				// Uses the link recorded for the current page. For example, domain D and stored
				// link /store/list load D/store/list; a page with no recorded link does nothing.
				String nextUrl = mTextActionUrl.get(mCurrUrl);
				if (!TextUtils.isEmpty(nextUrl)) {
					mWebView.loadUrl(KLCZConfig.getDomain() + nextUrl);
					KLCZLog.trace(TAG, "点击了文字内容" + KLCZConfig.getDomain() + nextUrl);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * When the WebView can go back and more than one title is recorded, the top entry is popped
	 * and the new top restores the title bar. For example, titles [A, B, C] become [A, B], so
	 * index is 1, title B, and type mTitleType[1] if it exists. The WebView goes back even when
	 * the lists are not popped.
	 */
	private void goBackHistory() {
		if (mWebView != null && mWebView.canGoBack()) {
			if (mTitleList.size() > 1) {
				KLCZLog.trace(TAG, "删除了" + mTitleList.get(mTitleList.size() - 1));
				mTitleList.remove(mTitleList.size() - 1);
				mUrlList.remove(mUrlList.size() - 1);
				mCurrUrl = mUrlList.get(mUrlList.size() - 1);
				// 如果是选择地址的页面
				if (TextUtils.equals(mUrl, KLCZConsts.ADDR_CHOOSE_URL)) {
					mTitleBar.setVisibility(View.GONE);
				}
				int index = mTitleList.size() - 1;
				String title = mTitleList.get(index);
				mTitleBar.setTitle(title);

				if (mTitleType.size() > index) {
					int type = mTitleType.get(index);
					mTitleBar.setActionType(type);

					if ((type & KLCZTitleBarView.TYPE_TEXT_ACTION) > 0) {
						mTitleBar.setTextActionText(mTextActionName.get(mCurrUrl));
					}

					// 显示购物车时刷新购物车数量
					if ((type & KLCZTitleBarView.TYPE_SHOPPING_CERT) > 0) {
						if (KLCZCommonUtils.isNetworkConnected(this)) {
							// The count reply arrives in MLDyShoppingCartHandler, which stores it
							// and updates the icon.
							MLDyShoppingCartHandler mlDyShoppingCartHandler = new MLDyShoppingCartHandler();
							mlDyShoppingCart.setAccessToken(KLCZConfig.getAccessToken());
							mlDyShoppingCart.SendRequest(mlDyShoppingCartHandler);
						}
					}
				}
			}
			mWebView.goBack();
		} else {
			// 跳出确认订单的页面之前，先弹出一个框
			if (TextUtils.equals(mCurrUrl, ProtoConst.URL_CONFIRM_ORDER_TEMPL)) {
				new KLCZDialog(this, new KLCZDialog.DialogClicker() {

					@Override
					public void ok() {

					}

					@Override
					public void cancel() {
						KLCZLog.trace(TAG, "您确认取消订单吗");
						finish();
					}
				}).setDialogTitle(R.string.cancelOrder).setCancelText(R.string.yesToClear)
						.setCancelBgDrawable(R.drawable.selector_border6_fill6_radius25_to_fill6t)
						.setCancelTextColor(getResources().getColorStateList(R.color.selector_text_color4))
						.setOKTextColor(getResources().getColorStateList(R.color.selector_text_color4))
						.setOkText(R.string.noToClear).hideDialogContent().show();
			} else {
				finish();
			}
			mWebView.clearHistory();
		}
	}

	private void initListeners() {
		mTitleBar.setOptionClickListener(this);
		mReload.setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		KLCZLog.error(TAG, "onNewIntent");
		setIntent(intent);
		mTitle = getIntent().getStringExtra(TITLE);
		showFlag = getIntent().getIntExtra(SHOWFLAG, KLCZTitleBarView.TYPE_BACK);
		// WeChat's pay reply names no page: the page shown stays
		if (!TextUtils.isEmpty(getIntent().getStringExtra(WEBURL))) {
			mUrl = getIntent().getStringExtra(WEBURL);
			mTitleBar.setActionType(showFlag);
			mWebView.loadUrl(mUrl);
		}
		api.handleIntent(intent, this);
	}

	@Override
	public void finish() {
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		view.removeAllViews();
		super.finish();
	}

	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
		KLCZLog.trace(TAG, "onPayFinish, errCode = " + resp.errCode + "支付成功后的拿到的回应");
		// 2: 分享到微信的回应
		if (resp.getType() == 2) {
			KLCZLog.trace(TAG, "微信分享成功");
			showToast(R.string.tip3);
			new KLCZDialog(WXPayEntryActivity.this, new KLCZDialog.DialogClicker() {

				@Override
				public void ok() {

				}

				@Override
				public void cancel() {

				}
			}).setDialogTitle(R.string.tip3).hideBtnOk().hideBtnCancel().setTopIconImageRes(R.mipmap.sc_fx_1)
					.hideDialogContent().show();
		}

		// 5: 微信支付的回应
		if (resp.getType() == 5 && resp.errCode != 0) {
			if (resp.errCode == -2) {
				Toast.makeText(this, "用户取消支付", Toast.LENGTH_SHORT).show();
			} else {
				showToast("支付失败");
			}
		} else if (resp.getType() == 5) {
			// The order number is the one KLCZWXPayUtil kept when payment started from a wxpay
			// link.
			mOrderNo = KLCZWXPayUtil.getInstance().getmOrderNo();
			// 回调服务器
			callback();
		}
	}

	/**
	 * The first tick fires at once and then roughly every 3 seconds, so about twenty confirmation
	 * requests are sent within 60 seconds. Each tick makes a new request and handler. Polling ends
	 * when MLAliPayCallbackHandler cancels the timer, or silently when time runs out, because
	 * onFinish is empty.
	 */
	private void callback() {
		timer = new CountDownTimer(60 * 1000, 3 * 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				mlAliPayCallback = new MLAliPayCallback();
				mlAliPayCallbackHandler = new MLAliPayCallbackHandler();
				KLCZLog.trace(TAG, "发送回调请求,请求的地址是：" + ProtoConst.URL_DY_ALIPAY_CALLBACK + mOrderNo);
				mlAliPayCallback.SendRequest(mlAliPayCallbackHandler, mOrderNo);
			}

			@Override
			public void onFinish() {

			}
		};

		timer.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.reload:
				// 重新加载一次网络
				loadUrl();
				break;

			default:
				break;
		}
	}

	/**
	 * Handles the cart count request sent from goBackHistory. It hides the inherited progress bar
	 * first, then, on MSG_RESP_OK, either stores the cart info and refreshes the icon when mRet is
	 * 1 or shows the server message. Other codes are only logged.
	 */
	private class MLDyShoppingCartHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressBar();
			switch (msg.what) {
				case ProtoConst.MSG_RESP_OK: {
					KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlDyShoppingCart.mRet) + "\n" + "mMsg = "
							+ mlDyShoppingCart.mMsg);
					if (mlDyShoppingCart.mRet == 1) {
						KLCZConfig.setShoppingCertStatus(mlDyShoppingCart.mShoppingCartInfo);
						setShoppingCertStatus();
					} else {
						KLCZLog.trace(TAG, mlDyShoppingCart.mMsg);
						Toast.makeText(WXPayEntryActivity.this, mlDyShoppingCart.mMsg, Toast.LENGTH_LONG).show();
					}
				}
					break;

				default:
					KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
					KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlDyShoppingCart.mRet) + "\n" + "mMsg = "
							+ mlDyShoppingCart.mMsg);
					break;
			}
		}
	}

	/**
	 * Reads the shared mlAliPayCallback fields. Polling stops on the first reply with mRet 1,
	 * which then loads mNextUrl into an emptied history and cache. Because timer is set to null
	 * there, later replies from requests still in flight are ignored.
	 */
	private class MLAliPayCallbackHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1001: {
					KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlAliPayCallback.mRet) + "\n" + "mMsg = "
							+ mlAliPayCallback.mMsg);
					if (mlAliPayCallback.mRet == 1 && timer != null) {
						KLCZLog.trace(TAG, "回调数据库成功");
						timer.cancel();
						timer = null;
						mWebView.clearHistory();
						mWebView.clearCache(false);
						mWebView.loadUrl(mlAliPayCallback.mNextUrl);
					}
				}
					break;

				default:
					KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
					KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlAliPayCallback.mRet) + "\n" + "mMsg = "
							+ mlAliPayCallback.mMsg);
					break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		mRootView.removeView(mWebView);
		mWebView.destroy();
		if (cookieManager != null) {
			cookieManager.removeAllCookie();
		}
		mWebView = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (TextUtils.equals(KLCZConsts.ONLINE_STORE_URL, mUrl)) {
			uMengPageTitle = "热卖商城";
		} else if (TextUtils.equals(KLCZConsts.SELF_ORDER_URL, mUrl)) {
			uMengPageTitle = "我的订单";
		} else if (TextUtils.equals(KLCZConsts.WALLET_URL, mUrl)) {
			uMengPageTitle = "我的积分";
		} else if (TextUtils.equals(mUrl, KLCZConfig.getSchoolUrl())) {
			uMengPageTitle = "导游学堂";
		}

		MobclickAgent.onPageStart(uMengPageTitle);
		if (isSetAddrFlag) {
			isSetAddrFlag = false;
			mRequestAddress = KLCZConfig.getResponseAddressToServer();
			if (TextUtils.isEmpty(mRequestAddress)) {
				mRequestAddress = new JSONObject().toString();
			}

			KLCZLog.trace(TAG, "向服务器返回地址的数据  " + mRequestAddress);
			mWebView.callHandler("klcz_sendData", mRequestAddress, new CallBackFunction() {

				@Override
				public void onCallBack(String data) {
					KLCZLog.trace(TAG, "传递给服务器数据为:" + mRequestAddress + "..服务器返回数据为：" + data);
				}
			});
		} else if (isSetTravelAgencyFlag) {
			isSetTravelAgencyFlag = false;
			mRequestTravelAgency = KLCZConfig.getTravelAgency();
			if (TextUtils.isEmpty(mRequestTravelAgency)) {
				mRequestTravelAgency = new JSONObject().toString();
			}

			KLCZLog.trace(TAG, "向服务器返回旅行社的数据  " + mRequestTravelAgency);
			mWebView.callHandler("klcz_sendTravelAgencyData", mRequestTravelAgency,
					new CallBackFunction() {

						@Override
						public void onCallBack(String data) {
							KLCZLog.trace(TAG, "传递给服务器数据为:" + mRequestTravelAgency + "..服务器返回数据为：" + data);
						}
					});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(uMengPageTitle);
		// The current page reloads every time the activity pauses, including when it opens the
		// address or travel agency screens.
		mWebView.reload();
	}

	/**
	 * Answers any unhandled bridge message with a fixed acknowledgement, if the page supplied a
	 * callback.
	 */
	public class DefaultHandler implements BridgeHandler {

		@Override
		public void handler(String data, CallBackFunction function) {
			if (function != null) {
				function.onCallBack("我收到web发来的消息了");
			}
		}

	}
}
