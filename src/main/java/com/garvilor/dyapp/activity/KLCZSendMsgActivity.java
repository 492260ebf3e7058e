/*
 * Lets the user write a text message to the group given by the TUAN_ID extra, and shows the group
 * name from TUAN_NAME as the receiver. onCreate looks up the views, restores any saved draft and
 * then attaches listeners, in that order; after that a TextWatcher keeps mContentLength and the
 * remaining-character counter current. A send is allowed only when the text is non-empty and
 * within the limit, and the user must confirm it in a dialog. It goes out through a reused
 * MLMsgSend request whose reply arrives on MLMsgSendHandler, and mRet 1 clears the draft and
 * closes the page. The title-bar back action saves the text as a draft instead, and the template
 * picker can replace the text through onActivityResult.
 */
package com.garvilor.dyapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvilor.dyapp.KLCZColorRes;
import com.garvilor.dyapp.R;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLMsgSend;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZDialog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.umeng.analytics.MobclickAgent;

public class KLCZSendMsgActivity extends KLCZBaseActivity implements
        View.OnClickListener, KLCZTitleBarView.OnOptionClickListener {
    private static final String TAG = KLCZSendMsgActivity.class.getSimpleName();
    /**
     * Intent extra keys: the caller supplies TUAN_ID and TUAN_NAME, and the template picker
     * returns the chosen body under TEMPLATE_CONTENT.
     */
    public static final String TUAN_ID = "TUAN_ID";
    public static final String TUAN_NAME = "TUAN_NAME";
    public static final String TEMPLATE_CONTENT = "TEMPLATE_CONTENT";
    /**
     * Upper bound on message length in characters; the counter shows MAX_LIMIT minus the current
     * length, so 150 characters display -10.
     */
    private static final int MAX_LIMIT = 140;
    /**
     * Request code used when opening the template picker in selection mode.
     */
    private static final int REQUEST_CODE = 11;

    private KLCZTitleBarView mTitleBar;
    private TextView mReceiverName;
    private EditText mMsgContent;
    private TextView mSendTemplate;
    private TextView mSend;
    private TextView mContentNumLimit;
    private LinearLayout mRootLayout;

    /**
     * The current text length. It is kept up to date by the TextWatcher and read by the send
     * button check.
     */
    private int mContentLength;
    /**
     * Group id from the intent; it keys the stored draft and is sent along with the message.
     */
    private String tuanId;
    private String tuanName;

    /**
     * Created on the first send and reused; the handler reads its mRet and mMsg once the reply
     * arrives.
     */
    private MLMsgSend mlMsgSend;
    private MLMsgSendHandler mlMsgSendHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_klczsend_msg);
        // initData runs before initListeners, so the draft's setText does not reach the
        // TextWatcher, and initData therefore computes the counter and its colour itself.
        initView();
        initData();
        initListeners();

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The page name passed to onPageStart must match the one passed to onPageEnd in onPause so
        // the analytics page session pairs up.
        MobclickAgent.onPageStart("发送短信");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("发送短信");
    }

    private void initView() {
        mTitleBar = (KLCZTitleBarView) findViewById(R.id.klczTitleBar);
        mReceiverName = (TextView) findViewById(R.id.receiverName);
        mMsgContent = (EditText) findViewById(R.id.msgContent);
        mSendTemplate = (TextView) findViewById(R.id.saveToTemplate);
        mSend = (TextView) findViewById(R.id.send);
        mContentNumLimit = (TextView) findViewById(R.id.contentNumLimit);
        mRootLayout = (LinearLayout) findViewById(R.id.rootLayout);
    }

    private void initData() {

        mTitleBar.setTitle(R.string.sendMsg);
        mTitleBar.setActionType(KLCZTitleBarView.TYPE_BACK | KLCZTitleBarView.TYPE_TEXT_ACTION);
        mTitleBar.setTextActionText(R.string.selectTemplate);

        Intent intent = getIntent();
        if (intent != null) {
            tuanId = intent.getStringExtra(TUAN_ID);
            tuanName = intent.getStringExtra(TUAN_NAME);

            mReceiverName.setText(tuanName);
            // A non-empty draft saved for this group by saveData is restored with the cursor
            // placed at its end.
            String draff = KLCZConfig.getNewsDraff(tuanId);
            if (!TextUtils.isEmpty(draff)) {
                mMsgContent.setText(draff);
                mMsgContent.setSelection(draff.length());
                mContentNumLimit.setText(String.valueOf(MAX_LIMIT - mMsgContent.length()));
                //计算内容绘制限制
                mContentLength = mMsgContent.getText().toString().length();
                // Within the limit the counter uses colour 6, over it colour 9; afterTextChanged
                // applies the same rule, and the send check uses the same bound.
                if (mContentLength <= MAX_LIMIT) {
                    mContentNumLimit.setTextColor(KLCZColorRes.getColor6());
                } else {
                    mContentNumLimit.setTextColor(KLCZColorRes.getColor9());
                }
            }
        }
    }

    private void initListeners() {
        mTitleBar.setOptionClickListener(this);
        mSendTemplate.setOnClickListener(this);
        mSend.setOnClickListener(this);
        mRootLayout.setOnClickListener(this);
        mMsgContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //改变文字
                mContentLength = mMsgContent.getText().toString().length();
                if (mContentLength <= MAX_LIMIT) {
                    mContentNumLimit.setTextColor(KLCZColorRes.getColor6());
                } else {
                    mContentNumLimit.setTextColor(KLCZColorRes.getColor9());
                }
                mContentNumLimit.setText(String.valueOf(MAX_LIMIT - mContentLength));
            }
        });
    }

    /**
     * 发送 "发送短信"（按钮）请求
     */
    private void sendSendMSGRequest() {
        // The request and handler are created lazily on the first send and kept, so a retry after
        // a failure reuses the same objects.
        if (mlMsgSend == null) {
            mlMsgSend = new MLMsgSend();
        }
        if (mlMsgSendHandler == null) {
            mlMsgSendHandler = new MLMsgSendHandler();
        }
        // The access token is read from config again before every send.
        mlMsgSend.setAccessToken(KLCZConfig.getAccessToken());
        String content = mMsgContent.getText().toString();
        mlMsgSend.SendRequest(mlMsgSendHandler, content, tuanId);
        // The progress bar shown here is dismissed at the top of MLMsgSendHandler.handleMessage,
        // whatever the outcome.
        showProgressBar(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rootLayout:
                // Tapping the background outside the inputs hides the soft keyboard.
                KLCZCommonUtils.hideInputState(this);
                break;
            case R.id.saveToTemplate:
                // The current text is handed to the add-template screen under the BODY extra; an
                // empty text only shows a toast.
                String body = mMsgContent.getText().toString();
                if (!TextUtils.isEmpty(body)) {
                    Intent intent = new Intent(this, KLCZAddNewTemplateActivity.class);
                    intent.putExtra("BODY", body);
                    startActivity(intent);
                } else {
                    showToast("模板内容不能为空");
                }
                break;
            case R.id.send:
                // The length check comes first, so an over-long text shows tip91 rather than the
                // empty-content tip.
                if (mContentLength <= MAX_LIMIT) {
                    if (!TextUtils.isEmpty(mMsgContent.getText().toString())) {
                        // The request goes out only when the user confirms in this dialog; cancel
                        // does nothing and leaves the text in place.
                        new KLCZDialog(this, new KLCZDialog.DialogClicker() {
                            @Override
                            public void ok() {
                                sendSendMSGRequest();
                            }

                            @Override
                            public void cancel() {
                            }
                        }).setDialogTitle(R.string.sendMsgTip)
                                .setCancelText(R.string.checkAgain)
                                .setCancelBgDrawable(R.drawable.selector_border6_fill6_radius25_to_fill6t)
                                .setCancelTextColor(getResources().getColorStateList(R.color.selector_text_color4))
                                .setOKTextColor(getResources().getColorStateList(R.color.selector_text_color4))
                                .setOkText(R.string.send)
                                .hideDialogContent()
                                .show();
                    } else {
                        showToast(R.string.msgContentTip);
                    }

                } else {
                    showToast(R.string.tip91);
                }
                break;
        }
    }

    @Override
    public void onOptionClick(int action) {
        switch (action) {
            case KLCZTitleBarView.ACTION_TEXT_ACTION:
                // Opens the picker in selection mode, so tapping a template returns its body here
                // instead of managing templates.
                Intent intent = new Intent(this, KLCZTemplateSelectActivity.class);
                intent.putExtra(KLCZTemplateSelectActivity.SELECTED_MODE, true);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case KLCZTitleBarView.ACTION_BACK:
                saveData();
                break;
            default:
                KLCZLog.trace(TAG, "未知操作");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The content is replaced whenever data is present, whatever the request or result code.
        // setText fires the TextWatcher, which updates mContentLength and the counter colour.
        if(data != null){
            String msg = data.getStringExtra(TEMPLATE_CONTENT);
            mMsgContent.setText(msg);
            mContentNumLimit.setText(String.valueOf(MAX_LIMIT - mMsgContent.length()));
        }
    }

    private void saveData() {
        // Stores the current text, even when empty, as this group's draft, which initData restores
        // on the next visit; an empty text replaces any earlier draft, so nothing is restored.
        KLCZConfig.setNewsDraff(tuanId, mMsgContent.getText().toString());
        finish();
    }

    /**
     * Receives the send reply and reads the results from the shared mlMsgSend object rather than
     * from the Message.
     */
    private class MLMsgSendHandler extends Handler {
        private final String TAG = MLMsgSendHandler.class.getSimpleName();

        @Override
        public void handleMessage(Message msg) {

            dismissProgressBar();
            switch(msg.what) {
            // MSG_RESP_OK means a reply arrived. mRet 1 means the server accepted the message; any other
            // mRet counts as a failure.
            case ProtoConst.MSG_RESP_OK:
                KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlMsgSend.mRet) +
                              "\nmMsg = " + mlMsgSend.mMsg);
                if(mlMsgSend.mRet != 1) {
                    KLCZLog.trace(TAG,mlMsgSend.mMsg);
                    sendFail();
                    return;
                }
                // On success the draft for this group is cleared, so the sent text is not restored
                // later.
                showToast("发送成功");
                KLCZConfig.setNewsDraff(tuanId,"");
                finish();
                break;
            // Any other what value is a request error; the code is turned into text for the log,
            // and the user sees the failure dialog.
            default:
                KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlMsgSend.mRet) +
                              "\nmMsg = " + mlMsgSend.mMsg);
                sendFail();
                break;
            }
        }

        /**
         * Shows a failure dialog with its OK button hidden, leaving a single cancel button
         * labelled with the confirm text; closing it keeps the page and the text for another try.
         */
        private void sendFail() {
            new KLCZDialog(KLCZSendMsgActivity.this, new KLCZDialog.DialogClicker() {
                @Override
                public void ok() {
                }

                @Override
                public void cancel() {
                }
            }).setDialogTitle(R.string.tip92).setDialogContent(R.string.tip93).setTopIconVisiable(View.VISIBLE).hideBtnOk()
                    .setCancelText(R.string.sure)
                    .setCancelBgDrawable(R.drawable.selector_border5_fill0_radius25_to_fill17)
                    .show();
        }
    }
}
