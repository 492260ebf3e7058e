/*
 * Drives phone-number registration: the user types an 11-digit number, requests an SMS code and
 * enters it, then "next step" either opens a profile screen or, when the server says the number is
 * already registered, asks in a dialog and logs in directly. Requesting a code starts a countdown
 * and sends an MLSmsCheck request. MLSmsCheckHandler reads the reply, sets registeredType and
 * stores the code time and phone number in KLCZConfig. The typed code is not checked locally; it
 * is stored in KLCZConfig for the login request or later screens. A successful login saves the
 * token and user id, opens the home screen and sends the register-success broadcast that onResume
 * registers a receiver for.
 */
package com.garvilor.dyapp.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.config.KLCZConsts;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLDyLogin;
import com.garvilor.dyapp.net.protos.MLSmsCheck;
import com.garvilor.dyapp.receiver.KLCZRegisterReceiver;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZDialog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册页面
 */
public class KLCZRegisterActivity extends KLCZBaseActivity implements View.OnClickListener, KLCZTitleBarView.OnOptionClickListener {

    private KLCZTitleBarView view_titleBar;
    private LinearLayout mRegistrationLayout;//所在外层布局
    private EditText et_phoneNumber;//用户手机号
    private String userPhoneNum;

    private EditText et_securityCode;//用户输入的验证码内容
    private TextView tv_getSecurityCode;
    private TextView nextStep;//下一步功能
    /**
     * Starts at the int default 0 and is only set by the SMS-check reply, so pressing next before
     * any reply treats the number as new.
     */
    private int registeredType;//1已注册用户  0注册用户
    private CountDownTimer timer;
    public static final String TAG = KLCZRegisterActivity.class.getSimpleName();
    /**
     * Unit text appended to the countdown number on the code button.
     */
    private String mSecond;//验证码倒计时的秒单位文字
    /**
     * One instance reused for every code request; its result fields are read by the handler and by
     * the registered-user dialog.
     */
    private MLSmsCheck mSmsCheck;
    private MLSmsCheckHandler mSmsCheckHandler;
    private MLDyLogin mDyLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme is applied before super.onCreate and setContentView so the inflated layout uses
        // it.
        KLCZCommonUtils.setThemeByLevel(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Views must be looked up first, because initData and initListener call methods on them.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        view_titleBar = (KLCZTitleBarView) findViewById(R.id.klczTitleBar);
        mRegistrationLayout = (LinearLayout) findViewById(R.id.registrationLayout);
        et_phoneNumber = (EditText) findViewById(R.id.ev_phoneNumber);
        et_securityCode = (EditText) findViewById(R.id.et_securityCode);
        tv_getSecurityCode = (TextView) findViewById(R.id.tv_getSecurityCode);
        nextStep = (TextView) findViewById(R.id.nextStep);
    }

    private void initData() {
        view_titleBar.setTitle(R.string.register);//设置标题内容
        view_titleBar.setActionType(KLCZTitleBarView.TYPE_BACK);//设置action行为
        view_titleBar.setLineUnVisiable();
        mSecond = getString(R.string.global_ss);
        mSmsCheck = new MLSmsCheck();
        // Created here on the main thread, so its no-argument constructor binds it to the main
        // looper and replies run where views can be touched.
        mSmsCheckHandler = new MLSmsCheckHandler();
    }

