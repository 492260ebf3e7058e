/*
 * Shows one important notice together with which yk entries have confirmed receipt of it. The
 * notice comes from the "message" extra and fills a list header along with the user's avatar. The
 * yk list comes from GroupManager. sendRequest sends an MLDyConfirmYkReceipt call for the message
 * id and shows a progress dialog. Its handler dismisses the dialog, stops the list refresh and,
 * when the server returns mRet 1, rebuilds the adapter and shows "received/total". Requests are
 * sent from initData, on every onResume and on pull-to-refresh.
 */
package com.garvilor.dyapp.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.adapter.KLCZImprotantNotifitionAdapter;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.data.GroupManager;
import com.garvilor.dyapp.data.MsgItem;
import com.garvilor.dyapp.data.YkItem;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLDyConfirmYkReceipt;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.CircleImageView;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.garvilor.dyapp.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class KLCZImportantNoticeActivity extends KLCZBaseActivity
        implements KLCZTitleBarView.OnOptionClickListener,
        KLCZTitleBarView.OnDoubleClickListener,
        XListView.IXListViewListener {
    private static final String TAG = KLCZImportantNoticeActivity.class.getSimpleName();
    private KLCZTitleBarView mTitleBar;
    private CircleImageView mUserHeadImg;
    private TextView mStatus, mNotifitionContent, mCustomerCount;
    private MsgItem msgItem;
    private View listHeadView;
    private XListView mXList;


    /**
     * The total is the size of GroupManager's yk list. It stays 0 if that list is null.
     */
    private int mTotalYkCount;
    private KLCZImprotantNotifitionAdapter klczImprotantNotifitionAdapter;
    private ArrayList<YkItem> ykList;

    /**
     * Both fields are replaced on every sendRequest. The handler reads mDyConfirmYkReceipt, so it
     * always sees the most recent request object.
     */
    private MLDyConfirmYkReceipt mDyConfirmYkReceipt;
    private MLDyConfirmYkReceiptHandler mDyConfirmYkReceiptHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views use
        // it.
        KLCZCommonUtils.setThemeByLevel(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_important_notice);
        // The views must be found before initData fills them, and listeners are attached last.
        initView();
        initData();
        initListeners();
    }

    private void initView() {
        mTitleBar = (KLCZTitleBarView) findViewById(R.id.klczTitleBar);
        // Inflated without a parent. initData adds it to the list with addHeaderView before any
        // adapter is set.
        listHeadView = LayoutInflater.from(this).inflate(R.layout.view_importremind_list_header, null);
        mUserHeadImg = (CircleImageView) listHeadView.findViewById(R.id.userHeadImg);
        mStatus = (TextView) listHeadView.findViewById(R.id.import_remind_status);
        mNotifitionContent = (TextView) listHeadView.findViewById(R.id.import_remind_content);
        mCustomerCount = (TextView) listHeadView.findViewById(R.id.customerCount);
        mXList = (XListView) findViewById(R.id.xList);
    }
    private void initData() {
        mTitleBar.setTitle(R.string.importantNotice);
        mTitleBar.setActionType(KLCZTitleBarView.TYPE_BACK);
        // A MsgItem must be present: its title, content and mId are all used without a null check.
        msgItem = (MsgItem) this.getIntent().getSerializableExtra("message");
        mStatus.setText(msgItem.mTitle);
        mNotifitionContent.setText(msgItem.mContent);
        // A configured avatar URL means the locally stored image at getUserHeadImgPath is drawn.
        // Otherwise sex 1 picks one default mipmap, and any other value picks the other.
        if (!TextUtils.isEmpty(KLCZConfig.getUserHeadImgURL())) {
            mUserHeadImg.setImageDrawable(Drawable.createFromPath(KLCZCommonUtils.getUserHeadImgPath()));
        } else if (KLCZConfig.getSex() == 1) {
            mUserHeadImg.setImageResource(R.mipmap.tz1_dy_22_1);
        } else {
            mUserHeadImg.setImageResource(R.mipmap.tz1_dy_22);
        }
        mXList.addHeaderView(listHeadView);
        // If the list is null, no count is set and no request is sent from here.
        ykList = GroupManager.getInstance().getYkEntryList();
        if (ykList != null) {
            mTotalYkCount = ykList.size();
            // A fresh instance has no adapter, so this branch sends the request.
            if (klczImprotantNotifitionAdapter != null) {
                mXList.setAdapter(klczImprotantNotifitionAdapter);
            } else {
                sendRequest();
            }
        }
    }

    public void sendRequest() {
        mDyConfirmYkReceipt = new MLDyConfirmYkReceipt();
        mDyConfirmYkReceiptHandler = new MLDyConfirmYkReceiptHandler();
        mDyConfirmYkReceipt.setAccessToken(KLCZConfig.getAccessToken(this));
        mDyConfirmYkReceipt.SendRequest(mDyConfirmYkReceiptHandler, msgItem.mId);
        KLCZLog.trace(TAG, "msgId = " + msgItem.mId);
        // The dialog stays up until the handler runs; every branch of handleMessage dismisses it.
        showProgressBar(this, R.string.getConfirmYkReceipt);
    }

    private void initListeners() {
        mTitleBar.setOptionClickListener(this);
        mTitleBar.setDoubleClickListener(this);
        mXList.setPullRefreshEnable(true);
        // Load-more is off, which is why onLoadMore has no body.
        mXList.setPullLoadEnable(false);
        mXList.setXListViewListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Every return to the foreground re-sends the request, so the receipt list and count are
        // refreshed.
        sendRequest();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onOptionClick(int action) {
        switch (action) {
            case KLCZTitleBarView.ACTION_BACK:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDoubleClick(int viewId) {
        switch (viewId) {
            // A double tap on the bar itself redraws the list and jumps to the top.
            case KLCZTitleBarView.ACTION_RETURNTOP:
                KLCZLog.trace(TAG, "双击回到顶部了");
                if (klczImprotantNotifitionAdapter != null) {
                    klczImprotantNotifitionAdapter.notifyDataSetChanged();
                }
                mXList.setSelection(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        sendRequest();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Created in sendRequest on the main thread, so handleMessage runs there and may touch views
     * directly.
     */
    private class MLDyConfirmYkReceiptHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The dialog and refresh indicator are cleared first, whatever the outcome.
            dismissProgressBar();
            mXList.stopRefresh();
            switch (msg.what) {
                // MSG_RESP_OK means the call completed. mRet 1 means the server accepted it; anything
                // else is only logged.
                case ProtoConst.MSG_RESP_OK:
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mDyConfirmYkReceipt.mRet) + "\n" +
                            "mMsg = " + mDyConfirmYkReceipt.mMsg + "\n" +
                            "请求的参数是：\n" +
                            "mParamMsgId:" + mDyConfirmYkReceipt.mParamMsgId + "\n" +
                            "mReceiptYks:" + mDyConfirmYkReceipt.mReceiptYks);
                    if (mDyConfirmYkReceipt.mRet == 1) {
                        KLCZLog.trace(TAG, "mReceitpYks -> total" + Integer.toString(mDyConfirmYkReceipt.mReceiptYks.size()));
                        for (int i = 0; i < mDyConfirmYkReceipt.mReceiptYks.size(); i++) {
                            String itm = mDyConfirmYkReceipt.mReceiptYks.get(i);
                            KLCZLog.trace(TAG, "mReceiptYks[" + Integer.toString(i) + "] -> \n" +
                                    "mUid = " + itm);
                        }
                        // A new adapter is built on each success, with ykList as all entries and
                        // mReceiptYks as the confirmed ones. For example, 3 receipts out of 10
                        // entries shows "3/10".
                        klczImprotantNotifitionAdapter = new KLCZImprotantNotifitionAdapter(KLCZImportantNoticeActivity.this, ykList);
                        klczImprotantNotifitionAdapter.setData(mDyConfirmYkReceipt.mReceiptYks);
                        mXList.setAdapter(klczImprotantNotifitionAdapter);
                        mCustomerCount.setText(mDyConfirmYkReceipt.mReceiptYks.size() + "/" + mTotalYkCount);
                    } else {
                        KLCZLog.trace(TAG, mDyConfirmYkReceipt.mMsg);
                    }
                    break;
                default:
                    // Any other what code is turned into text by LookupErrorMessages and only
                    // logged; the list stays as it was.
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mDyConfirmYkReceipt.mRet) + "\n" +
                            "mMsg = " + mDyConfirmYkReceipt.mMsg);
                    break;
            }
        }
    }
}
