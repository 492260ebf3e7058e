/*
 * Collects a name and a two-part guide number, checks them with an auth-info request, and on
 * success registers the account and opens the home screen. Tapping the next-step button validates
 * the input and calls checkTourNo. MLDyQueryCertHandler then reads the reply from the
 * mlDyQueryCert field, and when mRet is 1 it stores the name and number in KLCZConfig and calls
 * sendRegisterRequest, which builds its request entirely from KLCZConfig. MLDyRegisterHandler
 * saves the user id and access token, starts KLCZNewHomeActivity and broadcasts the same action
 * that the receiver registered in onResume filters on.
 */
package com.garvilor.dyapp.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLDyAuthInfo;
import com.garvilor.dyapp.net.protos.MLDyRegister;
import com.garvilor.dyapp.receiver.KLCZRegisterReceiver;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZDialog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.umeng.analytics.MobclickAgent;

/**
 *         认证游陪身份信息
 */
public class KLCZRegisterVerifyInfoActivity1 extends KLCZBaseActivity
        implements View.OnClickListener, KLCZTitleBarView.OnOptionClickListener {
    private KLCZTitleBarView view_titleBar;
    private EditText userName, guideNoMid, guideNoEnd;
    private LinearLayout mRegistrationLayout;
    private TextView nextStep;
    /**
     * Set in onClick before checkTourNo is called, and read again by the query handler when the
     * reply arrives, so they must still hold the values that were checked.
     */
    private String mUserName, tourNo;
    /**
     * Replaced on every check. The query handler reads mRet and mMsg from whichever instance this
     * field holds at the time it runs.
     */
    private MLDyAuthInfo mlDyQueryCert;
    /**
     * Both are created once in initData and reused for every register attempt, and the register
     * handler reads its result fields from mDyRegister.
     */
    private MLDyRegisterHandler mDyRegisterHandler;
    private MLDyRegister mDyRegister;

    private static final String TAG = KLCZRegisterVerifyInfoActivity1.class
            .getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so any theme it applies is already in
        // place when the layout is inflated.
        KLCZCommonUtils.setThemeByLevel(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_verifyinfo1);
        // Must run first, because initData and initListeners both use the views it looks up.
        initViews();
        initData();
        initListeners();

    }

    private void initViews() {
        view_titleBar = (KLCZTitleBarView) findViewById(R.id.klczTitleBar);
        userName = (EditText) findViewById(R.id.userName);
        guideNoMid = (EditText) findViewById(R.id.guideNoMid);
        guideNoEnd = (EditText) findViewById(R.id.guideNoEnd);
        mRegistrationLayout = (LinearLayout) findViewById(R.id.registrationLayout);
        nextStep = (TextView) findViewById(R.id.nextStep);
    }

    private void initData() {
        view_titleBar.setTitle(R.string.verify_tour_information);
        view_titleBar
                .setActionType(KLCZTitleBarView.TYPE_BACK);
        view_titleBar.setLineUnVisiable();
        mDyRegister = new MLDyRegister();
        mDyRegisterHandler = new MLDyRegisterHandler();
    }

    private void initListeners() {
        view_titleBar.setOptionClickListener(this);
        nextStep.setOnClickListener(this);
        mRegistrationLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.nextStep:
            // The name is not trimmed, so a name made only of spaces passes the empty check below.
            mUserName = userName.getText().toString();
            String tourMidNo = guideNoMid.getText().toString().trim();
            String tourEndNo = guideNoEnd.getText().toString().trim();
            // The number is built from the guideNoStart string, the middle part, the connLine
            // string and the end part. For example, a middle part of 1234 and an end part of
            // 567890 give guideNoStart + "1234" + connLine + "567890".
            tourNo = getString(R.string.guideNoStart) + tourMidNo
                    + getString(R.string.connLine) + tourEndNo;
            if (TextUtils.isEmpty(mUserName)) {
                showToast(R.string.tip32);
            } else if (TextUtils.isEmpty(tourNo)) {
                showToast(R.string.tip33);
            } else if (!TextUtils.isEmpty(tourMidNo)
                    && tourMidNo.length() == 4 && !TextUtils.isEmpty(tourEndNo)
                    && tourEndNo.length() == 6) {
                checkTourNo(tourNo, mUserName);
            } else {
                showToast(R.string.tip52);
            }
            break;
        case R.id.registrationLayout:
            // Tapping the background area closes the soft keyboard.
            KLCZCommonUtils.hideInputState(this);
            break;
        default:
            break;
        }
    }

    /**
     * 立即注册
     */
    private void sendRegisterRequest() {
        // The register handler dismisses this progress indicator on any reply, whether it succeeds
        // or not.
        showProgressBar(this, R.string.loading_registration);
        // Every argument comes from KLCZConfig. The name and guide number are written by the query
        // handler just before this call, and the phone number, verify code and code time must
        // already be stored there.
        mDyRegister
                .SendRequest(mDyRegisterHandler, KLCZConfig.getPhoneNum(),
                        KLCZConfig.getVerifyCode(),
                        KLCZConfig.getVerifyCodeTime(),
                        KLCZConfig.getUserName(),
                        KLCZConfig.getGuideNo(), KLCZConfig.getSex());

    }

    /**
     * 检测陪游资格
     * 
     * @param userName
     */
    private void checkTourNo(String tourNo, String userName) {
        mlDyQueryCert = new MLDyAuthInfo();
        // The handler is created on the UI thread, so its replies run there.
        MLDyQueryCertHandler mDyQueryCertHandler = new MLDyQueryCertHandler();
        mlDyQueryCert.SendRequest(mDyQueryCertHandler, tourNo, userName);
        // Shown after the request is sent. The query handler dismisses it as its first step.
        showProgressBar(KLCZRegisterVerifyInfoActivity1.this);
    }

    @Override
    public void onOptionClick(int action) {
        switch (action) {
        case KLCZTitleBarView.ACTION_BACK:
            // The title-bar back action runs unRegisterRec and then closes the screen, the same
            // steps onBackPressed takes.
            unRegisterRec();
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        unRegisterRec();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session that onPause ends.
        MobclickAgent.onResume(this);
        // 注册接收器
        IntentFilter intentFilter = new IntentFilter(
                "com.garvilor.dyapp.registerSuccess");
        // A new receiver is created on every resume, filtered on the register-success action that
        // MLDyRegisterHandler broadcasts.
        receiver = new KLCZRegisterReceiver();
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 查询陪游信息返回结果
     * 
     */
    private class MLDyQueryCertHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            // This handler switches on mlDyQueryCert.mRet and never on msg.what. The error lookup
            // from msg.what appears only in the default log line.
            dismissProgressBar();
            KLCZLog.trace(TAG, "mRet = "
                    + Integer.toString(mlDyQueryCert.mRet) + "\nmMsg = "
                    + mlDyQueryCert.mMsg + "\n请求的参数是：" + mlDyQueryCert.toString());
            switch (mlDyQueryCert.mRet) {
            case 1:
                // Both values must be stored before sendRegisterRequest, because the register request
                // reads them back from KLCZConfig.
                KLCZConfig.setUserName(mUserName);
                KLCZConfig.setGuideNo(tourNo);
                sendRegisterRequest();

                break;
            case 2:
                showToast(mlDyQueryCert.mMsg);
                break;
            // In this dialog the button roles are swapped. The cancel button carries the
            // contact-customer-service label and starts the call screen, while the OK button
            // carries the cancel label and runs an empty callback.
            case 3:
                // 获取取消回调
                new KLCZDialog(KLCZRegisterVerifyInfoActivity1.this,
                        new KLCZDialog.DialogClicker() {
                            @Override
                            public void ok() {
                            }

                            @Override
                            public void cancel() {
                                KLCZCommonUtils.jumpToCallActivity(
                                        KLCZRegisterVerifyInfoActivity1.this,
                                        "400-000-0000");
                            }
                        }).setDialogTitle(R.string.tip68)
                        .hideDialogContent()
                        .setCancelTextColor(getResources()
                                .getColorStateList(R.color.selector_text_color4))
                        .setOKTextColor(
                                getResources().getColorStateList(
                                        R.color.selector_text_color4))
                        .setCancelText(R.string.contactComsterServer)
                        .setOkText(R.string.cancle).show();
                break;
            // Cases 10 and 11 build the same dialog with the cancel button hidden and empty
            // callbacks. They differ only in the title string.
            case 10:
                new KLCZDialog(KLCZRegisterVerifyInfoActivity1.this,
                        new KLCZDialog.DialogClicker() {
                            @Override
                            public void ok() {
                            }

                            @Override
                            public void cancel() {
                            }
                        }).setDialogTitle(R.string.tip83).hideDialogContent()
                        .hideBtnCancel()
                        .setCancelTextColor(getResources()
                                .getColorStateList(R.color.selector_text_color4))
                        .setOKTextColor(
                                getResources().getColorStateList(
                                        R.color.selector_text_color4))
                        .setCancelText(R.string.sure).show();
                break;
            case 11:
                new KLCZDialog(KLCZRegisterVerifyInfoActivity1.this,
                        new KLCZDialog.DialogClicker() {
                            @Override
                            public void ok() {
                            }

                            @Override
                            public void cancel() {
                            }
                        }).setDialogTitle(R.string.tip84).hideDialogContent()
                        .hideBtnCancel()
                        .setCancelTextColor(getResources()
                                .getColorStateList(R.color.selector_text_color4))
                        .setOKTextColor(
                                getResources().getColorStateList(
                                        R.color.selector_text_color4))
                        .setCancelText(R.string.sure).show();
                break;
            // Any other mRet value is only logged, with no message shown to the user.
            default:
                KLCZLog.trace(TAG,
                        "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                KLCZLog.trace(TAG, "mRet = "
                        + Integer.toString(mlDyQueryCert.mRet) + "\nmMsg = "
                        + mlDyQueryCert.mMsg);
                break;
            }
        }
    }

    /**
     * 查询注册返回的处理类
     * 
     */
    private class MLDyRegisterHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            KLCZCommonUtils.debugPost(mDyRegister);
            dismissProgressBar();
            KLCZLog.trace(TAG, "请求的参数是：" + mDyRegister.toString());
            // Success requires both a MSG_RESP_OK message and mRet equal to 1. Every other
            // combination stays on this screen.
            switch (msg.what) {
            case ProtoConst.MSG_RESP_OK:
                if (mDyRegister.mRet == 1) {
                    KLCZLog.trace(
                            TAG,
                            "请求成功\tmRet = "
                                    + Integer.toString(mDyRegister.mRet)
                                    + "\nmMsg = " + mDyRegister.mMsg
                                    + "\nmUid = " + mDyRegister.mUid);
                    // The user id is stored only when it is non-empty, so a blank id leaves any
                    // stored value in place. The access token is stored with no such check.
                    if (!TextUtils.isEmpty(mDyRegister.mUid)) {
                        KLCZConfig.setUserId(mDyRegister.mUid);
                    }
                    KLCZConfig.setAccessToken(mDyRegister.mAkn);
                    Intent it = new Intent(KLCZRegisterVerifyInfoActivity1.this,
                            KLCZNewHomeActivity.class);
                    // The home screen is started before the success broadcast is sent, and this
                    // handler does not call finish itself.
                    startActivity(it);
                    // 发送注册成功的广播
                    Intent i = new Intent("com.garvilor.dyapp.registerSuccess");
                    KLCZLog.trace(TAG, "发送注册成功的广播了，请注意查收");
                    sendBroadcast(i);
                } else {
                    // When a response arrives but mRet is not 1, the server's message is shown as
                    // a toast.
                    showToast(mDyRegister.mMsg);
                    KLCZLog.trace(TAG, mDyRegister.mMsg);
                }

                break;
            // Transport or protocol failures are only logged. The progress indicator has already
            // been dismissed, but no toast is shown.
            default:
                KLCZLog.trace(TAG,
                        "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                KLCZLog.trace(TAG, "mRet = "
                        + Integer.toString(mDyRegister.mRet) + "\nmMsg = "
                        + mDyRegister.mMsg);
                break;
            }
        }
    }
}
