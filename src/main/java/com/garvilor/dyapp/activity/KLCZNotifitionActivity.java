/*
 * Shows a list of notifications that reloads each time the screen resumes and on every
 * pull-to-refresh. Each load first checks connectivity. With no network it shows a no-connection
 * view with a reload button. Otherwise it sends a new MLDyRecvMsg with the access token and a new
 * MLDyRecvMsgHandler. The handler stops the refresh spinner, stores the unread count on success,
 * and then either fills the adapter or shows an empty-state tip.
 */
package com.garvilor.dyapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.adapter.KLCZNotifitionAdapter;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLDyRecvMsg;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * 消息页面
 * 
 */
public class KLCZNotifitionActivity extends KLCZBaseActivity implements
		KLCZTitleBarView.OnOptionClickListener, View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	private static final String TAG = KLCZNotifitionActivity.class
			.getSimpleName();
	private KLCZTitleBarView mTitleBar;
	private SwipeRefreshLayout mSwipeRefreshWidget;

	private View mNoNotifitionView;
	private TextView mNoTuanTip;

	private ListView mListView;

	private MLDyRecvMsg mDyRecvMsg;
	private KLCZNotifitionAdapter mNotifitionAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so the inflated views use
		// it.
		KLCZCommonUtils.setThemeByLevel(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifition);
		initView();
		initData();
		initListeners();
	}

	private final String STATISTICS_LABEL = "平台通知";

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(STATISTICS_LABEL);
		// The spinner is turned on by hand because calling onRefresh directly, unlike a user
		// swipe, does not show the indicator.
		mSwipeRefreshWidget.setRefreshing(true);
		onRefresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(STATISTICS_LABEL);
	}

	private void initView() {
		mTitleBar = (KLCZTitleBarView) findViewById(R.id.klczTitleBar);
		mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
		mNoConnView = findViewById(R.id.view_no_conn);
		mNoNotifitionView = findViewById(R.id.view_no_tuan);
		mNoTuanTip = (TextView) mNoNotifitionView.findViewById(R.id.tip);
		mReload = (TextView) mNoConnView.findViewById(R.id.reload);
		mListView = (ListView) findViewById(R.id.xList);

	}

	private void initData() {
		mTitleBar.setTitle(R.string.notifition);
		mTitleBar.setActionType(KLCZTitleBarView.TYPE_BACK);
		mNotifitionAdapter = new KLCZNotifitionAdapter(this);
		mListView.setAdapter(mNotifitionAdapter);
		//设置下来刷新加载动画的颜色
		mSwipeRefreshWidget.setColorSchemeResources(R.color.color_3);
	}

	private void initListeners() {
		mTitleBar.setOptionClickListener(this);
		mReload.setOnClickListener(this);
		mSwipeRefreshWidget.setOnRefreshListener(this);
	}

	@Override
	public void onOptionClick(int action) {
		// Only the back action is handled; every other action is ignored.
		switch (action) {
		case KLCZTitleBarView.ACTION_BACK:
			finish();
			break;
		}
	}

	/**
	 * 进入页面或下拉时，刷新页面
	 */
	@Override
	public void onRefresh() {
		KLCZLog.trace(TAG, "下拉刷新");
		sendRequest();
	}

	/**
	 * Returns true on both paths; the result is ignored by its callers.
	 */
	private boolean sendRequest() {
		if (KLCZCommonUtils.isNetworkConnected(this)) {
			mNoConnView.setVisibility(View.GONE);
			mSwipeRefreshWidget.setVisibility(View.VISIBLE);
			// A fresh request object and handler are made on each call; the handler reads the
			// results through the mDyRecvMsg field.
			mDyRecvMsg = new MLDyRecvMsg();
			MLDyRecvMsgHandler mDyRecvMsgHandler = new MLDyRecvMsgHandler();
			mDyRecvMsg.setAccessToken(KLCZConfig.getAccessToken());
			mDyRecvMsg.SendRequest(mDyRecvMsgHandler);
		} else {
			showToast(R.string.tip46);
			KLCZLog.trace(TAG, getString(R.string.tip46));
			mNoConnView.setVisibility(View.VISIBLE);
			mSwipeRefreshWidget.setVisibility(View.GONE);
			// Stops the spinner here because no reply will arrive to stop it.
			mSwipeRefreshWidget.setRefreshing(false);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retries through the same path as pull-to-refresh, but without turning the spinner on
		// first.
		case R.id.reload:
			sendRequest();
			break;
		}

	}



    private class MLDyRecvMsgHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Stopped first so that every reply, successful or not, ends the refresh animation.
            mSwipeRefreshWidget.setRefreshing(false);
            switch (msg.what) {
            case ProtoConst.MSG_RESP_OK:
                KLCZLog.trace(TAG, "mRet = "
                                + Integer.toString(mDyRecvMsg.mRet)
                                + "\nmMsg = " + mDyRecvMsg.mMsg
                                + "\n参数是：" + mDyRecvMsg.mMsgs
                                + "\n mParamTuanId = "
                                + mDyRecvMsg.mParamTuanId + "");
                // Any mRet other than 1 shows the same empty-state tip as an empty list.
                if (mDyRecvMsg.mRet == 1) {
                    // 设置未读总数
                    KLCZConfig.setNotifitionUnReadNum(mDyRecvMsg.mUnreadMsgCount);
                    KLCZLog.trace(TAG, "mMsgs -> total "
                                    + Integer.toString(mDyRecvMsg.mMsgs.size())
                            );
                    if (mDyRecvMsg.mMsgs.size()>0) {
                        mNoNotifitionView.setVisibility(View.GONE);
                        // The adapter is updated only for a non-empty list; an empty result leaves
                        // its previous rows in place behind the tip view.
                        mNotifitionAdapter.setData(mDyRecvMsg.mMsgs);

                    } else {
                        mNoNotifitionView.setVisibility(View.VISIBLE);
                        mNoTuanTip
                                .setText(R.string.tip53);
                    }

                } else {
                    mNoNotifitionView.setVisibility(View.VISIBLE);
                    mNoTuanTip.setText(R.string.tip53);
                }
                break;
            // Unknown or error codes are only logged; the views keep their current state.
            default: // 未知的消息类型
                KLCZLog.trace(TAG, "error : "
                                + MLProtoBase
                                        .LookupErrorMessages(msg.what));
                KLCZLog.trace(TAG, "mRet = "
                                + Integer.toString(mDyRecvMsg.mRet)
                                + "\nmMsg = " + mDyRecvMsg.mMsg);
                break;
            }
        }
    }
}
