/*
 * Edits one saved delivery address passed in through the "AddressInfo" intent extra. Its fields
 * fill the form, and its stored text is split into a region and a detail part. The region and
 * hotel pickers are other screens; their results come back through KLCZConfig's selected-address
 * and hotel-address values, which onResume reads. Saving checks the fields and sends an edit
 * request. If that succeeds and the user has newly switched the default flag on, a set-default
 * request follows, and the screen closes after the last successful reply. Delete asks for
 * confirmation first. Each request reports back to its own Handler subclass, which reads mRet and
 * mMsg from the shared request object.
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
import com.garvilor.dyapp.net.protos.MLDeleteAddr;
import com.garvilor.dyapp.net.protos.MLEditAddr;
import com.garvilor.dyapp.net.protos.MLSetDefaultAddr;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZDialog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * Represents a KLCZEditAddrActivity.
 */
public class KLCZEditAddrActivity extends KLCZBaseActivity implements View.OnClickListener, KLCZTitleBarView.OnOptionClickListener {

    private static final String TAG = KLCZEditAddrActivity.class.getSimpleName();

    public static final String SELECTEDLOCATION = "SelectedLocation";

    /**
     * String resource of the first failed save check; -1 means every check passed. It is reset on
     * each save.
     */
    private int dialogTipResID;

    private KLCZTitleBarView mTitleBarView;
    private EditText mUserNames;
    private EditText mPhoneNum;
    private TextView mLocation;
    private EditText mDetailAddress;
    private TextView mSearchHotel;
    private SwitchCompat mSwitchDefaultAddress;
    private TextView mDeleteAddress;

    /**
     * The address being edited. Its deli_id names it in all three requests, and is_default_addr
     * keeps its default state from before the edit.
     */
    private Address mAddress;

    /**
     * Values taken from the form at save time. mReceiverLocation and mReceiverAddress are first
     * filled by initData, and the region can later be replaced by onResume.
     */
    private String mReceiverName;
    private String mReceiverPhone;
    private String mReceiverLocation;
    private String mReceiverAddress;

