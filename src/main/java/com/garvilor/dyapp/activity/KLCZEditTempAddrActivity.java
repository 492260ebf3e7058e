/*
 * Collects a one-off delivery address without sending any request. Each resume shows the region
 * held in KLCZConfig's selected address, which initData clears first. On confirm, only the name,
 * phone and detail are copied into a new Address and checked. If they pass, the Address is turned
 * into JSON with Gson and stored through KLCZConfig.setResponseAddressToServer. Then a broadcast
 * with the action "com.garvilor.dyapp.addTempAddressSuccess" is sent and the screen closes. The
 * region shown is not written into the Address.
 */
package com.garvilor.dyapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvilor.dyapp.KLCZColorRes;
import com.garvilor.dyapp.R;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.data.Address;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZDialog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

/**
 * Represents a KLCZEditTempAddrActivity.
 */
public class KLCZEditTempAddrActivity extends KLCZBaseActivity implements View.OnClickListener, KLCZTitleBarView.OnOptionClickListener {

    private static final String TAG = KLCZEditTempAddrActivity.class.getSimpleName();
    private KLCZTitleBarView mTitleBarView;
    private EditText mReceiverName;
    private EditText mReceiverPhoneNum;
    private EditText mDetailAddress;
    private TextView mLocation;

    /**
     * Created once in initData; only receipt_name, tel_01 and addr are filled in by this screen.
     */
    private Address mTempAddress;
    /**
     * String resource of the first failed check, or -1 when all checks pass.
     */
    private int dialogTipResID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_klczedit_temp_addr);
        initView();
        initData();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("添加临时地址");
        /* 更新并显示所在区域 */
        mLocation.setText(KLCZConfig.getSelectedAddress());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("添加临时地址");
    }

    private void initView() {
        mTitleBarView = (KLCZTitleBarView) findViewById(R.id.klczTitleBar);
        mReceiverName = (EditText) findViewById(R.id.userName);
        mReceiverPhoneNum = (EditText) findViewById(R.id.phoneNum);
        mLocation = (TextView) findViewById(R.id.location);
        mDetailAddress = (EditText) findViewById(R.id.deTailAddress);
    }

    private void initData() {
        mTitleBarView.setActionType(KLCZTitleBarView.TYPE_BACK | KLCZTitleBarView.TYPE_TEXT_ACTION);
        mTitleBarView.setTextActionText(R.string.sure);
        mTitleBarView.setActionTextColor(KLCZColorRes.getColor3());
        mTitleBarView.setTitle(R.string.editTempAddress);
        // Clearing the shared selected address right after this means the first resume shows an
        // empty region instead of one picked on another screen.
        mTempAddress = new Address();
        //清空之前缓存的地址
        KLCZConfig.setSelectedAddress("");
    }

    private void initListeners() {
        mLocation.setOnClickListener(this);
        mDetailAddress.setOnClickListener(this);
        mTitleBarView.setOptionClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.location:
                KLCZLog.trace(TAG, "点击了'选择所在地区'的按钮");
                Intent intent = new Intent(KLCZEditTempAddrActivity.this, KLCZSelectLocationActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onOptionClick(int action) {
        switch (action) {
            case KLCZTitleBarView.ACTION_BACK:
                finish();
                break;
            case KLCZTitleBarView.ACTION_TEXT_ACTION:
                //实体化
                mTempAddress.receipt_name = mReceiverName.getText().toString();
                mTempAddress.tel_01 = mReceiverPhoneNum.getText().toString();
                mTempAddress.addr = mDetailAddress.getText().toString();
                // The order differs from the edit screen: an empty detail is reported before a
                // badly formed phone. For example, phone "123" with an empty detail shows tip82.
                dialogTipResID = -1;
                if (TextUtils.isEmpty(mTempAddress.receipt_name)) {
                    dialogTipResID = R.string.tip80;
                } else if (TextUtils.isEmpty(mTempAddress.tel_01)) {
                    dialogTipResID = R.string.tip81;
                } else if (TextUtils.isEmpty(mTempAddress.addr)) {
                    dialogTipResID = R.string.tip82;
                } else if (!(mTempAddress.tel_01.length() == 11 && mTempAddress.tel_01.startsWith("1"))) {
                    dialogTipResID = R.string.tip1;
                }
                if (dialogTipResID != -1) {
                    new KLCZDialog(KLCZEditTempAddrActivity.this, new KLCZDialog.DialogClicker() {
                        @Override
                        public void ok() {

                        }

                        @Override
                        public void cancel() {

                        }
                    }).setDialogTitle(dialogTipResID)
                            .hideDialogContent()
                            .setCancelTextColor(getResources().getColorStateList(R.color.selector_text_color4))
                            .setCancelText(R.string.sure)
                            .hideBtnOk()
                            .show();
                    // Leaving the switch here keeps the screen open and stores nothing.
                    break;
                }
                //缓存临时地址
                String addressJson = (new Gson()).toJson(mTempAddress);
                // The JSON holds the three form fields, with the other Address fields at their
                // defaults. It is stored before the broadcast is sent and before the screen
                // finishes.
                KLCZConfig.setResponseAddressToServer(addressJson);
                //发送广播添加临时地址成功
                Intent intent = new Intent("com.garvilor.dyapp.addTempAddressSuccess");
                sendBroadcast(intent);
                finish();
                break;
        }
    }

}
