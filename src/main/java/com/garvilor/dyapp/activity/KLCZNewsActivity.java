/*
 * Shows a list of news items fetched when the screen is created, with a title-bar link to the
 * collection screen and a search row that opens the news search screen. sendRcmdListRequest sends
 * the request through an MLRcmdListNews object. MLRcmdListNewsHandler reads the parsed result off
 * that same object when the response arrives and hands the list to the adapter. Without a
 * connection, or when the request fails, the data layout gives way to the no-connection view,
 * whose reload button sends the request again.
 */
package com.garvilor.dyapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.adapter.DividerItemSpace16Decoration;
import com.garvilor.dyapp.adapter.KLCZNewsAdapter;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLRcmdListNews;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZDensityUtil;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * 地点资讯页面
 */
public class KLCZNewsActivity extends KLCZBaseActivity implements KLCZTitleBarView.OnOptionClickListener, View.OnClickListener {

	private static final String TAG = KLCZNewsActivity.class.getSimpleName();
	private KLCZTitleBarView mTitleBar;
	private RecyclerView mAddrList;
	private LinearLayoutManager mLayoutManager;
	private KLCZNewsAdapter adapter;
	private MLRcmdListNews mlRcmdListNews;
	private MLRcmdListNewsHandler mlRcmdListNewsHandler;
	private LinearLayout mDataLayout;
	private LinearLayout mSearchLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_klcznews);
		initView();
		initData();
		initListeners();
	}

	/**
	 * Resuming only reports the page to analytics; after creation the list is refetched only
	 * through the reload button.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("地点资讯");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("地点资讯");
	}

	private void initView() {
		mTitleBar = (KLCZTitleBarView) findViewById(R.id.klczTitleBar);
		mSearchLayout = (LinearLayout) findViewById(R.id.searchLayout);
		mAddrList = (RecyclerView) findViewById(R.id.addrList);
		mNoConnView = findViewById(R.id.view_no_conn);
		mReload = (TextView) mNoConnView.findViewById(R.id.reload);
		mDataLayout = (LinearLayout) findViewById(R.id.dataLayout);
	}

	private void initData() {
		mTitleBar.setTitle(R.string.newsList);
		// back image plus text action
		mTitleBar.setActionType(KLCZTitleBarView.TYPE_BACK | KLCZTitleBarView.TYPE_TEXT_ACTION);
		mTitleBar.setTextActionText(R.string.myCcolleation);
		mTitleBar.setLineUnVisiable();
		mAddrList.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(this);
		mAddrList.setLayoutManager(mLayoutManager);
		int dividerHeight = KLCZDensityUtil.dip2px(this, 16);
		mAddrList.addItemDecoration(new DividerItemSpace16Decoration(
				RecyclerView.VERTICAL, dividerHeight));
		adapter = new KLCZNewsAdapter(this);
		mAddrList.setAdapter(adapter);
		// The first fetch happens here, once per creation; the views it toggles come from
		// initView, which must run before this.
		sendRcmdListRequest();
	}

	private void initListeners() {
		mTitleBar.setOptionClickListener(this);
		mSearchLayout.setOnClickListener(this);
		mReload.setOnClickListener(this);
	}

	/**
	 * With a connection, the request and handler are created on first use and reused, the token is
	 * reset before each send, and the progress bar stays up until the handler dismisses it on any
	 * response. Without one, nothing is sent and the no-connection view is shown.
	 */
	private void sendRcmdListRequest() {
		if (KLCZCommonUtils.isNetworkConnected(this)) {
			mNoConnView.setVisibility(View.GONE);
			mDataLayout.setVisibility(View.VISIBLE);
			if (mlRcmdListNews == null)
				mlRcmdListNews = new MLRcmdListNews();
			if (mlRcmdListNewsHandler == null)
				mlRcmdListNewsHandler = new MLRcmdListNewsHandler();
			mlRcmdListNews.setAccessToken(KLCZConfig.getAccessToken());
			mlRcmdListNews.SendRequest(mlRcmdListNewsHandler);
			showProgressBar(this);
		} else {
			showToast(R.string.tip46);
			KLCZLog.trace(TAG, getString(R.string.tip46));
			mNoConnView.setVisibility(View.VISIBLE);
			mDataLayout.setVisibility(View.GONE);
		}
	}

	private class MLRcmdListNewsHandler extends Handler {
		/**
		 * Shadows the activity's TAG, so lines logged from the handler carry the handler's class
		 * name.
		 */
		private final String TAG = MLRcmdListNewsHandler.class.getSimpleName();

		@Override
		public void handleMessage(Message msg) {
			dismissProgressBar();
			switch (msg.what) {
			// Only MSG_RESP_OK reads the response fields; other values go to LookupErrorMessages as error
			// codes.
			case ProtoConst.MSG_RESP_OK:
				KLCZLog.trace(TAG, "mRet = "
						+ Integer.toString(mlRcmdListNews.mRet) + "\nmMsg = "
						+ mlRcmdListNews.mMsg);
				// Only mRet 1 means success here; every other value, including 90 and above, just
				// logs and toasts the server message.
				if (mlRcmdListNews.mRet == 1) {
					// An empty list leaves the adapter untouched, so whatever it showed before
					// stays on screen.
					if (mlRcmdListNews.mNewsList.size() > 0) {
						adapter.setNewsList(mlRcmdListNews.mNewsList);
					}
				} else {
					KLCZLog.trace(TAG, mlRcmdListNews.mMsg);
					showToast(mlRcmdListNews.mMsg);
				}
				break;
			// Any other code counts as a failed request: the reload view replaces the data layout
			// and the error text is only logged.
			default:
				mNoConnView.setVisibility(View.VISIBLE);
				mDataLayout.setVisibility(View.GONE);
				KLCZLog.trace(TAG,
						"error : " + MLProtoBase.LookupErrorMessages(msg.what));
				KLCZLog.trace(TAG, "mRet = "
						+ Integer.toString(mlRcmdListNews.mRet) + "\nmMsg = "
						+ mlRcmdListNews.mMsg);
				break;
			}

		}
	}

	@Override
	public void onOptionClick(int action) {
		switch (action) {
		case KLCZTitleBarView.ACTION_BACK:
			// back
			finish();
			break;
		case KLCZTitleBarView.ACTION_TEXT_ACTION:
			// text action
			KLCZCommonUtils.jumpToSpecificActivity(this,
					KLCZCollectionActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The search row is a plain clickable layout that opens the news search screen.
		case R.id.searchLayout:
			KLCZCommonUtils.jumpToSpecificActivity(this,
					KLCZNewsSearchActivity.class);
			break;
		case R.id.reload:
			sendRcmdListRequest();
			break;
		default:
			break;
		}
	}
}
