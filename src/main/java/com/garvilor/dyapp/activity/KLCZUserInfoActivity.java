/*
 * Shows the signed-in user's profile from KLCZConfig, lets the user replace the head image, and
 * logs the user out. onCreate must run initView, then initData, then initListeners, because
 * initData fills the views and creates the upload and edit-info protocol objects that the handlers
 * and onActivityResult use. A new head image goes from the crop result to MLUploadImage;
 * MLUploadImageHandler then sends the first returned picture id through MLDyEditInfo, and
 * MLDyEditInfoHandler only logs the reply. Logout is confirmed in a dialog, sent through
 * MLDyLogout, and handled by MLDyLogoutHandler, which clears the stored credentials on success.
 */
package com.garvilor.dyapp.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLDyEditInfo;
import com.garvilor.dyapp.net.protos.MLDyLogout;
import com.garvilor.dyapp.net.protos.MLUploadImage;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.CircleImageView;
import com.garvilor.dyapp.view.KLCZDialog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * @name KLCZUserInfoActivity
 * @Description 用户信息显示界面
 */
public class KLCZUserInfoActivity extends KLCZBaseSelectedImgActivity implements KLCZTitleBarView.OnOptionClickListener, View.OnClickListener {

	private static final String TAG = KLCZUserInfoActivity.class.getSimpleName();

	private KLCZTitleBarView mTitleBar;              //标题栏;
	private LinearLayout mHeadImgLayout;          //用户头像
	private CircleImageView userHeadImg;        //头像
	private TextView userNameDescription;      //用户名
	/**
	 * Each profile row is one included layout, so its description, data and arrow views are found
	 * by the same child ids inside that row.
	 */
	private TextView userNameData;
	private ImageButton userNameArrow;
	private TextView sexDescription;           //性别
	private TextView sexData;
	private ImageButton sexArrow;
	private TextView phoneNumLayoutDescription; //电话
	private TextView phoneNumLayoutData;
	private ImageButton phoneNumArrow;
	private TextView guideNoLayoutDescription;  //引导码
	private TextView guideNoLayoutData;
	private ImageButton guideNoLayoutArrow;
	private TextView mServiceTip;                      //客服电话
	private TextView logout;

	/**
	 * Created anew on each confirmed logout rather than in initData, so these two stay null until
	 * the first confirmation.
	 */
	private MLDyLogout mDyLogout;
	private MLDyLogoutHandler mDyLogoutHandler;
	/**
	 * The handlers below read these objects' result fields (mRet, mMsg, mImgs) after a reply
	 * arrives.
	 */
	private MLUploadImage mUploadImage;
	private MLUploadImageHandler mUploadImageHandler;
	private MLDyEditInfo mDyEditInfo;
	private MLDyEditInfoHandler mDyEditInfoHandler;