    private void initListener() {
        view_titleBar.setOptionClickListener(this);
        tv_getSecurityCode.setOnClickListener(this);
        nextStep.setOnClickListener(this);
        nextStep.setOnClickListener(this);
        mRegistrationLayout.setOnClickListener(this);
        et_phoneNumber.addTextChangedListener(new PhoneChangedListener());
        et_securityCode.addTextChangedListener(new SecurityCodeChangedListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_getSecurityCode:
                userPhoneNum = et_phoneNumber.getText().toString();
                if (TextUtils.isEmpty(userPhoneNum)) {
                    showToast(R.string.tip19);
                    return;
                }
                // Exactly 11 characters is required; shorter or longer input stops here with a
                // toast and no request.
                if (userPhoneNum.length() != 11) {
                    showToast(R.string.tip22);
                    return;
                }

                KLCZLog.trace(TAG, "点击了获取验证码的按钮，手机号码是" + userPhoneNum);
                KLCZCommonUtils.hideInputState(KLCZRegisterActivity.this);
                // Disabled before the countdown; doCountTime re-enables it when there is no
                // network.
                tv_getSecurityCode.setEnabled(false);
                tv_getSecurityCode.setBackgroundResource(R.drawable.rounded_rectangle_fill6_radius25);
                doCountTime();
                // The reply is delivered to mSmsCheckHandler, which updates registeredType for the
                // next-step branch.
                mSmsCheck.SendRequest(mSmsCheckHandler, userPhoneNum);
                break;
            case R.id.nextStep:
                KLCZLog.trace(TAG, "点击了下一步的按钮");
                if (TextUtils.isEmpty(et_phoneNumber.getText().toString())) {
                    showToast(R.string.tip19);
                } else if (et_phoneNumber.getText().toString().length() != 11) {
                    showToast(R.string.tip22);
                } else {
                    if (TextUtils.isEmpty(et_securityCode.getText().toString())) {
                        showToast(R.string.tip20);
                    } else {
                        //验证码由服务器在登录或注册时核对
                        KLCZConfig.setVerifyCode(et_securityCode.getText().toString());
                        // 1 means the last SMS-check reply reported mHasReg == 1; any other value
                        // goes to the profile screen.
                        if (registeredType == 1) {
                            createRegisteredDialog();
                        } else {
                            Intent intent = new Intent(this, KLCZRegisterVerifyInfoActivity1.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.registrationLayout:
                KLCZCommonUtils.hideInputState(KLCZRegisterActivity.this);
                break;
        }
    }

    private void createRegisteredDialog() {//创建已注册用户的提示对话框
        // The title uses the number echoed by the server in the last SMS-check reply, not the
        // current text of the field.
        final String registerTip = String.format(getString(R.string.tip50), mSmsCheck.mParamTel);
        KLCZDialog dialog = new KLCZDialog(this, new KLCZDialog.DialogClicker() {
            @Override
            public void ok() {
                // A new request object per confirmation; MLDyLoginHandler reads the mDyLogin
                // field, so it sees this latest request.
                mDyLogin = new MLDyLogin();
                MLDyLoginHandler mDyLoginHandler = new MLDyLoginHandler();
                // Sends the field's number with the code and code time saved in KLCZConfig, the
                // time coming from the SMS-check reply.
                mDyLogin.SendRequest(mDyLoginHandler, et_phoneNumber.getText().toString(), KLCZConfig.getVerifyCode(), KLCZConfig.getVerifyCodeTime());
            }

            @Override
            public void cancel() {
                // timer is null if no countdown was ever started, such as when the only attempt
                // was made offline.
                if (timer != null) {
                    timer.cancel();
                }
                // Resets the form so the user can enter a different number and request a fresh
                // code.
                tv_getSecurityCode.setEnabled(true);
                tv_getSecurityCode.setText(R.string.getSecurityCode);
                et_securityCode.setText("");//清空验证码
                et_phoneNumber.setText("");//清空手机号
            }
        });
        dialog.setDialogTitle(registerTip)
                .hideDialogContent()
                .setOkText(R.string.reg_dialog_btn_ok)
                .setCancelTextColor(getResources().getColorStateList(R.color.selector_text_color4))
                .setOKTextColor(getResources().getColorStateList(R.color.selector_text_color4))
                .setCancelText(R.string.reg_dialog_btn_cancle)
                .show();
    }

    @Override
    public void onOptionClick(int type) {//获取KLCZTitleBarView的跳转点击事件,0代表返回按钮
        switch (type) {
            case KLCZTitleBarView.ACTION_BACK:
                // The receiver registered in onResume is unregistered before leaving, on both this
                // back action and the system back key.
                unRegisterRec();
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        unRegisterRec();
    }

    /**
     * 验证码倒计时功能
     */
    private void doCountTime() {
        // Offline, the button is restored at once and no timer is created.
        if (!KLCZCommonUtils.isNetworkConnected(this)) {
            Toast.makeText(KLCZRegisterActivity.this, R.string.net_err, Toast.LENGTH_SHORT).show();
            tv_getSecurityCode.setEnabled(true);
            tv_getSecurityCode.setBackgroundResource(R.drawable.rounded_rectangle_border7_fill8_radius25);
        } else {
            // Label is set immediately so it changes before the first tick arrives.
            tv_getSecurityCode.setText("60" + mSecond);
            timer = new CountDownTimer(KLCZConsts.ONE_MINUTE, KLCZConsts.ONE_SECOND) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division drops the remainder; with a divisor of 1000, 42300
                    // remaining shows as 42.
                    tv_getSecurityCode.setText(millisUntilFinished / KLCZConsts.ONE_SECOND + mSecond);
                }

                @Override
                public void onFinish() {
                    // When time runs out the button is usable again and the typed code is cleared.
                    tv_getSecurityCode.setText(R.string.reGetverifyCode);
                    tv_getSecurityCode.setEnabled(true);
                    et_securityCode.setText("");
                    tv_getSecurityCode.setBackgroundResource(R.drawable.rounded_rectangle_border7_fill8_radius25);
                }
            };
            timer.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        KLCZLog.trace(TAG, "电话号码是" + KLCZConfig.getPhoneNum());
        // Restores the number saved by the SMS-check reply, so returning from a later screen keeps
        // it filled in.
        et_phoneNumber.setText(KLCZConfig.getPhoneNum());
        tv_getSecurityCode.setEnabled(true);
        // The extra only decides whether to show a code; the code shown comes from KLCZConfig, not
        // from the extra.
        String code = getIntent().getStringExtra("VERIFYCODE");
        if (TextUtils.isEmpty(code))
            et_securityCode.setText("");
        else
            et_securityCode.setText(KLCZConfig.getVerifyCode());
        tv_getSecurityCode.setText(R.string.getSecurityCode);
        // Listens for the same action string that MLDyLoginHandler broadcasts after a successful
        // login; a new receiver is registered on every resume.
        IntentFilter filter = new IntentFilter("com.garvilor.dyapp.registerSuccess");
        receiver = new KLCZRegisterReceiver();
        this.registerReceiver(receiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        KLCZLog.trace(TAG, "结束timer" + (timer == null));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 手机号的监听变化
     */
    class PhoneChangedListener extends PhoneNumberFormattingTextWatcher {
        /**
         * Length at which the phone number counts as complete.
         */
        private final int phoneMaxNum = 11;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps userPhoneNum in step with the field; at 11 or more characters the cursor moves
            // to the end and the keyboard is hidden.
            userPhoneNum = et_phoneNumber.getText().toString();
            if (userPhoneNum.length() >= phoneMaxNum) {
                userPhoneNum = userPhoneNum.substring(0, phoneMaxNum);
                et_phoneNumber.setSelection(et_phoneNumber.length());
                KLCZCommonUtils.hideInputState(KLCZRegisterActivity.this);
            }
        }
    }

    /**
     * 验证码的监听变换
     */
    class SecurityCodeChangedListener implements TextWatcher {
        /**
         * Length at which the SMS code counts as complete.
         */
        private final int securityCodeMaxNum = 4;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String securityCode = et_securityCode.getText().toString();
            // At 4 or more characters the cursor moves to the end and the keyboard is hidden; the
            // substring only changes the local variable.
            if (securityCode.length() >= securityCodeMaxNum) {
                securityCode = securityCode.substring(0, securityCodeMaxNum);
                et_securityCode.setSelection(et_securityCode.length());
                KLCZCommonUtils.hideInputState(KLCZRegisterActivity.this);
            }
        }
    }

    private class MLSmsCheckHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            KLCZLog.trace(TAG, "接收到验证码的返回数据 == " + mSmsCheck.mMsg + "  \n" + "mRet = " + Integer.toString(mSmsCheck.mRet));
            // Every reply, successful or not, is passed to the debug post helper before it is
            // handled.
            KLCZCommonUtils.debugPost(mSmsCheck);
            switch (msg.what) {
                case ProtoConst.MSG_RESP_OK:
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mSmsCheck.mRet) + "\n" +
                            "mMsg = " + mSmsCheck.mMsg + "\n" +
                            "mParamTel = " + mSmsCheck.mParamTel + "\n" +
                            "mParamRoletype = " + mSmsCheck.mParamRoletype + "\n" +
                            "mHasReg = " + mSmsCheck.mHasReg + "\n" +
                            "mCheckCodeTime = " + MLProtoBase.ConvertLongDateToString(mSmsCheck.mChkCodeTime, "yyyy-MM-dd HH:mm:ss"));
                    // mRet 1 is success; 2 and 3 each show their own toast; any other value is
                    // ignored without a message.
                    switch (mSmsCheck.mRet) {
                        case 1: {//1.成功
                            if (mSmsCheck.mHasReg == 1) {
                                registeredType = 1;//已经注册过，不用填写用户资料，弹出对话框，点击确定就直接登录成功
                            } else {
                                registeredType = 0;
                            }
                            // Only a positive time is stored, so a zero or negative time keeps the
                            // value saved by an earlier reply.
                            if (mSmsCheck.mChkCodeTime > 0) {
                                KLCZConfig.setVerifyCodeTime(mSmsCheck.mChkCodeTime);
                            }
                            // Saved so onResume can put the number back into the field.
                            KLCZConfig.setPhoneNum(mSmsCheck.mParamTel);
                        }
                        break;
                        case 2: {
                            showToast(R.string.tip48);
                        }
                        break;
                        case 3: {
                            showToast(R.string.tip49);
                        }
                        break;
                    }
                    break;
                // Without a break this case falls into default, so a parse error logs both this
                // line and the generic error text.
                case ProtoConst.MSG_JSON_PARSE_ERR:
                    KLCZLog.trace(TAG, "error :MSG_JSON_PARSE_ERR");
                default:
                    // The message code is turned into readable text by the protocol base class.
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mSmsCheck.mRet) + "\n" +
                            "mMsg = " + mSmsCheck.mMsg);
                    break;
            }


        }
    }

    private class MLDyLoginHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ProtoConst.MSG_RESP_OK:
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mDyLogin.mRet) + "\n"
                            + "mMsg = " + mDyLogin.mMsg + "\n"
                            + "mUid = " + mDyLogin.mUid + "\n"
                            + "mParamTel = " + mDyLogin.mParamTel + "\n"
                            + "mParamChkCodeTime = " + mDyLogin.mParamChkCodeTime);
                    // mRet 1 is success, 4 is a wrong or expired code, and any other value shows
                    // the server's own message.
                    if (mDyLogin.mRet == 1) {
                        /*保存数据，跳转首页*/
                        KLCZConfig.setAccessToken(mDyLogin.mAkn);
                        KLCZConfig.setUserId(mDyLogin.mUid);
                        Intent intent = new Intent(KLCZRegisterActivity.this, KLCZNewHomeActivity.class);//首页
                        startActivity(intent);
                        // finish only schedules teardown, so the broadcast below still goes out
                        // from this context.
                        finish();
                        //发送注册成功的广播
                        Intent receiverIntent = new Intent(
                                "com.garvilor.dyapp.registerSuccess");
                        KLCZLog.trace(TAG, "发送注册成功的广播了，请注意查收");
                        KLCZRegisterActivity.this.sendBroadcast(receiverIntent);
                    } else if (mDyLogin.mRet == 4) {//验证码错误或已过期
                        showToast(R.string.tip21);
                    } else {//提示错误内容
                        showToast(mDyLogin.mMsg);
                        KLCZLog.trace(TAG, mDyLogin.mMsg);
                    }
                    break;
                default:
                    // Transport or parse failures land here and are only logged; the user sees no
                    // toast.
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mDyLogin.mRet) + "\n"
                            + "mMsg = " + mDyLogin.mMsg);
                    break;
            }
        }

    }
}