    /**
     * Each request object is created on first use and reused afterwards. Its handler reads mRet
     * and mMsg from it once the reply arrives.
     */
    private MLDeleteAddr mlDeleteAddr;
    private MLEditAddr mlEditAddr;
    private MLSetDefaultAddr mlSetDefaultAddr;
    /**
     * Switch state captured on save. MLEditAddrHandler reads it to decide whether to send the
     * set-default request.
     */
    private boolean isSetDefaultAddr = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_addr);
        initView();
        initData();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("编辑地址");
        /* 更新并显示所在区域 */
        if (!TextUtils.isEmpty(KLCZConfig.getSelectedAddress())) {
            // The picked region is applied once and then cleared, so a later resume keeps whatever
            // the field now shows.
            mReceiverLocation = KLCZConfig.getSelectedAddress();
            KLCZConfig.setSelectedAddress("");
            mLocation.setText(mReceiverLocation);
        }

        // An empty detail takes the picked hotel at once; otherwise the user is asked. The accepted
        // hotel address is not cleared, so the prompt comes back on every resume until onDestroy.
        if (!TextUtils.isEmpty(KLCZConfig.getHotelAddress()) && TextUtils.isEmpty(mDetailAddress.getText())) {
            mDetailAddress.setText(KLCZConfig.getHotelAddress());
            KLCZConfig.setHotelAddress("");
        }
        // This can only be true when the branch above did not run, because that branch clears the
        // hotel address.
        if (!TextUtils.isEmpty(KLCZConfig.getHotelAddress()) && !TextUtils.isEmpty(mDetailAddress.getText())) {
            /* 弹出“确认酒店地址并替换详细地址”的提示框 */
            new KLCZDialog(this, new KLCZDialog.DialogClicker() {
                @Override
                public void ok() {
                    // The hotel address is read again at click time; it is still set because
                    // neither branch here clears it.
                    mDetailAddress.setText(KLCZConfig.getHotelAddress());
                }

                @Override
                public void cancel() {

                }
            }).setDialogTitle(R.string.tip27)
                    .hideDialogContent()
                    .show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("编辑地址");
        // Clearing the value on pause means onResume only applies a region that was set after this
        // screen lost focus.
        KLCZConfig.setSelectedAddress("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both shared values are cleared so that a later screen does not start with this screen's
        // picks.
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
        mDeleteAddress = (TextView) findViewById(R.id.deleteAddress);
    }

    private void initData() {
        mTitleBarView.setActionType(KLCZTitleBarView.TYPE_BACK | KLCZTitleBarView.TYPE_TEXT_ACTION);
        mTitleBarView.setTextActionText(R.string.save);
        mTitleBarView.setActionTextColor(KLCZColorRes.getColor3());

        // The extra is required, because mAddress.addr is read on the very next line.
        mAddress = getIntent().getParcelableExtra("AddressInfo");
        KLCZLog.trace(TAG, "拿到的地址是：" + mAddress.addr);

        // Stored text is "region@#detail", so "A@#B" gives region "A" and detail "B", and "A@#"
        // an empty detail. Pieces after a second "@#" are ignored. Text without the separator is
        // all detail, with an empty region.
        if (mAddress.addr.contains("@#")) {
            // The limit of -1 keeps trailing empty pieces, so "A@#" gives two elements. Without it
            // the array would have one element and reading index 1 would throw.
            String[] locationAndAddress = mAddress.addr.split("@#", -1);
            mReceiverLocation = locationAndAddress[0];
            mReceiverAddress = locationAndAddress[1];
        } else {
            mReceiverLocation = "";
            // Only this branch trims; the pieces from the split are kept exactly as stored.
            mReceiverAddress = mAddress.addr.trim();
        }

        mTitleBarView.setTitle(R.string.editAddress);
        mUserNames.setText(mAddress.receipt_name);
        mPhoneNum.setText(mAddress.tel_01);
        mDetailAddress.setText(mReceiverAddress);
        mLocation.setText(mReceiverLocation);
        // The switch starts on only when is_default_addr is exactly 1.
        mSwitchDefaultAddress.setChecked(mAddress.is_default_addr == 1);
        mDeleteAddress.setVisibility(View.VISIBLE);
    }

    private void initListeners() {
        mSearchHotel.setOnClickListener(this);
        mLocation.setOnClickListener(this);
        mDeleteAddress.setOnClickListener(this);
        mTitleBarView.setOptionClickListener(this);
    }

    @Override
    public void onOptionClick(int action) {
        switch (action) {
            case KLCZTitleBarView.ACTION_BACK:
                finish();
                break;
            case KLCZTitleBarView.ACTION_TEXT_ACTION:
                // The form is read again on every save, overwriting the values loaded in initData.
                mReceiverName = mUserNames.getText().toString();
                mReceiverPhone = mPhoneNum.getText().toString();
                mReceiverAddress = mDetailAddress.getText().toString();
                isSetDefaultAddr = mSwitchDefaultAddress.isChecked();
                dialogTipResID = -1;

                if (TextUtils.isEmpty(mReceiverName)) {
                    dialogTipResID = R.string.tip80;
                } else if (TextUtils.isEmpty(mReceiverPhone)) {
                    dialogTipResID = R.string.tip81;
                } else if (!(mReceiverPhone.length() == 11 && mReceiverPhone.startsWith("1"))) {
                    dialogTipResID = R.string.tip1;
                } else if (TextUtils.isEmpty(mReceiverAddress)) {
                    dialogTipResID = R.string.tip82;
                }

                if (dialogTipResID != -1) {
                    new KLCZDialog(KLCZEditAddrActivity.this, new KLCZDialog.DialogClicker() {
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
                    // Leaving the switch here means no request is sent while a check fails.
                    break;
                }

                KLCZLog.trace(TAG, "修改地址，是否设为默认：" + isSetDefaultAddr);
                doUpdateAddress();
                break;
        }
    }

    private void doUpdateAddress() {
        if (mlEditAddr == null) {
            mlEditAddr = new MLEditAddr();
        }
        // The token is set on every call because the request object is reused between saves.
        mlEditAddr.setAccessToken(KLCZConfig.getAccessToken());
        KLCZLog.trace("修改地址接口", "mlEditAddr akn: ***");
        MLEditAddrHandler mlEditAddrHandler = new MLEditAddrHandler();
        // The text is rebuilt in the "region@#detail" form that initData splits. Region "A" and
        // detail "B" give "A@#B", and an empty region gives "@#B".
        String address = mReceiverLocation + "@#" + mReceiverAddress;
        // A new handler is made for each request; deli_id tells the server which address to
        // change.
        mlEditAddr.SendRequest(mlEditAddrHandler, mAddress.deli_id, mReceiverName, mReceiverPhone, address);
    }

    private void doSetDefaultAddress(String addrDeliId) {
        if (mlSetDefaultAddr == null) {
            mlSetDefaultAddr = new MLSetDefaultAddr();
        }
        MLSetDefaultAddrHandler mlSetDefaultAddrHandler = new MLSetDefaultAddrHandler();
        mlSetDefaultAddr.SendRequest(mlSetDefaultAddrHandler, addrDeliId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.deleteAddress:
                /* 弹出“你确认要删除吗？”提示框 */
                new KLCZDialog(this, new KLCZDialog.DialogClicker() {
                    @Override
                    public void ok() {
                        KLCZLog.trace(TAG, "点击了'删除收货地址'的按钮");
                        if (mlDeleteAddr == null) {
                            mlDeleteAddr = new MLDeleteAddr();
                        }
                        MLDeleteAddrHandler mlDeleteAddrHandler = new MLDeleteAddrHandler();
                        // Sent only after the user confirms. MLDeleteAddrHandler closes the screen
                        // if the reply has mRet 1.
                        mlDeleteAddr.SendRequest(mlDeleteAddrHandler, mAddress.deli_id);

                    }

                    @Override
                    public void cancel() {

                    }
                }).setDialogTitle(R.string.deleteAddrTip)
                        .hideDialogContent()
                        .setCancelTextColor(getResources().getColorStateList(R.color.selector_text_color4))
                        .setOKTextColor(getResources().getColorStateList(R.color.selector_text_color4))
                        .show();
                break;
            case R.id.searchHotel:
                KLCZLog.trace(TAG, "点击了'搜索酒店'的按钮");
                String address = (String) mLocation.getText();

                // Hotel search opens only when no region is set or the region starts with that
                // literal prefix. Any other region gets the tip18 notice instead.
                if (TextUtils.isEmpty(address) || address.startsWith("北京")) {
                    Intent intent = new Intent(KLCZEditAddrActivity.this, KLCZSearchHotelActivity.class);
                    startActivity(intent);
                } else {
                    /* 只支持北京的酒店 */
                    new KLCZDialog(KLCZEditAddrActivity.this, new KLCZDialog.DialogClicker() {
                        @Override
                        public void ok() {

                        }

                        @Override
                        public void cancel() {

                        }
                    }).setDialogTitle(R.string.tip18)
                            .hideDialogContent()
                            .setCancelTextColor(getResources().getColorStateList(R.color.selector_text_color4))
                            .setCancelText(R.string.sure)
                            .hideBtnOk()
                            .show();
                }
                break;
            case R.id.location:
                KLCZLog.trace(TAG, "点击了'选择所在地区'的按钮");
                // The picked region comes back through KLCZConfig.getSelectedAddress() and is
                // applied in onResume.
                Intent intent = new Intent(KLCZEditAddrActivity.this, KLCZSelectLocationActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Represents a MLDeleteAddr Handler.
     */
    private class MLDeleteAddrHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // MSG_RESP_OK closes the screen when mRet is 1; otherwise the server's message is
                // shown.
                case ProtoConst.MSG_RESP_OK:
                    KLCZLog.trace(TAG, "地址删除成功：" + "mRet = " + Integer.toString(mlDeleteAddr.mRet) + "\nmMsg = "
                            + mlDeleteAddr.mMsg);
                    if (mlDeleteAddr.mRet == 1) {
                        finish();
                    } else {
                        showToast(mlDeleteAddr.mMsg);
                    }
                    break;
                default:
                    // Failures are only logged. The screen stays open and the user sees no
                    // message.
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlDeleteAddr.mRet) + "\nmMsg = "
                            + mlDeleteAddr.mMsg);
                    break;
            }
        }
    }

    /**
     * Represents a MLEditAddr Handler.
     */
    private class MLEditAddrHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ProtoConst.MSG_RESP_OK:
                    KLCZLog.trace(TAG, "地址修改成功：" + "mRet = " + Integer.toString(mlEditAddr.mRet) + "\nmMsg = "
                            + mlEditAddr.mMsg);
                    // MSG_RESP_OK with mRet other than 1 keeps the screen open. Turning the switch off
                    // on an address that was already default sends no request to change its
                    // default flag.
                    if (mlEditAddr.mRet == 1) {
                        /* 只有原先非默认地址，再点保存的时候，勾了“设为默认地址”，才调用“设置默认地址”接口 */
                        if (mAddress.is_default_addr == 0 && isSetDefaultAddr) {
                            KLCZLog.trace(TAG, "设为默认地址");
                            // Closing waits for the set-default reply. If that request fails, the
                            // screen stays open even though the edit was saved.
                            doSetDefaultAddress(mAddress.deli_id);
                        } else {
                            finish();
                        }
                    }
                    break;
                default:
                    // As with delete, failures are only logged and the form stays open.
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlEditAddr.mRet) + "\nmMsg = "
                            + mlEditAddr.mMsg);
                    break;
            }
        }
    }

    /**
     * Represents a MLSetDefaultAddr Handler.
     */
    private class MLSetDefaultAddrHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ProtoConst.MSG_RESP_OK:
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlSetDefaultAddr.mRet) + "\nmMsg = "
                            + mlSetDefaultAddr.mMsg);
                    // mRet other than 1 leaves the screen open without showing mMsg, unlike the
                    // delete handler.
                    if (mlSetDefaultAddr.mRet == 1) {
                        finish();
                    }
                    break;
                default:
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlSetDefaultAddr.mRet) + "\nmMsg = "
                            + mlSetDefaultAddr.mMsg);
                    break;
            }
        }
    }
}
