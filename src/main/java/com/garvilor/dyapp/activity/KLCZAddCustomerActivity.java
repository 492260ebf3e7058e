/*
 * Lets the user add a tourist to a group, or edit or delete an existing one. The intent decides
 * the mode: a serializable "user" extra switches to edit mode, fills the form and shows the delete
 * button. The "mGlobalTuanId" and "mGlobalYKId" extras give the ids sent with each request. Saving
 * checks the form and then sends an add or an edit request, while deleting asks for confirmation
 * first. Each request reports to its own Handler subclass, which reads the result code from the
 * request object, updates the GroupManager cache on success and closes the screen.
 */
package com.garvilor.dyapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.data.GroupManager;
import com.garvilor.dyapp.data.YkItem;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLTuanYkAdd;
import com.garvilor.dyapp.net.protos.MLTuanYkDel;
import com.garvilor.dyapp.net.protos.MLTuanYkEdt;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.CircleImageView;
import com.garvilor.dyapp.view.KLCZDialog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * 新增游客界面
 * 
 */
public class KLCZAddCustomerActivity extends KLCZBaseActivity implements KLCZTitleBarView.OnOptionClickListener,
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private final static String TAG = KLCZAddCustomerActivity.class.getSimpleName();
	private CircleImageView mHeadImage;
	private KLCZTitleBarView mTitleBar;
	private EditText mUserName, mPhoneNum, mRemark;
	private RadioGroup sexLayout;
	private RadioButton male;

	private MLTuanYkAdd mTuanYkAdd;
	private MLTuanYkAddHandler mTuanYkAddHandler;
	// 请求参数
	private int addOrEditFlag = 0; // 新增游客与编辑游客标记位，0:新增游客，1:编辑游客
	private String mGlobalTuanId;
	private String mGlobalYKId;

	// 编辑游客
	private MLTuanYkEdt mTuanYkEdt;
	private MLTuanYkEdtHandler mTuanYkEdtHandler;

	// 删除游客
	private MLTuanYkDel mTuanYkDel;
	private MLTuanYkDelHandler mTuanYkDelHandler;
	private TextView mDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置主题
		KLCZCommonUtils.setThemeByLevel(this);
		// The theme call above runs before super.onCreate and setContentView, so the theme is in
		// place before the layout is inflated.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_customer);
		initView();
		initData();
		// Listeners are attached after initData, so its sexLayout.check call does not fire
		// onCheckedChanged; for that reason initData sets the matching head image itself.
		initListeners();
	}

	private void initView() {
		mTitleBar = (KLCZTitleBarView) findViewById(R.id.klczTitleBar);
		mHeadImage = (CircleImageView) findViewById(R.id.userHeadImg);
		mUserName = (EditText) findViewById(R.id.userName);
		sexLayout = (RadioGroup) findViewById(R.id.sexLayout);
		male = (RadioButton) findViewById(R.id.male);
		mPhoneNum = (EditText) findViewById(R.id.phoneNum);
		mDelete = (TextView) findViewById(R.id.deleteCustomer);
		mRemark = (EditText) findViewById(R.id.remark);
	}

	private void initData() {
		mTitleBar.setActionType(KLCZTitleBarView.TYPE_BACK | KLCZTitleBarView.TYPE_TEXT_ACTION);
		mTitleBar.setTextActionText(getString(R.string.save));
		mTitleBar.setTitle(R.string.addCustomer);

		// 获取展示界面时传过来的信息
		YkItem mYkItem = (YkItem) this.getIntent().getSerializableExtra("user");
		// A "user" extra means edit mode; without it the screen adds a new tourist and the delete
		// button is hidden.
		if (mYkItem != null) {
			mDelete.setVisibility(View.VISIBLE);
			addOrEditFlag = 1;// 编辑游客
			mTitleBar.setTitle(R.string.editCustomer);
			mUserName.setText(mYkItem.mName);
			// Gender 1 is female and any other value is male, the same mapping that save uses when
			// it sends 0 or 1.
			if (mYkItem.mGender == 1) {
				// 女
				sexLayout.check(R.id.female);
				mHeadImage.setImageResource(R.mipmap.tz1_dy_22_1);
			} else {
				// 男
				sexLayout.check(R.id.male);
				mHeadImage.setImageResource(R.mipmap.tz1_dy_22);
			}
			mPhoneNum.setText(mYkItem.mTel01);
			mRemark.setText(mYkItem.mMemo);
		} else {
			mDelete.setVisibility(View.GONE);
		}

		// 新增游客
		mGlobalTuanId = getIntent().getStringExtra("mGlobalTuanId");
		// Both request objects and their handlers are built up front, because the mode is only
		// checked at save time.
		mTuanYkAdd = new MLTuanYkAdd();
		mTuanYkAddHandler = new MLTuanYkAddHandler();

		// 编辑游客
		mGlobalYKId = getIntent().getStringExtra("mGlobalYKId");
		mTuanYkEdt = new MLTuanYkEdt();
		mTuanYkEdtHandler = new MLTuanYkEdtHandler();
	}

	private void initListeners() {
		mTitleBar.setOptionClickListener(this);
		mDelete.setOnClickListener(this);
		sexLayout.setOnCheckedChangeListener(this);
	}

	@Override
	public void onOptionClick(int action) {
		switch (action) {
		case KLCZTitleBarView.ACTION_BACK:
			finish();
			break;
		case KLCZTitleBarView.ACTION_TEXT_ACTION: {
			// The add request's token is set on every save, even in edit mode; the edit request
			// gets its own token below.
			mTuanYkAdd.setAccessToken(KLCZConfig.getAccessToken(this));
			final String mGlobalTelNum = mPhoneNum.getText().toString().trim();
			// Male sends 0 and female sends 1.
			final int sex = (male.isChecked()) ? 0 : 1;
			// The second phone number is always sent empty.
			final String mGlobalTelNum2 = "";
			final String userName = mUserName.getText().toString().trim();
			final String memo = mRemark.getText().toString().trim();

			if (TextUtils.isEmpty(mGlobalTuanId)) {
				showToast("团id不能为空");
				KLCZLog.trace(TAG, "团id不能为空");
				return;
			}
			if (TextUtils.isEmpty(userName)) {
				showToast(R.string.tip32);
				KLCZLog.trace(TAG, "姓名不能为空");
				return;
			}
			if (TextUtils.isEmpty(mGlobalTelNum)) {
				showToast(R.string.tip19);
				KLCZLog.trace(TAG, "手机号码不能为空");
				return;
			}
			// Only the length and the first character are checked, so "13800000000" passes.
			// "23800000000" and the 10-character "1380000000" both show tip22 and send nothing.
			if (mGlobalTelNum.length() != 11 || !mGlobalTelNum.startsWith("1")) {
				showToast(R.string.tip22);
				return;
			}
			// When offline, only a toast is shown and no request is sent; the user can tap save
			// again.
			if (!KLCZCommonUtils.isNetworkConnected(this)) {
				Toast.makeText(this, R.string.tip46, Toast.LENGTH_SHORT).show();
			} else {
				// 新增游客
				if (addOrEditFlag == 0) {
					MobclickAgent.onEvent(KLCZAddCustomerActivity.this, "addCus");
					KLCZLog.trace(TAG, "发出添加游客的请求，\t" + "请求参数是：\n" + "mGlobalTuanId:" + mGlobalTuanId + "\n" + "userName:"
							+ userName + "\n" + "sex:" + sex + "\n" + "userName:" + mGlobalTelNum + "\n" + "memo:" + memo);
					mTuanYkAdd.SendRequest(mTuanYkAddHandler, mGlobalTuanId, userName, sex, 0, // 固定传入0
							mGlobalTelNum, mGlobalTelNum2, memo);
				}
				// 编辑游客
				else {
					// The tourist id is required only for edits, and it is checked after the
					// network check.
					if (TextUtils.isEmpty(mGlobalYKId)) {
						showToast("游客id不能为空");
						KLCZLog.trace(TAG, "游客id不能为空");
						return;
					}
					MobclickAgent.onEvent(KLCZAddCustomerActivity.this, "editCustomer");
					KLCZLog.trace(TAG, "发出编辑游客的请求，\t" + "请求参数是：\n" + "mGlobalTuanId:" + mGlobalTuanId + "\n" + "userName:"
							+ userName + "\n" + "sex:" + sex + "\n" + "userName:" + mGlobalTelNum + "\n" + "memo:" + memo
							+ "\n" + "mGlobalYKId:" + mGlobalYKId);
					mTuanYkEdt.setAccessToken(KLCZConfig.getAccessToken(this));
					mTuanYkEdt.SendRequest(mTuanYkEdtHandler, mGlobalTuanId, mGlobalYKId, userName, sex, 0, // 固定传入0
							mGlobalTelNum, mGlobalTelNum2, memo);
				}
			}
			break;
		}
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deleteCustomer:
			KLCZLog.trace(TAG, "点击了删除游客的按钮");
			MobclickAgent.onEvent(this, "deleteCustomer");
			// The confirmation dialog shows only a title, and cancel does nothing.
			new KLCZDialog(this, new KLCZDialog.DialogClicker() {
				@Override
				public void ok() {
					// The delete button stays disabled until a response arrives, whatever it is.
					mDelete.setEnabled(false);
					deleteCustomer();
				}

				@Override
				public void cancel() {}

			}).hideDialogContent().setDialogTitle(R.string.tip40).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 删除游客
	 */
	private void deleteCustomer() {
		// The request and its handler are created on the first delete and reused for later ones.
		if (mTuanYkDel == null) {
			mTuanYkDel = new MLTuanYkDel();
		}
		if (mTuanYkDelHandler == null) {
			mTuanYkDelHandler = new MLTuanYkDelHandler();
		}
		mTuanYkDel.setAccessToken(KLCZConfig.getAccessToken(this));
		mTuanYkDel.SendRequest(mTuanYkDelHandler, mGlobalTuanId, mGlobalYKId);
		// MLTuanYkDelHandler dismisses this progress bar when any response arrives.
		showProgressBar(this, R.string.tip37);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 男：tz1_dy_22，女：tz1_dy_22_1
		if (checkedId == R.id.male) {
			mHeadImage.setImageResource(R.mipmap.tz1_dy_22);
		} else {
			mHeadImage.setImageResource(R.mipmap.tz1_dy_22_1);
		}
	}

	/**
	 * 添加游客
	 */
	private class MLTuanYkAddHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// This handler is created on the UI thread in onCreate, so it runs on the main looper.
			// MSG_RESP_OK means the server answered, and mRet then picks the outcome. A result of
			// 1 closes the screen, 2 reuses the phone format message tip22, and any other value
			// shows the server's mMsg.
			switch (msg.what) {
			case ProtoConst.MSG_RESP_OK: {
				KLCZLog.trace(TAG, "mRet = " + Integer.toString(mTuanYkAdd.mRet) + "\n" + "mMsg = " + mTuanYkAdd.mMsg + "\n"
						+ getString(R.string.netYKAddSuccess));
				switch (mTuanYkAdd.mRet) {
				case 1: {
					showToast(R.string.netYKAddSuccess);
					finish();
				}
					break;
				case 2:
					showToast(R.string.tip22);
					KLCZLog.trace(TAG, "error : " + getString(R.string.tip22));
					break;
				default:
					showToast(mTuanYkAdd.mMsg);
					KLCZLog.trace(TAG, "error : " + getString(R.string.tip22));
					break;
				}
				break;
			}
			// An authentication failure shows tip61 instead of the generic error message.
			case ProtoConst.MSG_AUTH_FAIL_ERR: {
				showToast(R.string.tip61);
				break;
			}
			default: {
				showToast(R.string.unknowErrTip1);
				KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
				KLCZLog.trace(TAG, "mRet = " + Integer.toString(mTuanYkAdd.mRet) + "\nmMsg = " + mTuanYkAdd.mMsg);
				break;
			}

			}
		}
	}

	/**
	 * 编辑游客
	 */
	private class MLTuanYkEdtHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ProtoConst.MSG_RESP_OK: {
				KLCZLog.trace(TAG, "mRet = " + Integer.toString(mTuanYkEdt.mRet) + "\nmMsg = " + mTuanYkEdt.mMsg);
				// A result code of 3 shows tip66; codes 1 and 2 behave as they do for an add.
				switch (mTuanYkEdt.mRet) {
				case 1:
					KLCZLog.trace(TAG, "执行case：1");
					// 更新GroupManager中的数据
					GroupManager mGroupManager = GroupManager.getInstance();
					// The cached entry is updated from the mParam fields that the request stored
					// when it was sent, so the cache gets the values that were sent rather than
					// the current form.
					YkItem mYkItem = mGroupManager.getYkEntry(mTuanYkEdt.mParamYkId);
					mYkItem.mName = mTuanYkEdt.mParamName;
					mYkItem.mGender = mTuanYkEdt.mParamGender;
					mYkItem.mTel01 = mTuanYkEdt.mParamTel01;
					mYkItem.mMemo = mTuanYkEdt.mParamMemo;
					mGroupManager.updateYkEntry(mTuanYkEdt.mParamYkId, mYkItem);

					// The screen closes without a success toast, unlike after an add.
					finish();
					break;
				case 2:
					showToast(R.string.tip22);
					break;
				case 3:
					showToast(R.string.tip66);
					break;
				default:
					showToast(mTuanYkEdt.mMsg);
					break;
				}
				break;
			}
			// A failed edit is told as a failed add is.
			default: {
				showToast(R.string.unknowErrTip1);
				KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
				KLCZLog.trace(TAG, "mRet = " + Integer.toString(mTuanYkEdt.mRet) + "\nmMsg = " + mTuanYkEdt.mMsg);
				break;
			}

			}
		}
	}

	/**
	 * 删除游客
	 */
	private class MLTuanYkDelHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The progress bar is dismissed and the button enabled first, so a failed delete can
			// be tried again.
			dismissProgressBar();
			mDelete.setEnabled(true);
			switch (msg.what) {
			case ProtoConst.MSG_RESP_OK: {
				KLCZLog.trace(TAG, "mRet = " + Integer.toString(mTuanYkDel.mRet) + "\n" + "mMsg = " + mTuanYkDel.mMsg);
				// Any mRet other than 1 shows a fixed "cannot delete" toast instead of the
				// server's mMsg.
				if (1 == mTuanYkDel.mRet) {
					KLCZLog.trace(TAG, "删除的游客信息：" + mTuanYkDel.toString());
					// 更新GroupManager中的数据
					GroupManager mGroupManager = GroupManager.getInstance();
					mGroupManager.delYkEntry(mTuanYkDel.mParamYkId);
					finish();
					// 发送广播
					Intent receiverIntent = new Intent("com.garvilor.dyapp.DeleteCustomer");
					sendBroadcast(receiverIntent);
				} else {
					Toast.makeText(KLCZAddCustomerActivity.this, "不能删除该游客", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			// Non-OK results are only logged, with no toast, but the delete button is already
			// usable again.
			default: {
				KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
				KLCZLog.trace(TAG, "mRet = " + Integer.toString(mTuanYkDel.mRet) + "\nmMsg = " + mTuanYkDel.mMsg);
				break;
			}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so Umeng can record the time this screen is in
		// use.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
