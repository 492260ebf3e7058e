/*
 * Shows the user's collected news items in a pull-to-refresh list, reloading them on every resume,
 * on pull-down and on the reload button. sendCollectionListRequest checks the network, then sends
 * a single reused MLNewsCollectionList request with the current access token.
 * MLNewsCollectionListHandler receives the outcome and reads the results back off that same
 * request object. Three views share the screen: the no-connection view, the no-collection view and
 * the refresh layout holding the list; each path sets which of them is visible.
 */
package com.garvilor.dyapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.adapter.DividerItemSpace16Decoration;
import com.garvilor.dyapp.adapter.KLCZNewsAdapter;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLNewsCollectionList;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZDensityUtil;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.umeng.analytics.MobclickAgent;

public class KLCZCollectionActivity extends KLCZBaseActivity implements KLCZTitleBarView.OnOptionClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private static final String TAG = KLCZCollectionActivity.class.getSimpleName();
    private KLCZTitleBarView mTitleBar;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private RecyclerView mCollectionList;
    private LinearLayoutManager mLayoutManager;
    private KLCZNewsAdapter adapter;
    private MLNewsCollectionList mlNewsCollectionList;
    private MLNewsCollectionListHandler mlNewsCollectionListHandler;
    private View mNoCollectionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_klczcollection);
        // Views must be found before initData configures them and initListeners attaches to them.
        initView();
        initData();
        initListeners();

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("收藏");
        // Refreshing here means the list is fetched again each time the screen comes back into
        // view, not just on creation.
        onRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("收藏");
    }

    private void initView() {
        mTitleBar = (KLCZTitleBarView) findViewById(R.id.klczTitleBar);
        mNoConnView = findViewById(R.id.view_no_conn);
        // The reload button lives inside the no-connection view, so it is looked up from that view
        // rather than from the activity.
        mReload = (TextView) mNoConnView.findViewById(R.id.reload);
        mNoCollectionView = findViewById(R.id.view_no_coll);
        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        mCollectionList = (RecyclerView) findViewById(R.id.addrList);
    }

    private void initData() {
        mTitleBar.setTitle(R.string.collectionList);
        mTitleBar.setActionType(KLCZTitleBarView.TYPE_BACK);
        // The list's own size does not depend on its contents, which lets RecyclerView skip
        // relayout of itself when items change.
        mCollectionList.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mCollectionList.setLayoutManager(mLayoutManager);
        int space16 = KLCZDensityUtil.dip2px(this, 16.0F);
        // Spacing between items is 16dp, converted to pixels for this screen's density.
        mCollectionList.addItemDecoration(new DividerItemSpace16Decoration(RecyclerView.VERTICAL, space16));
        adapter = new KLCZNewsAdapter(this);
        mCollectionList.setAdapter(adapter);
        // 设置指示器颜色
        mSwipeRefreshWidget.setColorSchemeResources(R.color.color_3);
    }

    /**
     * 发送快讯收藏列表请求
     */
    private void sendCollectionListRequest() {
        // Offline, no request is sent at all; the no-connection view with its reload button
        // replaces the list.
        if (KLCZCommonUtils.isNetworkConnected(this)) {
            mNoConnView.setVisibility(View.GONE);
            mSwipeRefreshWidget.setVisibility(View.VISIBLE);
            // 创建声明请求变量
            if (mlNewsCollectionList == null) {
                // Created once and reused; the handler reads mRet, mMsg and mCollectionNews from
                // this same object.
                mlNewsCollectionList = new MLNewsCollectionList();
            }

            if (mlNewsCollectionListHandler == null) {
                // Constructed on the UI thread, so handleMessage runs there and may touch views
                // directly.
                mlNewsCollectionListHandler = new MLNewsCollectionListHandler();
            }

            // The token is read again on each send, so a changed token is picked up.
            mlNewsCollectionList.setAccessToken(KLCZConfig.getAccessToken());
            mlNewsCollectionList.SendRequest(mlNewsCollectionListHandler);
        } else {
            showToast(R.string.tip46);
            KLCZLog.trace(TAG, getString(R.string.tip46));
            mNoConnView.setVisibility(View.VISIBLE);
            mSwipeRefreshWidget.setVisibility(View.GONE);
            // Stops a spinner started by onRefresh, since no response will arrive to stop it.
            mSwipeRefreshWidget.setRefreshing(false);
        }
    }

    // 快讯收藏列表请求响应定义
    private class MLNewsCollectionListHandler extends Handler {

        private final String TAG = MLNewsCollectionListHandler.class.getSimpleName();

        @Override
        public void handleMessage(Message msg) {
            // Runs before the switch, so the spinner stops for success and error alike.
            mSwipeRefreshWidget.setRefreshing(false);
            switch (msg.what) {
                // MSG_RESP_OK is the no-exception result. mRet == 1 then means the server reported
                // success.
                case ProtoConst.MSG_RESP_OK:// 没异常
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlNewsCollectionList.mRet)
                            + "\nmMsg = " + mlNewsCollectionList.mMsg);

                    if (mlNewsCollectionList.mRet == 1) {
                        // An empty list shows the no-collection view instead of an empty
                        // RecyclerView.
                        if (mlNewsCollectionList.mCollectionNews.size() > 0) {
                            mNoCollectionView.setVisibility(View.GONE);
                            mSwipeRefreshWidget.setVisibility(View.VISIBLE);
                            adapter.setNewsList(mlNewsCollectionList.mCollectionNews);
                        } else {
                            mNoCollectionView.setVisibility(View.VISIBLE);
                            mSwipeRefreshWidget.setVisibility(View.GONE);
                        }
                    } else {
                        // A server-side failure looks the same as having no collections; mMsg only
                        // goes to the log.
                        mNoCollectionView.setVisibility(View.VISIBLE);
                        mSwipeRefreshWidget.setVisibility(View.GONE);
                        KLCZLog.trace(TAG, mlNewsCollectionList.mMsg);
                    }

                    break;

                default:
                    // On a transport error only the log is written; the visible views are left as
                    // they were.
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));

                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlNewsCollectionList.mRet)
                            + "\nmMsg = " + mlNewsCollectionList.mMsg);
                    break;
            }
        }
    }

    private void initListeners() {
        mTitleBar.setOptionClickListener(this);
        mReload.setOnClickListener(this);
        mSwipeRefreshWidget.setOnRefreshListener(this);
    }

    @Override
    public void onOptionClick(int optionType) {
        switch (optionType) {
            // Only the back option (close) is handled; other types are ignored.
            case KLCZTitleBarView.ACTION_BACK:
                finish();
                break;
        }

    }

    @Override
    public void onRefresh() {
        KLCZLog.trace(TAG, "下拉刷新");
        // Switches the spinner on explicitly, so it also shows when onRefresh is called from
        // onResume rather than by a pull.
        mSwipeRefreshWidget.setRefreshing(true);
        sendCollectionListRequest();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reload:// 点击重新加载
                // Unlike onRefresh, this does not switch the spinner on; the handler still
                // switches it off when the response arrives.
                sendCollectionListRequest();
                break;
        }
    }
}
