/*
 * Runs phone-number login with an SMS verification code. Tapping the code button checks that the
 * number has 11 characters, starts a countdown on that button and sends an MLSmsCheck request.
 * MLSmsCheckHandler stores the returned code time and phone number in mUserPhoneNum and
 * KLCZConfig. The login button sends MLDyLogin only when the field still matches that stored
 * number and a code time is present. MLDyLoginHandler then either saves the token and user id and
 * opens the home screen, offers registration, or shows an error.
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
import android.widget.Button;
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
 * 登录
 */
public class KLCZLoginActivity extends KLCZBaseActivity implements View.OnClickListener {
    private static final String TAG                = KLCZLoginActivity.class.getSimpleName();

    private KLCZTitleBarView    mTitleBar;
    private TextView            btn_login;                           //登录按钮
    private EditText            et_phoneNumber;                      //手机号码
    private Button              btn_register;                        //注册按钮
    private EditText            et_securityCode;                     //验证码
    private TextView            tv_getSecurityCode;                  //获取验证码按钮
    private TextView            mVersion;                            //底部公司网址
    private Intent              intent;
    /**
     * Suffix text from global_ss, appended to the seconds shown on the code button during the
     * countdown.
     */
    private String              mSecond;
    private CountDownTimer      timer;

    private LinearLayout        mLoginLayout;

    //发送验证码
    private MLSmsCheckHandler   mSmsCheckHandler;
    private MLSmsCheck          mSmsCheck;

    //发送登录请求
    private MLDyLogin           mDyLogin;
    private MLDyLoginHandler    mDyLoginHandler;

    //保存用户输入的手机号码
    private static final String USER_PHONE_NUM = "UserPhoneNum";
    /**
     * Phone number the last successful code request was sent to; login refuses any other number in
     * the field. The value restored from the saved state is replaced in initData by
     * KLCZConfig.getPhoneNum().
     */
    private String              mUserPhoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 检验是否有保存手机号码信息
        if (savedInstanceState != null) {
            mUserPhoneNum = savedInstanceState.getString(USER_PHONE_NUM);
            KLCZLog.trace(TAG, "有保存手机号码的信息" + mUserPhoneNum);
        }

        setContentView(R.layout.activity_login);