	/**
	 * 修改用户信息成功后返回的结果
	 */
	private class MLDyEditInfoHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what)
			{
			case ProtoConst.MSG_RESP_OK:
				KLCZLog.trace(TAG, "mRet = " + Integer.toString(mDyEditInfo.mRet) + "\nmMsg = " + mDyEditInfo.mMsg);
				// Only mRet == 1 is logged as success; any other value logs the server's mMsg.
				// Either way no stored state or view changes.
				if(mDyEditInfo.mRet == 1){
					KLCZLog.trace(TAG,"修改个人信息成功");
				}else{
					KLCZLog.trace(TAG,mDyEditInfo.mMsg);
				}
				break;
			default:
				KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
				KLCZLog.trace(TAG, "mRet = " + Integer.toString(mDyEditInfo.mRet) + "\nmMsg = " + mDyEditInfo.mMsg);
				break;
			}
		}
	}

	/**
	 * 上传图片处理
	 */
	private class MLUploadImageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			// Progress updates (MSG_UPLOAD_PROGRESS) keep the bar up; every other message ends it.
			if (msg.what != ProtoConst.MSG_UPLOAD_PROGRESS) {
				dismissProgressBar();
			}

			switch (msg.what)
			{
			case ProtoConst.MSG_UPLOAD_PROGRESS:
				// As the log text reads it, arg1 carries bytes sent and arg2 the percentage.
				KLCZLog.trace(TAG, "upload " + Integer.toString(msg.arg1) + " bytes" + " , prog = " + Integer.toString(msg.arg2) + "%");
				break;
			case ProtoConst.MSG_UPLOAD_COMPLETE:
				KLCZLog.trace(TAG, "upload complete, filename = " + mUploadImage.mParamFilename);
				KLCZLog.trace(TAG, "mImgs -> total " + Integer.toString(mUploadImage.mImgs.size()));

				// If mImgs is empty, picsId stays empty and the edit request below is skipped.
				String picsId = "";

				for (int i = 0; i < mUploadImage.mImgs.size(); i++) {
					MLUploadImage.ImgsItem itm = mUploadImage.mImgs.get(i);
					KLCZLog.trace(TAG, "mImgs[" + Integer.toString(i) + "] -> \nmPicsId = " + itm.mPicsId + "\nmOrgId = " + itm.mOrgId);

					// Only the first entry's id is saved as the head image id and sent on; with
					// two entries, the second is only logged.
					if(i==0){
						picsId = itm.mPicsId;
						KLCZConfig.setUserHeadImgId(picsId);
					}
				}

				//在图片上传成功后修改用户信息
				if (!TextUtils.isEmpty(picsId)) {
					KLCZLog.trace(TAG,"发送\"修改用户信息\"的请求");
					mDyEditInfo.setAccessToken(KLCZConfig.getAccessToken(KLCZUserInfoActivity.this));
					// The edit request carries just the new picture id; the other argument is
					// passed as an empty string.
					mDyEditInfo.SendRequest(mDyEditInfoHandler,picsId,"");
				}
				break;
			case ProtoConst.MSG_UPLOAD_FAILED:
				KLCZLog.trace(TAG, "upload failed, filename = " + mUploadImage.mParamFilename);
				break;
			default:
				KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
				break;
			}

			// Runs for every message, progress updates included.
			KLCZLog.trace(TAG, "mRet = " + Integer.toString(mUploadImage.mRet) + "\nmMsg = " + mUploadImage.mMsg);
		}
	}

	/**
	 * 退出登录返回的数据
	 */
	private class MLDyLogoutHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			// Any reply ends the progress bar that was shown when the logout request was sent.
			dismissProgressBar();

			switch (msg.what)
			{
			case ProtoConst.MSG_RESP_OK:
				KLCZLog.trace(TAG, "mRet = " + Integer.toString(mDyLogout.mRet) + "\nmMsg = " + mDyLogout.mMsg);
				// MSG_RESP_OK is the only path that clears the stored user id and token and
				// returns to the login screen. Any other message only logs, and the user stays on
				// this screen.
				KLCZConfig.setUserId("");
				KLCZConfig.setAccessToken("");
				// The login screen is started before this activity finishes.
				Intent intent = new Intent(KLCZUserInfoActivity.this, KLCZLoginActivity.class);
				startActivity(intent);
				finish();
				//发送一个广播--退出成功
				Intent receiverIntent = new Intent("com.garvilor.dyapp.logoutSuccess");
				KLCZLog.trace(TAG,"发送退出成功的广播了，请注意查收");
				sendBroadcast(receiverIntent);

				break;
			default:
				KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
				KLCZLog.trace(TAG, "mRet = " + Integer.toString(mDyLogout.mRet) + "\nmMsg = " + mDyLogout.mMsg);
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);

		// initData writes into the views found by initView, so this order is required.
		initView();
		initData();
		initListeners();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// The page name matches the onPageEnd call in onPause.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("个人信息");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("个人信息");
	}

	private void initView() {
		mTitleBar = (KLCZTitleBarView) findViewById(R.id.klczTitleBar);
		mHeadImgLayout = (LinearLayout) findViewById(R.id.headImgLayout);
		userHeadImg = (CircleImageView) findViewById(R.id.userHeadImg);

		View userNameLayout = findViewById(R.id.userName);
		userNameDescription = (TextView) userNameLayout.findViewById(R.id.description);
		userNameData = (TextView) userNameLayout.findViewById(R.id.data);
		userNameArrow = (ImageButton) userNameLayout.findViewById(R.id.arrow);

		View sexLayout = findViewById(R.id.sex);
		sexDescription = (TextView) sexLayout.findViewById(R.id.description);
		sexData = (TextView) sexLayout.findViewById(R.id.data);
		sexArrow = (ImageButton) sexLayout.findViewById(R.id.arrow);

		View phoneNumLayout = findViewById(R.id.phoneNum);
		phoneNumLayoutDescription = (TextView) phoneNumLayout.findViewById(R.id.description);
		phoneNumLayoutData = (TextView) phoneNumLayout.findViewById(R.id.data);
		phoneNumArrow = (ImageButton) phoneNumLayout.findViewById(R.id.arrow);

		View guideNoLayout = findViewById(R.id.guideNo);
		guideNoLayoutDescription = (TextView) guideNoLayout.findViewById(R.id.description);
		guideNoLayoutData = (TextView) guideNoLayout.findViewById(R.id.data);
		guideNoLayoutArrow = (ImageButton) guideNoLayout.findViewById(R.id.arrow);

		mServiceTip = (TextView) findViewById(R.id.serviceTip);
		logout = (TextView) findViewById(R.id.logout);
	}

	private void initData() {
		mTitleBar.setTitle(R.string.userInfo);
		mTitleBar.setActionType(KLCZTitleBarView.TYPE_BACK);
		// The service tip is built from the tip2 format string with the number as its argument.
		mServiceTip.setText(getString(R.string.tip2, "400-000-0000"));

		//设置用户头像
		boolean headImgIsExist = KLCZCommonUtils.isFileExist(KLCZCommonUtils.getUserHeadImgPath());
		if(headImgIsExist){
			userHeadImg.setImageDrawable(Drawable.createFromPath(KLCZCommonUtils.getUserHeadImgPath()));
		}else{
			if(KLCZConfig.getSex() == 1){
				userHeadImg.setImageResource(R.mipmap.tz1_dy_22_1);
			}else{
				userHeadImg.setImageResource(R.mipmap.tz1_dy_22);
			}
		}

		//设置用户信息
		if(TextUtils.isEmpty(KLCZConfig.getAccessToken())){
			userNameData.setText("");
			sexData.setText("");
			phoneNumLayoutData.setText("");
			guideNoLayoutData.setText("");
		}else{
			userNameData.setText(KLCZConfig.getUserName());
			// Sex 0 shows the male string; any other value shows the female string.
			sexData.setText(KLCZConfig.getSex() == 0? getString(R.string.male):getString(R.string.female));
			phoneNumLayoutData.setText(KLCZConfig.getPhoneNum());
			guideNoLayoutData.setText(KLCZConfig.getGuideNo());
		}
		userNameDescription.setText(R.string.userName);
		sexDescription.setText(R.string.sex);
		phoneNumLayoutDescription.setText(R.string.phoneNum);
		guideNoLayoutDescription.setText(R.string.guideNo);
		// The arrows are hidden because these rows get no click listeners; only the head image row
		// and logout respond.
		userNameArrow.setVisibility(View.GONE);
		sexArrow.setVisibility(View.GONE);
		phoneNumArrow.setVisibility(View.GONE);
		guideNoLayoutArrow.setVisibility(View.GONE);

		// Must exist before any crop result arrives, since onActivityResult uploads through
		// mUploadImage.
		mUploadImage = new MLUploadImage();
		mUploadImageHandler = new MLUploadImageHandler();

		mDyEditInfo = new MLDyEditInfo();
		mDyEditInfoHandler = new MLDyEditInfoHandler();
	}

	private void initListeners() {
		mTitleBar.setOptionClickListener(this);
		logout.setOnClickListener(this);
		mHeadImgLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.headImgLayout:
			// Inherited selection fields are set before clickAddImage; onActivityResult handles
			// the CODE_REQUEST_HEAD_PHOTO result.
			mSelectedMode = 0;
			mImgType = KLCZImageCropActivity.TYPE_IMG_HEAD_PHOTO;
			clickAddImage();
			break;
		case R.id.logout:
			//判断网络是否可用
			if (!KLCZCommonUtils.isNetworkConnected(this)) {
				showToast(R.string.tip46);
				return;
			}
			new KLCZDialog(this, new KLCZDialog.DialogClicker() {
				@Override
				public void ok() {
					// 请求服务器，退出登录
					KLCZLog.trace(TAG,"点击了退出登录");
					mDyLogout = new MLDyLogout();
					mDyLogoutHandler = new MLDyLogoutHandler();
					// With no token, only a toast is shown: no request is sent and no progress bar
					// appears.
					if(TextUtils.isEmpty(KLCZConfig.getAccessToken())){
						showToast("您尚未登录");
					}else{
						mDyLogout.setAccessToken(KLCZConfig.getAccessToken());
						mDyLogout.SendRequest(mDyLogoutHandler);
						// MLDyLogoutHandler dismisses this bar when the reply comes in.
						showProgressBar(KLCZUserInfoActivity.this, "");
					}
				}

				@Override
				public void cancel() {}
			}).setDialogTitle(R.string.tip28)
					.setCancelTextColor(getResources().getColorStateList(R.color.selector_text_color4))
					.setOKTextColor(getResources().getColorStateList(R.color.selector_text_color4))
					.hideDialogContent()
					.show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode)
		{
		case KLCZImageCropActivity.CODE_REQUEST_HEAD_PHOTO:
			// Only RESULT_OK changes the image; a cancelled crop leaves the current one in place.
			if (resultCode == RESULT_OK) {
				KLCZLog.trace(TAG, "更改用户头像");
				String resultPath = KLCZCommonUtils.getUserHeadImgPath();
				// The new image is shown at once, before the upload finishes, and it stays even if
				// the upload fails.
				userHeadImg.setImageDrawable(Drawable.createFromPath(resultPath));
				// 上传图片
				mUploadImage.UploadImage(mUploadImageHandler, KLCZCommonUtils.getUserHeadImgPath());
				// MLUploadImageHandler dismisses this on the first message that is not a progress
				// update.
				showProgressBar(this, R.string.tip59);
			}
			// super receives only results with this request code; results with any other code skip
			// it.
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onOptionClick(int action) {
		switch(action){
		case KLCZTitleBarView.ACTION_BACK:
			// Back finishes the screen; ACTION_SCREENSHOTS is accepted but does nothing.
			finish();
			break;
		case KLCZTitleBarView.ACTION_SCREENSHOTS:
			break;
		}
	}
}
