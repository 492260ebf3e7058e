/*
 * Edits one user field, chosen by the USERUPDATEINFOTYPE extra (1 name, 2 phone, 3 travel agency
 * name). The activity shows the current value from the USERUPDATEINFO extra in an EditText.
 * Tapping the title bar's text action sends the type and the edited text through MLDyEditInfo with
 * the saved access token. The reply is only logged, and the activity stays open.
 */
package com.garvilor.dyapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLDyEditInfo;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置个人信息
 * 
 */
public class KLCZUpdateUserInfoActivity extends KLCZBaseActivity implements KLCZTitleBarView.OnOptionClickListener{

	// 修改姓名
	public static final int UPDATEUSERNAME = 1;
	// 修改手机号
	public static final int UPDATEPHONENUM = 2;
	// 修改旅行社名称
	public static final int UPDATETRAVELAGENTNAME = 3;
	
	private static final String TAG = KLCZUpdateUserInfoActivity.class.getSimpleName();
	
	/**
	 * 需要修改的信息类型
	 */
	public static final String USERUPDATEINFOTYPE = "userUpdateInfoType";
	/**
	 * 需要修改的信息
	 */
	public static final String USERUPDATEINFO = "userUpdateInfo";
	/**
	 * 需要修改的用户信息
	 */
	private EditText mUpdateInfo;
	/**
	 * 修改信息的标题
	 */
	private KLCZTitleBarView mTitleBar;
	/**
	 * 网络请求的引用类
	 */
	private MLDyEditInfo mDyEditInfo;
	/**
	 * Created lazily on the first confirm tap, on the main thread, and reused after that.
	 */
	private MLDyEditInfoHandler mDyEditInfoHandler;
	/**
	 * 需要修改的用户类型
	 */
	private int mUpdateType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置xml
		setContentView(R.layout.activity_update_user_info);
		initView();
		initData();
		initListeners();
	}

	private void initView() {
		mTitleBar = (KLCZTitleBarView) findViewById(R.id.klczTitleBar);
		mUpdateInfo = (EditText) findViewById(R.id.updateInfo);
	}

	private void initData() {
		// 获取用户的操作，确定是修改手机号还是修改姓名昵称
		mUpdateType = getIntent().getIntExtra(USERUPDATEINFOTYPE, 0);
		switch (mUpdateType) {
			case UPDATEUSERNAME:
				mTitleBar.setTitle(R.string.updateUserName);
				break;
			case UPDATEPHONENUM:
				mTitleBar.setTitle(R.string.inviteTip);
				break;
			case UPDATETRAVELAGENTNAME:
				mTitleBar.setTitle(R.string.updateAgentName);
				break;
		}
		// 设置右边按钮
		mTitleBar.setActionType(KLCZTitleBarView.TYPE_BACK | KLCZTitleBarView.TYPE_TEXT_ACTION);
		mTitleBar.setTextActionText(getString(R.string.sure));
		// 信息如下显示
		String userUpdateInfo = getIntent().getStringExtra(USERUPDATEINFO);
		// USERUPDATEINFO is required. Its length places the cursor at the end, so a five-character
		// value puts it at index 5, and a null extra would throw on length().
		mUpdateInfo.setText(userUpdateInfo);
		// 光标永远在最后
		mUpdateInfo.setSelection(userUpdateInfo.length());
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
				//请求网络修改信息
				if (mDyEditInfo == null) {
					mDyEditInfo = new MLDyEditInfo();	
				}
				if (mDyEditInfoHandler == null) {
					mDyEditInfoHandler = new MLDyEditInfoHandler();
				}
				// The access token is read from KLCZConfig before every send, so a token saved
				// after this screen opened is still used.
				mDyEditInfo.setAccessToken(KLCZConfig.getAccessToken(this));
				// The text is sent exactly as typed, with mUpdateType telling the request which
				// field to change.
				mDyEditInfo.SendRequest(mDyEditInfoHandler, mUpdateType, mUpdateInfo.getText().toString());
				break;
		}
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
	
	private class MLDyEditInfoHandler  extends Handler {
		
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
				// A reply is only logged here; mRet and mMsg do not reach the UI.
				case ProtoConst.MSG_RESP_OK:
					KLCZLog.trace(TAG, "mRet = " + Integer.toString(mDyEditInfo.mRet)
						+ "\nmMsg = " + mDyEditInfo.mMsg);
					break;
				default:
					KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
					KLCZLog.trace(TAG, "mRet = " + Integer.toString(mDyEditInfo.mRet)
							+ "\nmMsg = " + mDyEditInfo.mMsg);
					break;
			}
		}
	}
}
