/*
 * Lets the user search hotels by text, lists the results, and saves the tapped hotel's name and
 * address to KLCZConfig before closing the screen. The search button hides the keyboard, rejects
 * empty text and calls sendSearchHotelRequest, which creates a new request object and a new
 * handler each time. MLSearchHotelHandler reads the results from the mlSearchHotel field and
 * passes them to the adapter that initData attached to the list. onItemClick reads the Hotel back
 * from that adapter, so the choice reaches the rest of the app only through KLCZConfig.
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
import com.garvilor.dyapp.adapter.KLCZSearchHotelAdapter;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.data.Hotel;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLSearchHotel;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.umeng.analytics.MobclickAgent;

public class KLCZSearchHotelActivity extends KLCZBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = KLCZSearchHotelActivity.class
            .getSimpleName();
    private TextView mBackView;
    private ListView mHotelList;
    private TextView mSearch;
    private EditText mSearchView;
    private KLCZSearchHotelAdapter mSearchHotelAdapter;
    /**
     * Replaced by every search. The handler reads results from whatever instance this field holds
     * when a reply is handled.
     */
    private MLSearchHotel mlSearchHotel;
    private String mSearchContent;
    private ImageView mClearSearchContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_klczsearch_hotel);
        initView();
        initData();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The page name must match the one passed to onPageEnd in onPause so the analytics tool
        // pairs the two calls.
        MobclickAgent.onPageStart("搜索酒店"); // 统计页面
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("搜索酒店");
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mBackView = (TextView) findViewById(R.id.title_back);
        mHotelList = (ListView) findViewById(R.id.totelList);
        mSearch = (TextView) findViewById(R.id.search);
        mClearSearchContent = (ImageView) findViewById(R.id.clearSearchContent);
        mSearchView = (EditText) findViewById(R.id.searchView);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The null check lets the adapter survive a second call, and setAdapter attaches it to the
        // list either way.
        if (mSearchHotelAdapter == null) {
            mSearchHotelAdapter = new KLCZSearchHotelAdapter(this);
        }
        mHotelList.setAdapter(mSearchHotelAdapter);
    }

    private void initListeners() {
        mBackView.setOnClickListener(this);
        mSearch.setOnClickListener(this);
        mClearSearchContent.setOnClickListener(this);
        mHotelList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_back:
            finish();
            break;
        case R.id.clearSearchContent:
            // Only the text box is cleared. The list keeps the last results.
            mSearchView.setText("");
            break;
        case R.id.search:
            // The text is not trimmed, so text made only of spaces is sent as a query.
            mSearchContent = mSearchView.getText().toString();
            // 隐藏输入键盘
            KLCZCommonUtils.hideInputState(KLCZSearchHotelActivity.this);
            if (TextUtils.isEmpty(mSearchContent)) {
                showToast("请输入搜索内容");
                KLCZLog.trace(TAG, "搜索内容为空");
            } else {
                KLCZLog.trace(TAG, "开始搜索酒店");
                sendSearchHotelRequest();
            }
            break;
        default:
            break;
        }

    }

    /**
     * 发送搜索酒店请求
     */
    private void sendSearchHotelRequest() {
        mlSearchHotel = new MLSearchHotel();
        MLSearchHotelHandler mlSearchHotelHandler = new MLSearchHotelHandler();
        mlSearchHotel.SendRequest(mlSearchHotelHandler, mSearchContent);
    }

    private class MLSearchHotelHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // MSG_RESP_OK means a response arrived. Anything else is only logged, and the list keeps its
            // previous contents.
            switch (msg.what) {
            case ProtoConst.MSG_RESP_OK:
                KLCZLog.trace(
                        TAG,
                        "mRet = " + Integer.toString(mlSearchHotel.mRet)
                                + "\nmMsg = " + mlSearchHotel.mMsg);
                // An empty result shows a toast and leaves the previous results in the list.
                if (mlSearchHotel.mHotels.size() > 0) {
                    for (Hotel hotel : mlSearchHotel.mHotels) {
                        KLCZLog.trace(TAG, " hotel.mHname = " + hotel.mHname
                                + "\n  hotel.mHid = " + hotel.mHid
                                + " hotel.mHaddr = " + hotel.mHaddr);
                    }
                    // Replaces the adapter's data with this reply's hotels, which are also the
                    // objects onItemClick later receives.
                    mSearchHotelAdapter.setmHotelData(mlSearchHotel.mHotels);
                } else {
                    showToast(R.string.tip88);
                    KLCZLog.trace(TAG, getString(R.string.tip88));
                }
                break;
            default:
                // On failure the list is left unchanged and nothing is shown to the user.
                KLCZLog.trace(TAG,
                        "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                KLCZLog.trace(TAG,
                        ("mRet = " + Integer.toString(mlSearchHotel.mRet)
                                + "\nmMsg = " + mlSearchHotel.mMsg));
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is taken from the adapter at the tapped position, so it is the Hotel passed in
        // by the most recent successful search.
        Hotel hotel = (Hotel) parent.getAdapter().getItem(position);
        // Name and address are stored as one string joined by a newline. For example, a name A and
        // an address B are stored as "A\nB".
        KLCZConfig.setHotelAddress(hotel.mHname + "\n" + hotel.mHaddr);
        KLCZLog.trace(TAG, "当前选择的酒店地址是："+KLCZConfig.getHotelAddress());
        finish();
    }
}
