/*
 * Lets a guide write a notice or reminder and send it to one group. The message type and the group
 * id come from Intent extras read in initData. The title bar's send action checks that both fields
 * are filled and that the device is online. It then sends MLDySendMsgToTuan with the stored access
 * token, shows progress and disables send. MLDySendMsgToTuanHandler receives the outcome,
 * re-enables send, and either closes the screen or shows the server's message.
 */
package com.garvilor.dyapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLDySendMsgToTuan;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZDialog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.umeng.analytics.MobclickAgent;

public class KLCZEditNoticeAndRemindActivity extends KLCZBaseActivity implements KLCZTitleBarView.OnOptionClickListener {

	public static final int NOTICE = 2;
	public static final int REMIND = 1;
	private static final String TAG = KLCZEditNoticeAndRemindActivity.class.getSimpleName();
	private KLCZTitleBarView mTitleBar;
	private EditText mTheme;
	private EditText mContent;
	/**
	 * Sent to the server unchanged as the message type. It also picks the title and prompt texts.
	 */
	private int mTypeFlag;
	private MLDySendMsgToTuan mDySendMsgToTuan;
	private String mGlobalTuanId;
	/**
	 * Created in initData on the main thread, so the no-argument Handler binds to the main looper
	 * and handleMessage can touch views.
	 */
	private MLDySendMsgToTuanHandler mDySendMsgToTuanHandler;
	/**
	 * Prompts shown when the theme or the content is empty. Their texts depend on the message
	 * type.
	 */
	private String dialogTitle;
	private String dialogContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so the inflated views pick
		// it up.
		KLCZCommonUtils.setThemeByLevel(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_notice_and_remind);
		initView();
		initData();
		initListeners();
	}

	private void initView() {
		mTitleBar = (KLCZTitleBarView) findViewById(R.id.klczTitleBar);
		mTheme = (EditText) findViewById(R.id.theme);
		mContent = (EditText) findViewById(R.id.content);

	}

	private void initData() {
		// Without the extra this is 0. Any value other than NOTICE takes the else branch below,
		// yet the raw value is still what gets sent.
		mTypeFlag = getIntent().getIntExtra("NoticeOrRemind", 0);
		mGlobalTuanId = getIntent().getStringExtra("mGlobalTuanId");
		KLCZLog.trace(TAG, "接受的团ID:" + mGlobalTuanId);
		String title;
		if (mTypeFlag == NOTICE) {
			title = getString(R.string.guide_remind);
			dialogTitle = getString(R.string.tip35_1);
			dialogContent = getString(R.string.tip36_1);
		} else {
			title = getString(R.string.importantNotice);
			dialogTitle = getString(R.string.tip35);
			dialogContent = getString(R.string.tip36);
		}
		mTitleBar.setTitle(title);
		mTitleBar.setActionType(KLCZTitleBarView.TYPE_BACK | KLCZTitleBarView.TYPE_TEXT_ACTION);
		mTitleBar.setTextActionText(getString(R.string.send));

		// One request object is reused for every send, and the handler reads its mRet and mMsg
		// after each reply.
		mDySendMsgToTuan = new MLDySendMsgToTuan();
		mDySendMsgToTuanHandler = new MLDySendMsgToTuanHandler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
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

	private void initListeners() {
		mTitleBar.setOptionClickListener(this);
	}

	@Override
	public void onOptionClick(int action) {
		switch (action) {
			case KLCZTitleBarView.ACTION_BACK:
				finish();
				break;
			case KLCZTitleBarView.ACTION_TEXT_ACTION:
				String mStrTheme = mTheme.getText().toString();
				String mStrContent = mContent.getText().toString();
				// The theme is checked before the content, so at most one prompt appears per tap.
				// Text made only of spaces is not empty and passes.
				if (TextUtils.isEmpty(mStrTheme)) {
					new KLCZDialog(KLCZEditNoticeAndRemindActivity.this, new KLCZDialog.DialogClicker() {
						@Override
						public void ok() {
						}

						@Override
						public void cancel() {
						}
					}).setDialogTitle(dialogTitle).hideDialogContent().hideBtnCancel().show();
				} else if (TextUtils.isEmpty(mStrContent)) {
					// dialogContent is shown as the dialog title because the content area is
					// hidden.
					new KLCZDialog(KLCZEditNoticeAndRemindActivity.this, new KLCZDialog.DialogClicker() {
						@Override
						public void ok() {
						}

						@Override
						public void cancel() {
						}
					}).setDialogTitle(dialogContent).hideDialogContent().hideBtnCancel().show();
				} else {
					// When offline nothing is sent and only a toast appears.
					if (KLCZCommonUtils.isNetworkConnected(this)) {
						KLCZLog.trace(TAG, "发送\"发送通知\"的请求");
						// The access token is read fresh from KLCZConfig on every send.
						mDySendMsgToTuan.setAccessToken(KLCZConfig.getAccessToken(this));
						mDySendMsgToTuan.SendRequest(mDySendMsgToTuanHandler, mGlobalTuanId, mTypeFlag, mStrTheme, mStrContent);
						showProgressBar(this, R.string.sending);
						// Send stays disabled until the handler re-enables it, which stops repeat
						// taps while a request is pending.
						mTitleBar.setActionEnable(KLCZTitleBarView.TYPE_TEXT_ACTION, false);
					} else {
						Toast.makeText(this, R.string.tip46, Toast.LENGTH_SHORT).show();
					}
				}
				break;
		}
	}

	private class MLDySendMsgToTuanHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// These two steps run for every message, success or error, so the screen never stays
			// stuck in the sending state.
			dismissProgressBar();
			mTitleBar.setActionEnable(KLCZTitleBarView.TYPE_TEXT_ACTION, true);
			// MSG_RESP_OK means a reply arrived. Only mRet 1 closes the screen; any other mRet
			// shows the server's mMsg and keeps the screen open.
			switch (msg.what) {
				case ProtoConst.MSG_RESP_OK:
					KLCZLog.trace(TAG, "\"请求\"成功,mRet = " + Integer.toString(mDySendMsgToTuan.mRet)
							+ "mDySendMsgToTuan.mMsg:" + mDySendMsgToTuan.mMsg);
					KLCZLog.trace(TAG, mDySendMsgToTuan.toString());
					switch (mDySendMsgToTuan.mRet) {
						case 1:
							KLCZLog.trace(TAG, "发出通知");
							showToast("已发送");
							finish();
							break;
						default:
							new KLCZDialog(KLCZEditNoticeAndRemindActivity.this, new KLCZDialog.DialogClicker() {
								@Override
								public void ok() {
								}

								@Override
								public void cancel() {
								}
							}).setDialogTitle(mDySendMsgToTuan.mMsg).hideDialogContent().hideBtnCancel().show();
							KLCZLog.trace(TAG, mDySendMsgToTuan.mMsg);
							break;
					}
					break;
				// Error codes are only logged. The user sees no message, and the screen stays open
				// with send re-enabled so they can retry.
				default:
					KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
					KLCZLog.trace(TAG,
							"mRet = " + Integer.toString(mDySendMsgToTuan.mRet) + "\nmMsg = "
									+ mDySendMsgToTuan.mMsg);
			}
		}
	}
}