        initView();
        initData();
        initListeners();
    }

    private void initView() {
        mTitleBar = (KLCZTitleBarView) findViewById(R.id.klczTitleBar);
        mLoginLayout = (LinearLayout) findViewById(R.id.loginLayout);

        btn_login = (TextView) findViewById(R.id.login);//登录按钮
        et_phoneNumber = (EditText) findViewById(R.id.ev_phoneNumber);
        btn_register = (Button) findViewById(R.id.register);//注册按钮              
        et_securityCode = (EditText) findViewById(R.id.et_securityCode);//验证码
        tv_getSecurityCode = (TextView) findViewById(R.id.tv_getSecurityCode);//发送验证码
        mVersion = (TextView) findViewById(R.id.version);
    }

    /**
     * Puts the code button back in its enabled, idle state and creates the request objects and
     * their handlers. The handlers are created on the UI thread inside onCreate, so their replies
     * run there and can touch views.
     */
    private void initData() {
        mTitleBar.setTitle(R.string.login);
        mTitleBar.setLineUnVisiable();
        mVersion.setText(getString(R.string.companyUrl));
        mSecond = getString(R.string.global_ss);
        mUserPhoneNum = KLCZConfig.getPhoneNum();
        KLCZLog.trace(TAG, "上次登录的电话是" + mUserPhoneNum);
        et_phoneNumber.setText(mUserPhoneNum);
        et_securityCode.setText("");
        tv_getSecurityCode.setText(R.string.getSecurityCode);
        tv_getSecurityCode.setEnabled(true);
        tv_getSecurityCode.setBackgroundResource(R.drawable.rounded_rectangle_border7_fill8_radius25);
        //发送验证码请示类
        mSmsCheck = new MLSmsCheck();
        mSmsCheckHandler = new MLSmsCheckHandler();

        //发送登录请求类
        mDyLogin = new MLDyLogin();
        mDyLoginHandler = new MLDyLoginHandler();
    }

    private void initListeners() {
        btn_login.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        tv_getSecurityCode.setOnClickListener(this);
        mLoginLayout.setOnClickListener(this);

        //手机号码超过最大输入长度时，将光标置为最后
        et_phoneNumber.addTextChangedListener(new PhoneChangedListener());

        //验证码超过最大输入长度时，将光标置为最后
        et_securityCode.addTextChangedListener(new SecurityCodeChangedListener());
    }

    @Override
    public void onClick(View v) {
        // Each branch checks in order, and the first failing check shows its tip and stops. So an
        // empty field gives tip19, never tip22.
        switch (v.getId()) {
        //登录
            case R.id.login:
                KLCZLog.trace(TAG, "用户点击了登陆按钮");
                if (TextUtils.isEmpty(et_phoneNumber.getText().toString())) {
                    showToast(R.string.tip19);
                } else if (et_phoneNumber.getText().toString().length() != 11) {
                    showToast(R.string.tip22);
                } else if (TextUtils.isEmpty(et_securityCode.getText().toString())) {
                    showToast(R.string.tip20);
                } else if (!TextUtils.equals(mUserPhoneNum, et_phoneNumber.getText().toString())) {
                    showToast(R.string.tip63);
                } else if (KLCZConfig.getVerifyCodeTime() > 0) {//验证码时间有效
                    //发送登录请求，验证码由服务器核对
                    mDyLogin.SendRequest(mDyLoginHandler, mUserPhoneNum, et_securityCode.getText().toString(), KLCZConfig.getVerifyCodeTime());
                } else {
                    showToast("参数传递错误");
                }
                break;
            //点击注册按钮跳转到注册界面
            case R.id.register:
                KLCZLog.trace(TAG, "用户点击了注册按钮");
                intent = new Intent(this, KLCZRegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.loginLayout:
                KLCZCommonUtils.hideInputState(this);
                break;
            case R.id.tv_getSecurityCode:
                KLCZLog.trace(TAG, "用户点击了获取验证码按钮");
                // The field is copied into mUserPhoneNum before validation, so even a rejected
                // number replaces the stored one. A later login then fails the tip63 check until a
                // code is requested for the current number.
                mUserPhoneNum = et_phoneNumber.getText().toString();
                if (TextUtils.isEmpty(mUserPhoneNum)) {
                    showToast(R.string.tip19);
                } else if (mUserPhoneNum.length() != 11) {
                    showToast(R.string.tip22);
                } else {
                    // The button stays disabled until the timer's onFinish or doCountTime's
                    // no-network branch turns it back on, so repeated taps cannot queue more SMS
                    // requests.
                    tv_getSecurityCode.setEnabled(false);
                    tv_getSecurityCode.setClickable(false);
                    KLCZCommonUtils.hideInputState(this);
                    doCountTime();// 启动计时任务
                    mSmsCheck.SendRequest(mSmsCheckHandler, mUserPhoneNum);
                }
                break;
        }
    }

    /**
     * 倒计时
     */
    private void doCountTime() {
        // With no network, the button is turned back on and no timer starts. The caller still goes
        // on to send the SMS request afterwards.
        if (!KLCZCommonUtils.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.net_err, Toast.LENGTH_SHORT).show();
            tv_getSecurityCode.setClickable(true);
            tv_getSecurityCode.setEnabled(true);
            return;
        }
        tv_getSecurityCode.setBackgroundResource(R.drawable.rounded_rectangle_fill6_radius25);
        tv_getSecurityCode.setText("60" + mSecond);
        // Each tick shows the remaining milliseconds divided by ONE_SECOND. For example, if
        // ONE_SECOND is 1000 and 45,300 ms remain, the label is "45" plus mSecond.
        timer = new CountDownTimer(KLCZConsts.ONE_MINUTE, KLCZConsts.ONE_SECOND) {

            public void onTick(long millisUntilFinished) {
                tv_getSecurityCode.setText((millisUntilFinished / KLCZConsts.ONE_SECOND) + mSecond);

            }

            public void onFinish() {
                // When the countdown ends, the code field is also cleared, so a code typed in the
                // last window has to be entered again.
                tv_getSecurityCode.setText(R.string.reGetverifyCode);
                tv_getSecurityCode.setEnabled(true);
                tv_getSecurityCode.setClickable(true);
                et_securityCode.setText("");
                tv_getSecurityCode.setBackgroundResource(R.drawable.rounded_rectangle_border7_fill8_radius25);
            }
        }.start();
    }

    //保存用户输入的手机号码
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps the number the code was sent to across a recreation of the activity.
        outState.putString(USER_PHONE_NUM, mUserPhoneNum);
    }

    /**
     * finish removes the login screen, so Back from home does not return here.
     */
    public void goHome() {
        Intent intent = new Intent(this, KLCZNewHomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
    * @ClassName PhoneChangedListener
    * @Description 手机号码超过最大输入长度时，将光标置为最后
    */
    class PhoneChangedListener extends PhoneNumberFormattingTextWatcher {
        private final int phoneMaxNum = 11;//手机号码最大长度

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String phoneNum = et_phoneNumber.getText().toString();
            // The substring result is held only locally and is not written back to the field. Only
            // the cursor move and the keyboard hide take effect.
            if (phoneNum.length() >= phoneMaxNum) {//如果号码错误的太多只能截取规定长度
                phoneNum = phoneNum.substring(0, phoneMaxNum);
                et_phoneNumber.setSelection(et_phoneNumber.length());
                KLCZCommonUtils.hideInputState(KLCZLoginActivity.this);
            }
        }

    }

    class SecurityCodeChangedListener implements TextWatcher {
        private final int securityCodeMaxNum = 4;//验证码最大长度

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String securityCode = et_securityCode.getText().toString();
            // Same handling as the phone watcher, at 4 characters.
            if (securityCode.length() >= securityCodeMaxNum) {//如果验证码输入的太多只能截取规定长度
                securityCode = securityCode.substring(0, securityCodeMaxNum);
                et_securityCode.setSelection(et_securityCode.length());
                KLCZCommonUtils.hideInputState(KLCZLoginActivity.this);
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super, so the receiver registered in onResume is released when the user
        // leaves with Back.
        unRegisterRec();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this); // for umeng
        // A new receiver is created and registered on every resume. Its action matches the
        // broadcast sent after a successful login.
        IntentFilter intentFilter = new IntentFilter("com.garvilor.dyapp.registerSuccess");
        receiver = new KLCZRegisterReceiver();
        this.registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * @ClassName MLDyLoginHandler
     * @Description 处理登录的发返回数据
     */
    private class MLDyLoginHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Reads the result fields that mDyLogin filled in before posting this message. The
            // fields are only meaningful when msg.what is MSG_RESP_OK.
            KLCZCommonUtils.debugPost(mDyLogin);
            switch (msg.what) {
                case ProtoConst.MSG_RESP_OK:                      //请求成功
                    // mRet meanings used here: 1 means logged in, 3 means the number is not
                    // registered, 4 means the code is wrong or expired. Any other value shows the
                    // server's mMsg.
                    if (mDyLogin.mRet == 1) {
                        KLCZConfig.setAccessToken(mDyLogin.mAkn);
                        KLCZConfig.setUserId(mDyLogin.mUid);
                        goHome();
                        // The broadcast is sent after goHome has started the home screen and
                        // finished this activity.
                        Intent receiverIntent = new Intent("com.garvilor.dyapp.registerSuccess");
                        sendBroadcast(receiverIntent);
                    } else if (mDyLogin.mRet == 3) {//用户未注册
                        KLCZDialog.DialogClicker dialogClicker = new KLCZDialog.DialogClicker() {

                            @Override
                            public void ok() {
                                // The server's code and code time are stored before the register
                                // screen opens, and the code is also passed as the VERIFYCODE
                                // extra, so registration can go ahead without another SMS.
                                KLCZConfig.setVerifyCode(mDyLogin.mParamChkCode);
                                KLCZConfig.setVerifyCodeTime(mDyLogin.mParamChkCodeTime);
                                Intent intent = new Intent(KLCZLoginActivity.this, KLCZRegisterActivity.class);
                                intent.putExtra("VERIFYCODE", mDyLogin.mParamChkCode);
                                startActivity(intent);
                            }

                            @Override
                            public void cancel() {}
                        };
                        new KLCZDialog(KLCZLoginActivity.this, dialogClicker).setDialogTitle(R.string.tip65)
                                                                             .hideDialogContent()
                                                                             .setCancelTextColor(getResources().getColorStateList(R.color.selector_text_color4))
                                                                             .setOKTextColor(getResources().getColorStateList(R.color.selector_text_color4))
                                                                             .show();
                    } else if (mDyLogin.mRet == 4) {//验证码错误或已过期
                        showToast(R.string.tip21);
                    } else {//其他的错误提示
                        showToast(mDyLogin.mMsg);
                        KLCZLog.trace(TAG, mDyLogin.mMsg);
                    }
                    break;
                default:
                    // Transport or parse failure: only logged, with no toast, so the user sees no
                    // change.
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mDyLogin.mRet) + "\nmMsg = " + mDyLogin.mMsg);
                    break;
            }
        }
    }

    /**
     * @ClassName MLSmsCheckHandler
     * @Description 处理验证码的返回信息
     */
    private class MLSmsCheckHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Logs the result fields before msg.what is checked, so they are logged even on
            // failure.
            KLCZLog.trace(TAG, "接收到验证码的返回数据 == " + mSmsCheck.mMsg + "  \nmRet = " + Integer.toString(mSmsCheck.mRet));
            KLCZCommonUtils.debugPost(mSmsCheck);
            switch (msg.what) {
                case ProtoConst.MSG_RESP_OK:
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mSmsCheck.mRet) + "\nmMsg = "
                                       + mSmsCheck.mMsg + "\nmCheckCodeTime = "
                                       + MLProtoBase.ConvertLongDateToString(mSmsCheck.mChkCodeTime, "yyyy-MM-dd HH:mm:ss"));
                    // A zero or negative time keeps any earlier stored time rather than clearing
                    // it.
                    if (mSmsCheck.mChkCodeTime > 0) {
                        KLCZConfig.setVerifyCodeTime(mSmsCheck.mChkCodeTime);
                    }
                    // The number is taken from the request's own parameter rather than from the
                    // text field, so edits made while waiting do not change which number login
                    // expects.
                    mUserPhoneNum = mSmsCheck.mParamTel; //获取验证码成功后保存验证码手机号
                    KLCZConfig.setPhoneNum(mSmsCheck.mParamTel);
                    break;
                // No break here, so a JSON error logs this line and then the generic error lines
                // below.
                case ProtoConst.MSG_JSON_PARSE_ERR:                    //Json数据返回异常
                    KLCZLog.trace(TAG, "error :MSG_JSON_PARSE_ERR");
                default:
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mSmsCheck.mRet) + "\nmMsg = " + mSmsCheck.mMsg);
                    break;
            }
        }
    }
}
