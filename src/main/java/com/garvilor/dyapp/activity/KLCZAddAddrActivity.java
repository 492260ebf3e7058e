/*
 * Collects a receiver's name, phone, region and detail address, checks them, and submits them
 * through MLAddAddr. If the default switch is on, it then sends an MLSetDefaultAddr request. The
 * region and a chosen hotel address are shared with other screens through KLCZConfig, so onResume
 * reads them every time this screen comes back to the front. initData clears the selected region
 * and onDestroy clears both values. Saving runs validation in onOptionClick and then doAddAddress.
 * The reply reaches MLAddAddrHandler, which may store the address as JSON and then either finishes
 * or calls doSetDefaultAddress, whose handler finishes only when mRet is 1.
 */
package com.garvilor.dyapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvilor.dyapp.KLCZColorRes;
import com.garvilor.dyapp.R;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.data.Address;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLAddAddr;
import com.garvilor.dyapp.net.protos.MLSetDefaultAddr;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZDialog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

public class KLCZAddAddrActivity extends KLCZBaseActivity implements View.OnClickListener, KLCZTitleBarView.OnOptionClickListener {
    private static final String TAG = KLCZAddAddrActivity.class.getSimpleName();
    private KLCZTitleBarView mTitleBarView;
    private EditText mUserNames;
    private EditText mPhoneNum;
    private TextView mLocation;
    private EditText mDetailAddress;
    private TextView mSearchHotel;
    private SwitchCompat mSwitchDefaultAddress;
    private String mReceiverName;
    private String mReceiverPhone;
    private String mReceiverAddress;
    private String mReceiverLocation;
    /**
     * Captured from the switch when save is pressed and read later by MLAddAddrHandler, so
     * toggling the switch while a request is pending does not change what happens after the add
     * succeeds.
     */
    private boolean isSetDefaultAddr = false;
    /**
     * Holds -1 when every check passed, otherwise the string resource of the first check that
     * failed.
     */
    private int dialogTipResID;
    /**
     * Both request objects are created on first use and then reused, and the handlers read the
     * reply fields (mRet, mMsg, mDeliId, the mParam values) from these same instances.
     */
    private MLAddAddr mlAddAddr;
    private MLSetDefaultAddr mlSetDefaultAddr;
    /**
     * Read from the IS_WEB_ADD intent extra, defaulting to false; when true, a successful add is
     * also written to KLCZConfig as JSON.
     */
    private boolean isWebAdd = false;
    public static final String IS_WEB_ADD = "IS_WEB_ADD";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_klczadd_addr);
        initView();
        initData();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("添加地址");

        // Re-read on every resume so a region stored in KLCZConfig while another screen was in
        // front appears here on return.
        mLocation.setText(KLCZConfig.getSelectedAddress());

        //下面是 选择 酒店的操作
        KLCZLog.trace(TAG, "当前酒店地址是：" + KLCZConfig.getHotelAddress());
        // When a hotel address is waiting and the detail field already has text, the user is asked
        // before it is overwritten. Only ok copies and clears it; cancel leaves it in KLCZConfig,
        // so the same prompt appears on the next resume until onDestroy clears it.
        if (!TextUtils.isEmpty(KLCZConfig.getHotelAddress())) {
            if (!TextUtils.isEmpty(mDetailAddress.getText())) {
                //说明当前账户有填写详细地址，需要提示用户是否拷贝酒店的详细信息
                new KLCZDialog(KLCZAddAddrActivity.this, new KLCZDialog.DialogClicker() {
                    @Override
                    public void ok() {
                        mDetailAddress.setText(KLCZConfig.getHotelAddress());
                        KLCZConfig.setHotelAddress("");
                    }

                    @Override
                    public void cancel() {

                    }
                })
                        .setDialogTitle(R.string.tip27)
                        .hideDialogContent()
                        .setCancelTextColor(getResources().getColorStateList(R.color.selector_text_color4))
                        .setOKTextColor(getResources().getColorStateList(R.color.selector_text_color4))
                        .show();
            } else {
                // With an empty detail field the hotel address is copied at once and cleared so
                // later resumes do not apply it again.
                mDetailAddress.setText(KLCZConfig.getHotelAddress());
                KLCZConfig.setHotelAddress("");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("添加地址");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing both shared values keeps a later instance of this screen from picking up stale
        // region or hotel text.
        KLCZConfig.setHotelAddress("");
        KLCZConfig.setSelectedAddress("");
    }

    private void initView() {
        mTitleBarView = (KLCZTitleBarView) findViewById(R.id.klczTitleBar);
        mUserNames = (EditText) findViewById(R.id.userName);
        mPhoneNum = (EditText) findViewById(R.id.phoneNum);
        mLocation = (TextView) findViewById(R.id.location);
        mDetailAddress = (EditText) findViewById(R.id.deTailAddress);
        mSearchHotel = (TextView) findViewById(R.id.searchHotel);
        mSwitchDefaultAddress = (SwitchCompat) findViewById(R.id.defaultAddress);
    }

    private void initData() {
        // The two flags are combined with bitwise OR so the bar shows both the back button and the
        // text action used for saving.
        mTitleBarView.setActionType(KLCZTitleBarView.TYPE_BACK | KLCZTitleBarView.TYPE_TEXT_ACTION);
        mTitleBarView.setTextActionText(R.string.save);
        mTitleBarView.setActionTextColor(KLCZColorRes.getColor3());
        mTitleBarView.setTitle(R.string.addNewAddress);

        isWebAdd = getIntent().getBooleanExtra(IS_WEB_ADD, false);
        mSwitchDefaultAddress.setChecked(false);
        // Emptied here so the first onResume shows a blank region rather than one left by an
        // earlier screen.
        KLCZConfig.setSelectedAddress("");//当前选择地址置空
    }

    private void initListeners() {
        mSearchHotel.setOnClickListener(this);
        mLocation.setOnClickListener(this);
        mTitleBarView.setOptionClickListener(this);
    }

    @Override
    public void onOptionClick(int action) {
        switch (action) {
            case KLCZTitleBarView.ACTION_BACK:
                finish();
                break;
            case KLCZTitleBarView.ACTION_TEXT_ACTION:
                mReceiverName = mUserNames.getText().toString().trim();
                mReceiverPhone = mPhoneNum.getText().toString().trim();
                mReceiverAddress = mDetailAddress.getText().toString().trim();
                // Caps the detail address at 200 characters, e.g. a 250-character entry keeps only
                // its first 200.
                mReceiverAddress = mReceiverAddress.length() > 200 ? mReceiverAddress.substring(0, 200) : mReceiverAddress;
                mReceiverLocation = mLocation.getText().toString().trim();
                isSetDefaultAddr = mSwitchDefaultAddress.isChecked();
                // Checks run in order and stop at the first failure: name, phone, then phone
                // format. The format check looks only at the length and the first character, so
                // "13800000000" passes while a 10-character number or one starting with 2 gets
                // tip1. Region and detail are checked only after the phone passes.
                dialogTipResID = -1;
                if (TextUtils.isEmpty(mReceiverName)) {
                    dialogTipResID = R.string.tip80;
                } else if (TextUtils.isEmpty(mReceiverPhone)) {
                    dialogTipResID = R.string.tip81;
                } else if (mReceiverPhone.length() == 11
                        && mReceiverPhone.startsWith("1")) {
                    if (TextUtils.isEmpty(mReceiverLocation)) {
                        dialogTipResID = R.string.tip85;
                    } else if (TextUtils.isEmpty(mReceiverAddress)) {
                        dialogTipResID = R.string.tip82;
                    }
                } else {
                    dialogTipResID = R.string.tip1;
                }
                // On failure, a single-button dialog shows the message, with its cancel button
                // relabelled as confirm, and no request is sent.
                if (dialogTipResID != -1) {

                    KLCZDialog dialog = new KLCZDialog(KLCZAddAddrActivity.this, new KLCZDialog.DialogClicker() {
                        @Override
                        public void ok() {

                        }

                        @Override
                        public void cancel() {

                        }
                    });
                    dialog.setDialogTitle(dialogTipResID)
                            .hideDialogContent()
                            .setCancelTextColor(getResources().getColorStateList(R.color.selector_text_color4))
                            .setCancelText(R.string.sure)
                            .hideBtnOk().show();
                } else {
                    KLCZLog.trace(TAG, "添加地址");
                    doAddAddress();
                }
                break;
        }
    }

    private void doAddAddress() {
        if (mlAddAddr == null) {
            mlAddAddr = new MLAddAddr();
        }

        // A fresh handler is made for each request; its replies are delivered on the looper of the
        // thread that constructs it.
        MLAddAddrHandler mlAddAddrHandler = new MLAddAddrHandler();

        mlAddAddr.setAccessToken(KLCZConfig.getAccessToken());
        // The region text and the trimmed detail are joined with "@#" into one address string,
        // e.g. region "R" and detail "D" become "R@#D". The region is read straight from mLocation
        // here, not from the trimmed mReceiverLocation.
        mlAddAddr.SendRequest(mlAddAddrHandler,
                mReceiverName, mReceiverPhone, mLocation.getText() + "@#" + mReceiverAddress);
    }

    private void doSetDefaultAddress(String addrDeliId) {
        if (mlSetDefaultAddr == null) {
            mlSetDefaultAddr = new MLSetDefaultAddr();
        }

        MLSetDefaultAddrHandler mlSetDefaultAddrHandler = new MLSetDefaultAddrHandler();
        // Sends the delivery id from the add reply so the server can mark that new address as the
        // default.
        mlSetDefaultAddr.SendRequest(mlSetDefaultAddrHandler, addrDeliId);

    }

    /**
     * Handles the add reply. MSG_RESP_OK is treated as success, and the response fields are read back
     * from mlAddAddr.
     */
    private class MLAddAddrHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Success path: the add reply fields are read back from mlAddAddr.
                case ProtoConst.MSG_RESP_OK:
                    KLCZLog.trace(TAG, "地址添加成功：mRet = " + Integer.toString(mlAddAddr.mRet)
                            + "\nmMsg = " + mlAddAddr.mMsg
                            + "\n mlAddAddr: " + mlAddAddr.mParamDetailAddr);
                    // The Address object built here carries only addr, tel_01 and receipt_name,
                    // taken from the request's mParam fields, and it is serialized with Gson
                    // before storage.
                    if (isWebAdd) {
                        Address address = new Address();
                        address.addr = mlAddAddr.mParamDetailAddr;
                        address.tel_01 = mlAddAddr.mParamReceiptTel;
                        address.receipt_name = mlAddAddr.mParamReceiptName;
                        Gson gson = new Gson();
                        String addrJson = gson.toJson(address);
                        KLCZLog.trace("WXPayEntryActivity。。。", "保存到本地数据了 " + addrJson);
                        KLCZConfig.setResponseAddressToServer(addrJson);
                    }
                    // When a default was requested the screen stays open until the second request
                    // answers; otherwise it closes now.
                    if (isSetDefaultAddr) {
                        doSetDefaultAddress(mlAddAddr.mDeliId);
                    } else {
                        finish();
                        KLCZConfig.setSelectedAddress("");//当前选择地址置空
                    }
                    break;
                // Every code other than MSG_RESP_OK counts as failure: a toast is shown, the error
                // text is looked up from the code, and the screen stays open so the user can
                // retry.
                default:
                    showToast("添加地址失败");
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlAddAddr.mRet)
                            + "\nmMsg = " + mlAddAddr.mMsg);
                    break;
            }
        }
    }

    private class MLSetDefaultAddrHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ProtoConst.MSG_RESP_OK:
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlSetDefaultAddr.mRet)
                            + "\nmMsg = " + mlSetDefaultAddr.mMsg);
                    // Only a returned mRet of 1 closes the screen; any other value, or a failed
                    // request, leaves it open without a toast, even though the address itself was
                    // already added.
                    if (mlSetDefaultAddr.mRet == 1) {
                        finish();
                        KLCZConfig.setSelectedAddress("");//当前选择地址置空
                    }
                    break;
                default:
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlSetDefaultAddr.mRet)
                            + "\nmMsg = " + mlSetDefaultAddr.mMsg);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchHotel:
                KLCZLog.trace(TAG, "点击了'搜索酒店'的按钮");
                // The hotel search is allowed only after a region is chosen. An empty region shows
                // tip14, a region whose text does not start with 北京 shows tip18, and only
                // otherwise does KLCZSearchHotelActivity open.
                String address = (String) mLocation.getText();
                if (TextUtils.isEmpty(address)) {
                    new KLCZDialog(KLCZAddAddrActivity.this, new KLCZDialog.DialogClicker() {
                        @Override
                        public void ok() {

                        }

                        @Override
                        public void cancel() {

                        }
                    })
                            .setDialogTitle(R.string.tip14)
                            .hideDialogContent()
                            .setCancelTextColor(getResources().getColorStateList(R.color.selector_text_color4))
                            .setCancelText(R.string.sure)
                            .hideBtnOk()
                            .show();
                } else if (!TextUtils.isEmpty(address)
                      && !address.startsWith("北京")) {
                    new KLCZDialog(KLCZAddAddrActivity.this, new KLCZDialog.DialogClicker() {
                        @Override
                        public void ok() {

                        }

                        @Override
                        public void cancel() {

                        }
                    })
                            .setDialogTitle(R.string.tip18)
                            .hideDialogContent()
                            .setCancelTextColor(getResources().getColorStateList(R.color.selector_text_color4))
                            .setCancelText(R.string.sure)
                            .hideBtnOk()
                            .show();
                } else {
                    Intent intent = new Intent(KLCZAddAddrActivity.this, KLCZSearchHotelActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.location:
                KLCZLog.trace(TAG, "点击了'选择所在地区'的按钮");
                // Opens the region picker; the chosen region is shown when onResume re-reads
                // KLCZConfig after returning.
                Intent intent = new Intent(KLCZAddAddrActivity.this, KLCZSelectLocationActivity.class);
                startActivity(intent);
                break;
        }

    }
}
