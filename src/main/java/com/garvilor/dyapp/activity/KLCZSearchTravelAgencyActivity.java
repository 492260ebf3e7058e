/*
 * Lets the user search travel agencies by text, shows the results or the stored pick history in
 * one list, and stores the tapped agency as the current choice. onCreate finds the views, then
 * builds the adapter seeded with the history and adds a header row, then wires the listeners. The
 * search button sends a query, and its reply comes back on MLSearchTravelAgencyHandler, which
 * swaps the header title and hands the results to the adapter. Tapping an agency writes it as JSON
 * to KLCZConfig, both as the current choice and into the history set, then closes the screen.
 * Leaving by the title or the back key first asks for confirmation.
 */
package com.garvilor.dyapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.adapter.KLCZSearchTravelAgencyAdapter;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.data.TravelAgency;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLQueryTravelAgencyInfo;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZDialog;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class KLCZSearchTravelAgencyActivity extends KLCZBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = KLCZSearchTravelAgencyActivity.class.getSimpleName();
    private TextView mBackView;
    private EditText mSearchView;
    private TextView mSearch;
    private ImageView mClearSearchContent;
    /**
     * Trimmed text from the last press of the search button, and the query sent with the request.
     */
    private String mSearchContent;
    private TextView listHeaderTitleView;

    private ListView mTravelAgencyList;
    private KLCZSearchTravelAgencyAdapter mSearchTravelAgencyAdapter;
    private View mEmptyView;
    /**
     * Replaced on every search; the handler reads the reply fields (mRet, mMsg, mTravelAgencyList)
     * through this field, so it sees the latest request object.
     */
    private MLQueryTravelAgencyInfo mlQueryTravelAgencyInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_klczsearch_travelagency);
        // Must come before initData and initListeners, which both use the views found here.
        initView();
        initData();
        initListeners();
    }

    private void initView() {
        this.mBackView = (TextView) findViewById(R.id.title_back);
        this.mTravelAgencyList = (ListView) findViewById(R.id.totelList);
        this.mEmptyView = findViewById(R.id.emptyView);
        this.mSearch = (TextView) findViewById(R.id.search);
        this.mClearSearchContent = (ImageView) findViewById(R.id.clearSearchContent);
        this.mSearchView = (EditText) findViewById(R.id.searchView);
    }

    private void initData() {
        mSearchView.setHint(R.string.searchTravel);

        if (mSearchTravelAgencyAdapter == null) {
            mSearchTravelAgencyAdapter = new KLCZSearchTravelAgencyAdapter(this);
        }
        // Before any search the list shows the stored history; the header title says history until
        // a search returns results.
        mSearchTravelAgencyAdapter.setmTravelAgencyHistory(KLCZConfig.getTravelAgencyHistoryList());
        this.mTravelAgencyList.setAdapter(mSearchTravelAgencyAdapter);
        // Shown in place of the list rows while the adapter reports nothing to show.
        this.mTravelAgencyList.setEmptyView(mEmptyView);

        View listHeaderView = View.inflate(this, R.layout.travelagencyheaderview, null);
        listHeaderTitleView = (TextView) listHeaderView.findViewById(R.id.title);
        listHeaderTitleView.setText(R.string.histroy);

        // The header becomes row 0, so list positions include it; onItemClick relies on this
        // through the wrapping adapter.
        this.mTravelAgencyList.addHeaderView(listHeaderView);
    }

    private void initListeners() {
        this.mBackView.setOnClickListener(this);
        this.mSearch.setOnClickListener(this);
        this.mClearSearchContent.setOnClickListener(this);
        this.mTravelAgencyList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
               backTip();
                break;
            case R.id.clearSearchContent:
                mSearchView.setText("");
                break;
            case R.id.search:
                // Trimming makes input of only spaces count as empty.
                mSearchContent = mSearchView.getText().toString().trim();
               // The keyboard is hidden before the check, so it also closes when the input is
               // empty.
               KLCZCommonUtils.hideInputState(this);
                if (TextUtils.isEmpty(mSearchContent)) {
                    showToast("请输入搜索内容");
                    KLCZLog.trace(TAG, "搜索内容为空");
                } else {
                    KLCZLog.trace(TAG, "开始搜索旅行社");
                    sendSearchTravelAgencyRequest();
                }
                break;
        }
    }

    /**
     * ok() does nothing and its button is hidden, so the one visible button is the cancel button,
     * labelled with R.string.sure, and its cancel() is what closes the screen.
     */
    private void backTip(){
        new KLCZDialog(this, new KLCZDialog.DialogClicker() {
            @Override
            public void ok() {
            }

            @Override
            public void cancel() {
                finish();
            }
        }).setDialogTitle(R.string.searchTravelTip)
                .hideDialogContent()
                .setCancelTextColor(getResources().getColorStateList(R.color.selector_text_color4))
                .setCancelText(R.string.sure)
                .hideBtnOk()
                .show();
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same confirmation instead of closing at once.
        backTip();
    }

    private void sendSearchTravelAgencyRequest() {
        // A new request object for each search.
        mlQueryTravelAgencyInfo = new MLQueryTravelAgencyInfo();
        // Created on the UI thread from onClick, so its messages are handled there and may touch
        // the views.
        MLSearchTravelAgencyHandler mlSearchTravelAgencyHandler = new MLSearchTravelAgencyHandler();
        mlQueryTravelAgencyInfo.SendRequest(mlSearchTravelAgencyHandler, mSearchContent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent.getAdapter() is the list's wrapping adapter, so position counts the header row
        // and getItem maps it past the header.
        TravelAgency travelAgency = (TravelAgency) parent.getAdapter().getItem(position);
        // the list header has no item behind it
        if (travelAgency == null) {
            return;
        }

        // The same JSON string is the current choice and the history entry; picking the same
        // agency again gives an equal string, so the set keeps one entry.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("travelAgencyID", travelAgency.mId);
        jsonObject.addProperty("travelAgencTel", travelAgency.mOfficerTel);
        jsonObject.addProperty("travelAgency", travelAgency.mTravelAgencyName);
        jsonObject.addProperty("travelAgencyconstact", travelAgency.mOfficerName);

        KLCZConfig.setTravelAgency(jsonObject.toString());
        KLCZLog.trace(TAG, "当前选择的旅行社地址是：" + KLCZConfig.getTravelAgency());

        Set<String> historyList = KLCZConfig.getTravelAgencyHistoryList();
        // Null when no history has been stored yet. A copy otherwise: the set the preferences
        // return must not be changed, or the new entry is not saved.
        historyList = historyList == null ? new HashSet<String>() : new HashSet<String>(historyList);
        historyList.add(jsonObject.toString());

        // Saved before finish so the next open of this screen shows the new entry.
        KLCZConfig.setTravelAgencyHistoryList(historyList);
        Iterator<String> iterator = historyList.iterator();
        while (iterator.hasNext()) {
            KLCZLog.trace(TAG, "当前历史记录是：" + iterator.next());
        }
        // No result intent is set; the choice reaches other screens only through KLCZConfig.
        finish();
    }

    private class MLSearchTravelAgencyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // MSG_RESP_OK is the only code handled as a reply. Any other code is only logged, and the
            // list is left as it was.
            switch (msg.what) {
                case ProtoConst.MSG_RESP_OK:
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlQueryTravelAgencyInfo.mRet) + "\nmMsg = " + mlQueryTravelAgencyInfo.mMsg);
                    // An empty list is a successful reply with no match and goes to the toast
                    // branch.
                    if (mlQueryTravelAgencyInfo.mTravelAgencyList.size() > 0) {
                        for (TravelAgency travelAgency : mlQueryTravelAgencyInfo.mTravelAgencyList) {
                            KLCZLog.trace(TAG, " TravelAgency.mId = " + travelAgency.mId + "\n " +
                                    " TravelAgency.mTravelAgencyName = " + travelAgency.mTravelAgencyName +
                                    " TravelAgency.mOfficerName = " + travelAgency.mOfficerName +
                                    " TravelAgency.mOfficerTel = " + travelAgency.mOfficerTel);
                        }
                        listHeaderTitleView.setText(R.string.searchResult);
                        // The header title now says search results over the rows handed to the
                        // adapter.
                        mSearchTravelAgencyAdapter.setmTravelAgencyData(mlQueryTravelAgencyInfo.mTravelAgencyList);
                    } else {
                        // With no match the list keeps what it showed before, history or earlier
                        // results.
                        showToast(R.string.searchTravelTip1);
                        KLCZLog.trace(TAG, getString(R.string.searchTravelTip1));
                    }
                    break;
                default:
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlQueryTravelAgencyInfo.mRet) + "\nmMsg = " + mlQueryTravelAgencyInfo.mMsg);
            }
        }
    }
}
