/*
 * Shows the signed-in user's name and phone number beside a remark box, and sends the trimmed
 * remark as feedback when the title bar's text button is tapped. onCreate finds the views, fills
 * them from KLCZConfig, and creates one MLFeedback request object and one MLFeedbackHandler that
 * last for the whole screen. onOptionClick sets the access token on mFeedback and passes the
 * handler to SendRequest. The handler then reads mRet and mMsg back from that same mFeedback
 * object to choose between a success dialog, a special dialog and a toast.
 */
package com.garvilor.dyapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLFeedback;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZDialog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * 反馈界面
 */
public class KLCZFeedbackActivity extends KLCZBaseActivity implements KLCZTitleBarView.OnOptionClickListener {

	private static final String TAG = KLCZFeedbackActivity.class.getSimpleName();
	private KLCZTitleBarView mTitleBar;
	private TextView mUserName;
	private TextView mPhoneNum;
	private EditText mRemark;

	/**
	 * Reused for every submit, and the handler reads the reply fields from this same instance.
	 */
	private MLFeedback mFeedback;
	private MLFeedbackHandler mFeedbackHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
		initData();
		initListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("提交反馈");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("提交反馈");
	}

	private void initView() {
		mTitleBar = (KLCZTitleBarView) findViewById(R.id.klczTitleBar);
		mUserName = (TextView) findViewById(R.id.userName);
		mPhoneNum = (TextView) findViewById(R.id.phoneNum);
		mRemark = (EditText) findViewById(R.id.remark);
	}

	private void initData() {
		mTitleBar.setTitle(R.string.feedback);
		// 返回按钮 + 标题 + 右侧文字按钮
		mTitleBar.setActionType(KLCZTitleBarView.TYPE_BACK | KLCZTitleBarView.TYPE_TEXT_ACTION);
		mTitleBar.setTextActionText(getString(R.string.submit));
		mUserName.setText(KLCZConfig.getUserName());
		mPhoneNum.setText(KLCZConfig.getPhoneNum());
		mFeedback = new MLFeedback();
		// Created on the main thread, so handleMessage runs on the UI thread, where showing toasts
		// and dialogs is allowed.
		mFeedbackHandler = new MLFeedbackHandler();
	}

	private void initListeners() {
		mTitleBar.setOptionClickListener(this);
	}

	@Override
	public void onOptionClick(int action) {
		switch (action) {
			case KLCZTitleBarView.ACTION_BACK: // 返回
				finish();
				break;
			case KLCZTitleBarView.ACTION_TEXT_ACTION: // 提交
				// Trimming means a remark made only of spaces counts as empty and shows tip42
				// instead of being sent.
				String content = mRemark.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					showToast(R.string.tip42);
				} else if (KLCZCommonUtils.isNetworkConnected(this)) {
					// The token is read from config on each tap rather than at setup, so the
					// request carries whatever token is stored at that moment.
					mFeedback.setAccessToken(KLCZConfig.getAccessToken(this));
					mFeedback.SendRequest(mFeedbackHandler, content);
					KLCZLog.trace(TAG, "content = " + content);
				} else {
					showToast(R.string.tip46);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Handles the outcome of mFeedback.SendRequest. MSG_RESP_OK means the request finished and its
	 * result sits in mFeedback.mRet and mMsg. Any other code is only logged.
	 */
	private class MLFeedbackHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case ProtoConst.MSG_RESP_OK: // 反馈请求完成
					KLCZLog.trace(TAG, "mRet = " + Integer.toString(mFeedback.mRet) + "\nmMsg = "
							+ mFeedback.mMsg);
					// Only 1 counts as success: a dialog showing just the title tip16 and a single
					// button labelled "sure" appears, and that button runs cancel(), which closes
					// the screen.
					if (mFeedback.mRet == 1) {
						KLCZLog.trace(TAG, "反馈成功,反馈的参数是："
								+ mFeedback.toString());
						new KLCZDialog(KLCZFeedbackActivity.this, new KLCZDialog.DialogClicker() {

							@Override
							public void ok() {
								// do nothing
							}

							@Override
							public void cancel() {
								finish();
							}
						}).setDialogTitle(R.string.tip16)
								.setCancelTextColor(getResources()
										.getColorStateList(R.color.selector_text_color4))
								.setCancelText(R.string.sure).hideBtnOk().hideDialogContent()
								.show();
					} else if (mFeedback.mRet >= 90) {
						// Codes of 90 and above, for example 95, go to setDialogBt1 with tip61 and
						// mMsg is not shown. Any other code, such as 0 or 2, shows mMsg as a
						// toast.
						setDialogBt1(R.string.tip61);
					} else {
						KLCZLog.trace(TAG, mFeedback.mMsg);
						showToast(mFeedback.mMsg);
					}
					break;
				default:
					// Other message codes show a general error; the text from
					// LookupErrorMessages goes only to the log.
					showToast(R.string.unknowErrTip1);
					KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
					KLCZLog.trace(TAG, "mRet = " + Integer.toString(mFeedback.mRet) + "\nmMsg = "
							+ mFeedback.mMsg);
					break;
			}
		}
	}
}
