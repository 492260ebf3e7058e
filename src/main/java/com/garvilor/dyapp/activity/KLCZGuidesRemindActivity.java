/*
 * Shows one message, passed as a MsgItem in the intent extra "message", either as a guide reminder
 * or as a platform notice, with its title and body text. initData runs from onResume rather than
 * onCreate because it also sets mUmengTitle. onResume passes that title to onPageStart and onPause
 * passes it to onPageEnd.
 */
package com.garvilor.dyapp.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.data.MsgItem;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * 导游提醒
 */
public class KLCZGuidesRemindActivity extends KLCZBaseActivity implements KLCZTitleBarView.OnOptionClickListener {

	private KLCZTitleBarView mTitleBar; // 标题栏

	private ImageView mUserHeadImg;

	private TextView mNotifitionTitle;

	private TextView mNotifitionContent;
	
	/**
	 * Set by initData and read by both onResume and onPause, so the start and end analytics events
	 * carry the same page name.
	 */
	private String mUmengTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		KLCZCommonUtils.setThemeByLevel(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guides_remind);
		initView();
		initListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 先确定页面标题，再开始统计
		initData();
		MobclickAgent.onPageStart(mUmengTitle);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(mUmengTitle);
	}

	private void initView() {
		mTitleBar = (KLCZTitleBarView) findViewById(R.id.klczTitleBar);
		mUserHeadImg = (ImageView) findViewById(R.id.userHeadImg);
		mNotifitionTitle = (TextView) findViewById(R.id.import_remind_title);
		mNotifitionContent = (TextView) findViewById(R.id.import_remind_content);
		
	}

	@SuppressWarnings("deprecation")
	private void initData() {
		// 只有返回按钮
		mTitleBar.setActionType(KLCZTitleBarView.TYPE_BACK);
		// Callers must put a MsgItem under "message"; its mType, mTitle and mContent fill the
		// screen on every resume.
		final MsgItem msgItem = (MsgItem) KLCZGuidesRemindActivity.this.getIntent().getSerializableExtra(
				"message");
		// 类型 "3" 为平台通知，其余为导游提醒
		if (!TextUtils.equals(msgItem.mType, "3")) {
			mUserHeadImg.setVisibility(View.VISIBLE);
			// The head image is chosen in this order: if a head image URL is stored, the locally
			// saved file at getUserHeadImgPath is shown; otherwise sex 1 picks tz1_dy_22_1 and any
			// other value picks tz1_dy_22.
			if (!TextUtils.isEmpty(KLCZConfig.getUserHeadImgURL())) {
				mUserHeadImg.setImageDrawable(Drawable.createFromPath(KLCZCommonUtils.getUserHeadImgPath()));
			} else if(KLCZConfig.getSex() == 1) {
				mUserHeadImg.setImageResource(R.mipmap.tz1_dy_22_1);
			}else {
				mUserHeadImg.setImageResource(R.mipmap.tz1_dy_22);
			}
			mTitleBar.setTitle(R.string.guide_remind);
			mUmengTitle="导游提醒";
		} else {
			mUserHeadImg.setVisibility(View.GONE);
			mTitleBar.setTitle(R.string.platformInfo);
			mUmengTitle="平台通知";
		}
		mNotifitionTitle.setText(msgItem.mTitle);
		mNotifitionContent.setText(msgItem.mContent);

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
		}
	}
}
