/*
 * Shows one tourist's details, looked up in GroupManager by the id passed in the launching intent.
 * initData runs in onResume rather than onCreate, so changes made in the edit screen appear when
 * the user returns. A DeleteCustomerReceiver is registered on the first resume and unregistered in
 * onDestroy. The two icons hand the displayed phone number to the SMS or call screen.
 */
package com.garvilor.dyapp.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.data.GroupManager;
import com.garvilor.dyapp.data.YkItem;
import com.garvilor.dyapp.receiver.DeleteCustomerReceiver;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.CircleImageView;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * 游客信息
 *
 */
public class KLCZCustomerInfoActivity extends KLCZBaseActivity implements KLCZTitleBarView.OnOptionClickListener,View.OnClickListener {
    private static final String TAG = KLCZCustomerInfoActivity.class.getSimpleName();
    private KLCZTitleBarView mTitleBar;
    private CircleImageView mHeadImage;
    private TextView mUserName, mSex, mRemark, mPhoneNum;
    private ImageView mIvMessage, mIvPhoneNum;
    private String mGlobalYKId, mGlobalTuanId;
    private YkItem ykItem;
    /**
     * Non-null exactly while it is registered; the null check in initData and the reset in
     * onDestroy rely on this.
     */
    private DeleteCustomerReceiver deleteCustomerReceiver;
    public int mEditType;
    /**
     * Intent extra key whose int value decides whether the title bar's edit action is offered.
     */
    public static final String EDITABLE = "EDITABLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_info);
        initView();
        initListeners();
    }

    private void initView() {
        mTitleBar=(KLCZTitleBarView) findViewById(R.id.klczTitleBar);
        mHeadImage=(CircleImageView) findViewById(R.id.userHeadImg);
        mUserName=(TextView) findViewById(R.id.userName);
        mSex=(TextView) findViewById(R.id.sex);
        mPhoneNum=(TextView) findViewById(R.id.phoneNum);
        mIvMessage=(ImageView) findViewById(R.id.ivMessage);
        mIvPhoneNum=(ImageView) findViewById(R.id.ivPhoneNum);
        mRemark=(TextView) findViewById(R.id.remark);
    }

    /**
     * Reads the intent and GroupManager again on each resume and fills every view from the current
     * YkItem.
     */
    private void initData() {
        mTitleBar.setActionType(KLCZTitleBarView.TYPE_BACK | KLCZTitleBarView.TYPE_TEXT_ACTION);
        mTitleBar.setTitle(R.string.customerInfo);
        mTitleBar.setTextActionText(getString(R.string.edit));
        mGlobalYKId=getIntent().getStringExtra("mGlobalYKId");
        mGlobalTuanId=getIntent().getStringExtra("mGlobalTuanId");
        // EDITABLE == 1 means read-only: the edit text is cleared and its action is disabled. Any
        // other value, including a missing extra (0), allows editing.
        mEditType=getIntent().getIntExtra(EDITABLE, 0);
        if(mEditType==1){
            mTitleBar.setTextActionText("");
            mTitleBar.setActionEnable(KLCZTitleBarView.TYPE_TEXT_ACTION, false);
        }else{
            mTitleBar.setActionEnable(KLCZTitleBarView.TYPE_TEXT_ACTION, true);
        }
        KLCZLog.trace(TAG, "mUser:"+mGlobalTuanId+"\nmGlobalTuanId:"+mGlobalTuanId);
        // 只注册一次，避免每次onResume重复注册
        if (deleteCustomerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.garvilor.dyapp.DeleteCustomer");
            deleteCustomerReceiver = new DeleteCustomerReceiver();
            registerReceiver(deleteCustomerReceiver, intentFilter);
        }
        // The item is fetched again from GroupManager rather than kept from the first call, which
        // picks up edits saved elsewhere.
        ykItem = GroupManager.getInstance().getYkEntry(mGlobalYKId);
        mUserName.setText(ykItem.mName);
        // Gender 1 shows female with its avatar; every other value, including 0, shows male.
        if (ykItem.mGender == 1) {
            mSex.setText(getString(R.string.female));
            mHeadImage.setImageResource(R.mipmap.tz1_dy_22_1);
        } else {
            mSex.setText(getString(R.string.male));
            mHeadImage.setImageResource(R.mipmap.tz1_dy_22);
        }
        mPhoneNum.setText(ykItem.mTel01);
        mRemark.setText(ykItem.mMemo);
    }


    private void initListeners() {
        mTitleBar.setOptionClickListener(this);
        mIvPhoneNum.setOnClickListener(this);
        mIvMessage.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onOptionClick(int optionClick) {
        switch (optionClick) {
        case KLCZTitleBarView.ACTION_BACK:
            finish();
            break;
        // The text action opens the edit screen. It passes the item and both ids so the editor can save
        // against the same tourist and group.
        case KLCZTitleBarView.ACTION_TEXT_ACTION:
            KLCZLog.trace(TAG, "点击了编辑按钮");
            Intent intent=new Intent(this,KLCZAddCustomerActivity.class);
            intent.putExtra("user", ykItem);
            intent.putExtra("mGlobalTuanId", mGlobalTuanId);
            intent.putExtra("mGlobalYKId", mGlobalYKId);
            startActivity(intent);
            break;
        }
    }
    @Override
    public void onClick(View view) {
        switch(view.getId()){
        case R.id.ivMessage:
            // The number is taken from the phone field, which initData filled from ykItem.mTel01.
            String  mStringMessage=(String) mPhoneNum.getText();
            KLCZCommonUtils.jumpToSMSActivity(KLCZCustomerInfoActivity.this, mStringMessage);
            break;
        case R.id.ivPhoneNum:
            String  mStringPhoneNum=(String) mPhoneNum.getText();
            KLCZCommonUtils.jumpToCallActivity(KLCZCustomerInfoActivity.this, mStringPhoneNum);
            break;
        }
    }
    @Override
    protected void onDestroy() {
        // Unregisters only if initData registered it. Clearing the field keeps the guard in
        // initData consistent.
        if (deleteCustomerReceiver != null) {
            unregisterReceiver(deleteCustomerReceiver);
            deleteCustomerReceiver = null;
        }
        super.onDestroy();
    }
}
