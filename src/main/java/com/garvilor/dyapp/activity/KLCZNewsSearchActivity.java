/*
 * Runs a news search screen. On creation it parses the stored search history from KLCZConfig as
 * JSON, reverses the stored order, and lists at most ten entries, or shows a tip view when there
 * are none. Tapping the search button or a history entry sends an MLMsgSearchNews request with the
 * current access token, shows a progress bar and hides the keyboard. MLMsgSearchNewsHandler
 * receives the reply, dismisses the progress bar and, when results come back, swaps the history
 * list for the result list. The request object and its handler are created once and reused by
 * every later search.
 */
package com.garvilor.dyapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.adapter.DividerItemSpace16Decoration;
import com.garvilor.dyapp.adapter.KLCZNewsAdapter;
import com.garvilor.dyapp.adapter.KLCZNewsHistoryAdapter;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLMsgSearchNews;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZDensityUtil;
import com.garvilor.dyapp.util.KLCZLog;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 资讯搜索页面
 * 
 */
public class KLCZNewsSearchActivity extends KLCZBaseActivity implements
        View.OnClickListener, KLCZNewsHistoryAdapter.OnItemClickListener {

    private static final String TAG = KLCZNewsSearchActivity.class
            .getSimpleName();

    private TextView mBackView;
    private TextView mSearch; // 点搜索
    private ImageView mClearSearchContent; // 点击叉号---清除内容
    private EditText mSearchView; // 搜索框
    private TextView mSearchResult; // 历史搜索 or 搜索结果
    private View mNoHistoryView;
    private TextView mNoHistoryTipView;
    private LinearLayout mListLayout;
    private RecyclerView mHistoryRecyclerView;
    private RecyclerView recyclerView;

    private KLCZNewsAdapter newsAdapter;
    private KLCZNewsHistoryAdapter newsHistoryAdapter;

    /**
     * Starts as the result list's manager, but initData reassigns it to the history list's manager
     * when history exists, so afterwards it no longer refers to the result list.
     */
    private LinearLayoutManager mLayoutManager;
    /**
     * Created lazily on the first search and reused; the handler reads mRet, mMsg and mNewsList
     * from this same object after the reply arrives.
     */
    private MLMsgSearchNews mlMsgSearchNews;

    private MLMsgSearchNewsHandler mlMsgSearchNewsHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_klcznews_search);
        // initView must run first because initData and initListeners use the views it looks up.
        initView();
        initData();
        initListeners();
    }

    /**
     * Page name reported to MobclickAgent; onResume and onPause pass the same label to onPageStart
     * and onPageEnd.
     */
    private final String STATISTICS_LABEL = "资讯搜索";

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(STATISTICS_LABEL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(STATISTICS_LABEL);
    }

    private void initView() {
        mBackView = (TextView) findViewById(R.id.title_back);
        mSearch = (TextView) findViewById(R.id.search);
        mClearSearchContent = (ImageView) findViewById(R.id.clearSearchContent);
        mSearchView = (EditText) findViewById(R.id.searchView);
        mNoHistoryView = findViewById(R.id.view_no_History);
        mNoHistoryTipView = (TextView) mNoHistoryView.findViewById(R.id.tip);
        mListLayout = (LinearLayout) findViewById(R.id.listLayout);
        mHistoryRecyclerView = (RecyclerView) findViewById(R.id.history);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        mSearchResult = (TextView) findViewById(R.id.searchResult);
    }

    private void initData() {
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // Gap between result items is 16 dp converted to pixels by KLCZDensityUtil.
        int dividerHeight = KLCZDensityUtil.dip2px(this, 16);
        recyclerView.addItemDecoration(new DividerItemSpace16Decoration(mLayoutManager.getOrientation(), dividerHeight));
        newsAdapter = new KLCZNewsAdapter(this);
        recyclerView.setAdapter(newsAdapter);

        Gson gson = new Gson();
        // Parsed into a raw ArrayList, so elements are treated as strings only where the history
        // adapter uses them.
        ArrayList<String> historyList = gson.fromJson(
                KLCZConfig.getNewsHistory(), ArrayList.class);
        // Reverses the stored order, so the last stored entry is listed first.
        Collections.reverse(historyList);
        // Set before the branch so the no-history view already has its text when it is shown.
        mNoHistoryTipView.setText(R.string.tip87);
        
        
        if(historyList.size()>0){
            mListLayout.setVisibility(View.VISIBLE);
            mNoHistoryView.setVisibility(View.GONE);
            mSearchResult.setText(R.string.histroy);
            mHistoryRecyclerView.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(this);
            mHistoryRecyclerView.setLayoutManager(mLayoutManager);
            mHistoryRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            newsHistoryAdapter = new KLCZNewsHistoryAdapter(this);
            mHistoryRecyclerView.setAdapter(newsHistoryAdapter);
            // Caps the list at ten. With 15 stored entries, subList(0, 10) keeps the first ten
            // after reversal, which are the last ten stored.
            if(historyList.size()>10){
                newsHistoryAdapter.setHistoryList(historyList.subList(0, 10));
            }else{
                newsHistoryAdapter.setHistoryList(historyList);
            }
        }else{
            mListLayout.setVisibility(View.GONE);
            mNoHistoryTipView.setVisibility(View.VISIBLE);
        }

    }

    private void initListeners() {
        mSearch.setOnClickListener(this);
        mClearSearchContent.setOnClickListener(this);
        mBackView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_back:
            finish();
            break;
        case R.id.clearSearchContent:
            mSearchView.setText("");
            break;
        case R.id.search:
            // The text is sent as typed; an empty box still sends a request.
            String searchContent = mSearchView.getText().toString();
            sendSearchRequest(searchContent);
            //搜索时候，隐藏输入框
            KLCZCommonUtils.hideInputState(this);
            break;
        }
    }

    private void sendSearchRequest(String searchContent) {
        if (mlMsgSearchNews == null) {
            mlMsgSearchNews = new MLMsgSearchNews();
        }
        if (mlMsgSearchNewsHandler == null) {
            mlMsgSearchNewsHandler = new MLMsgSearchNewsHandler();
        }
        mlMsgSearchNews.setAccessToken(KLCZConfig.getAccessToken());
        mlMsgSearchNews.SendRequest(mlMsgSearchNewsHandler, searchContent);
        // The handler dismisses this bar on every reply, whatever the message code.
        showProgressBar(this);
    }

    /**
     * Created from onClick or onItemClickListener on the UI thread, so it is bound to that
     * thread's looper and handleMessage can update views directly.
     */
    private class MLMsgSearchNewsHandler extends Handler {

        private final String TAG = MLMsgSearchNewsHandler.class
                .getSimpleName();

        @Override
        public void handleMessage(Message msg) {
            dismissProgressBar();
            switch (msg.what) {
            // Only MSG_RESP_OK reads the response fields. Any other code is only logged.
            case ProtoConst.MSG_RESP_OK:
                KLCZLog.trace(TAG,
                        "mRet = "
                                + Integer
                                .toString( mlMsgSearchNews.mRet)
                                + "\nmMsg = "
                                + mlMsgSearchNews.mMsg);
                // mRet 1 means success. A value of 90 or more shows a dialog with tip61. Any other
                // value, for example 0, logs the server's mMsg and shows it as a toast.
                if (mlMsgSearchNews.mRet == 1) {
                    //搜索成功，隐藏，历史列表，显示搜索结果列表
                    if(mlMsgSearchNews.mNewsList.size()>0){
                        mListLayout.setVisibility(View.VISIBLE);
                        mNoHistoryView.setVisibility(View.GONE);
                        mHistoryRecyclerView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // History is saved only when the search returns at least one result, and
                        // it uses the content recorded on the request object.
                        KLCZConfig.setNewsHistory(mlMsgSearchNews.mParamSearchContent);
                        mSearchResult.setText(R.string.searchResult);
                        newsAdapter.setNewsList(mlMsgSearchNews.mNewsList);
                    }else{
                        showToast(R.string.tip88);
                        KLCZLog.trace(TAG, getString(R.string.tip88));
                    }
                } else if (mlMsgSearchNews.mRet >= 90) {
                    setDialogBt1(R.string.tip61);
                }else {
                    KLCZLog.trace(TAG, mlMsgSearchNews.mMsg);
                    showToast(mlMsgSearchNews.mMsg);
                }
                break;
            // Non-OK codes are only logged, with their looked-up error text; the visible lists
            // stay as they were.
            default: // 未知的消息类型
                KLCZLog.trace(TAG,
                        "error : "
                                + MLProtoBase
                                .LookupErrorMessages(msg.what));
                KLCZLog.trace(TAG,
                        "mRet = "
                                + Integer
                                .toString( mlMsgSearchNews.mRet)
                                + "\nmMsg = "
                                + mlMsgSearchNews.mMsg);
                break;
            }
        }
    }

    /**
     * 点击搜索
     */
    @Override
    public void onItemClickListener(String searchKey) {
        // Saved before the request is sent. Typed searches, by contrast, are saved only after they
        // return results.
        KLCZConfig.setNewsHistory(searchKey);
        mSearchView.setText(searchKey);
        // Puts the cursor after the filled-in text.
        mSearchView.setSelection(searchKey.length());
        sendSearchRequest(searchKey);
        KLCZCommonUtils.hideInputState(this);
    }


}
