/*
 * Lists the user's message templates fetched from the server, in one of two modes chosen by the
 * SELECTED_MODE extra. In selection mode, opened by the send-message screen for a result, tapping
 * a row returns its body and closes the page; otherwise the title bar also offers adding a
 * template. The list is requested again on every onResume, so additions and edits made on the
 * add-template screen show up on return. Deletion asks for confirmation and sends a request that
 * remembers the row position; the delete handler removes that row once the server reports mRet 1.
 */
package com.garvilor.dyapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.adapter.DividerItemSpace16Decoration;
import com.garvilor.dyapp.adapter.KLCZTemplateAdapter;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.data.Template;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLMsgTemplateDel;
import com.garvilor.dyapp.net.protos.MLMsgTemplateList;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZDensityUtil;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZDialog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.umeng.analytics.MobclickAgent;

public class KLCZTemplateSelectActivity extends KLCZBaseActivity
		implements KLCZTitleBarView.OnOptionClickListener, KLCZTemplateAdapter.OnTemplateOptionListener {
	private static final String TAG = KLCZTemplateSelectActivity.class
			.getSimpleName();
	/**
	 * Intent extra key: true opens the picker used by the send-message screen, while absent or
	 * false opens template management.
	 */
	public static final String SELECTED_MODE = "SELECTED_MODE";
	private KLCZTitleBarView mTitleBar;
	private RecyclerView mTemplateList;
	private LinearLayoutManager mLayoutManager;
	private KLCZTemplateAdapter templateAdapter;
	private MLMsgTemplateList mlMsgTemplateList;
	private MLMsgTemplateListHandler mlMsgTemplateListHandler;
	private boolean mIsSelectedMode;
	private MLMsgTemplateDel mlMsgTemplateDel;
	private MLMsgTemplateDelHandler mlMsgTemplateDelHandler;
	/**
	 * Analytics page name chosen from the mode in initData, so it is set before the first onResume
	 * uses it.
	 */
	private String mUmengTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_klcztemplate_select);
		initView();
		initData();
		initListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(mUmengTitle);
		// Refetches on every resume, including the first one after onCreate and each return from
		// the add or edit screen.
		sendTemplateRequest();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(mUmengTitle);
	}

	private void initView() {
		mTitleBar = (KLCZTitleBarView) findViewById(R.id.klczTitleBar);
		mTemplateList = (RecyclerView) findViewById(R.id.templateList);
	}

	private void initData() {
		mIsSelectedMode = getIntent().getBooleanExtra(SELECTED_MODE, false);
		if (mIsSelectedMode) {
			mTitleBar.setActionType(KLCZTitleBarView.TYPE_BACK);
			mTitleBar.setTitle(R.string.templateSelect);
			mUmengTitle = "模板选择";
		} else {
			mTitleBar.setActionType(KLCZTitleBarView.TYPE_BACK | KLCZTitleBarView.TYPE_TEXT_ACTION);
			mTitleBar.setTextActionText(R.string.addNewTemplate);
			mTitleBar.setTitle(R.string.templateManager);
			mUmengTitle = "模板管理";
		}
		mTemplateList.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(this);
		mTemplateList.setLayoutManager(mLayoutManager);
		// 16 dp converted to pixels for the gap between list rows.
		int space16 = KLCZDensityUtil.dip2px(this, 16);
		mTemplateList.addItemDecoration(new DividerItemSpace16Decoration(
				RecyclerView.VERTICAL, space16));// 设置分隔条
		templateAdapter = new KLCZTemplateAdapter(this);
		templateAdapter.setMode(mIsSelectedMode);
		mTemplateList.setAdapter(templateAdapter);
	}

	private void initListeners() {
		mTitleBar.setOptionClickListener(this);
	}

	/**
	 * 发送 "客服模板列表"函数 请求
	 */
	private void sendTemplateRequest() {
		if (mlMsgTemplateList == null) {
			mlMsgTemplateList = new MLMsgTemplateList();
		}
		if (mlMsgTemplateListHandler == null) {
			mlMsgTemplateListHandler = new MLMsgTemplateListHandler();
		}
		mlMsgTemplateList.setAccessToken(KLCZConfig.getAccessToken());
		mlMsgTemplateList.SendRequest(mlMsgTemplateListHandler);
		showProgressBar(this);
	}

	@Override
	public void onOptionClick(int action) {

		switch (action) {
		case KLCZTitleBarView.ACTION_BACK: {
			finish();
			break;
		}
		case KLCZTitleBarView.ACTION_TEXT_ACTION:
			KLCZCommonUtils.jumpToSpecificActivity(this,
					KLCZAddNewTemplateActivity.class);
			break;
		default:
			break;
		}
	}

	//删除
	@Override
	public void delete(final int position) {
		// The template is looked up only when OK is pressed, using the position captured when
		// delete was called.
		new KLCZDialog(this, new KLCZDialog.DialogClicker() {
			@Override
			public void ok() {
				KLCZLog.trace(TAG, "点击了删除按钮");
				Template template = templateAdapter.getmDatas().get(position);
				if (mlMsgTemplateDel == null) {
					mlMsgTemplateDel = new MLMsgTemplateDel();
				}
				if (mlMsgTemplateDelHandler == null) {
					mlMsgTemplateDelHandler = new MLMsgTemplateDelHandler();
				}
				// The position travels on the request object so MLMsgTemplateDelHandler can remove
				// the same row after the reply.
				mlMsgTemplateDel.position = position;
				mlMsgTemplateDel.setAccessToken(KLCZConfig.getAccessToken());
				// Only the template id is sent; the row stays in the list until the server
				// confirms.
				mlMsgTemplateDel.SendRequest(mlMsgTemplateDelHandler, template.mTemplateID);
				showProgressBar(KLCZTemplateSelectActivity.this);
			}

			@Override
			public void cancel() {

			}
		}).setDialogTitle(R.string.deleteTemplateTip)
				.setCancelText(R.string.noToClear)
				.setCancelBgDrawable(R.drawable.selector_border5_fill0_radius25_to_fill17)
				.setOKBgDrawable(R.drawable.selector_border5_fill0_radius25_to_fill17)
				.setOkText(R.string.delete)
				.hideDialogContent()
				.show();
	}


	@Override
	public void edit(int position) {
		// Opens the add-template screen prefilled with this template's id, title and body; the
		// list refreshes through onResume when that screen closes.
		Template template = templateAdapter.getmDatas().get(position);
		Intent intent = new Intent(this, KLCZAddNewTemplateActivity.class);
		intent.putExtra("TEMPLATE_ID", template.mTemplateID);
		intent.putExtra("TITLE", template.mTitle);
		intent.putExtra("BODY", template.mBody);
		startActivity(intent);
	}

	@Override
	public void itemClickListener(int position) {
		// Returns the chosen body under the send screen's TEMPLATE_CONTENT key with result code
		// 22, then closes; the send screen reads only the extra.
		Template template = templateAdapter.getmDatas().get(position);
		Intent intent = new Intent();
		intent.putExtra(KLCZSendMsgActivity.TEMPLATE_CONTENT, template.mBody);
		setResult(22, intent);
		finish();
	}

	/**
	 * "客服模板列表"handler
	 */
	private class MLMsgTemplateListHandler extends Handler {
		private final String TAG = MLMsgTemplateListHandler.class.getSimpleName();

		@Override
		public void handleMessage(Message msg) {

			// The progress bar from sendTemplateRequest is dismissed before the reply is examined,
			// whatever its outcome.
			dismissProgressBar();
			switch (msg.what) {
				case ProtoConst.MSG_RESP_OK:
					KLCZLog.trace(TAG, "mRet = "
							+ Integer.toString(mlMsgTemplateList.mRet)
							+ "\nmMsg = " + mlMsgTemplateList.mMsg);
					// mRet 1 replaces the adapter's rows with the fetched list, 90 and above shows
					// the tip61 dialog, and any other value shows the server's message as a toast
					// and keeps the old rows.
					if (mlMsgTemplateList.mRet == 1) {
						templateAdapter.setData(mlMsgTemplateList.mTemplateList);

					}
					else  if(mlMsgTemplateList.mRet >= 90){
						setDialogBt1(R.string.tip61);
						return;
					}
					else {
						KLCZLog.trace(TAG, mlMsgTemplateList.mMsg);
						showToast(mlMsgTemplateList.mMsg);
					}
					break;
				// A failed request is only logged, and the list keeps whatever it showed before.
				default:
					KLCZLog.trace(TAG, "error : "
							+ MLProtoBase.LookupErrorMessages(msg.what));
					KLCZLog.trace(TAG, "mRet = "
							+ Integer.toString(mlMsgTemplateList.mRet)
							+ "\nmMsg = " + mlMsgTemplateList.mMsg);
					break;
			}
		}
	}

	private class MLMsgTemplateDelHandler extends Handler {
		private final String TAG = MLMsgTemplateDelHandler.class.getSimpleName();

		@Override
		public void handleMessage(Message msg) {

			dismissProgressBar();
			switch (msg.what) {
				case ProtoConst.MSG_RESP_OK:
					KLCZLog.trace(TAG, "mRet = "
							+ Integer.toString(mlMsgTemplateDel.mRet)
							+ "\nmMsg = " + mlMsgTemplateDel.mMsg);
					if (mlMsgTemplateDel.mRet == 1) {
						// Removing the item from the adapter's list and then notifying the same
						// position lets the RecyclerView animate just that row out without a full
						// reload.
						templateAdapter.getmDatas().remove(mlMsgTemplateDel.position);
						templateAdapter.notifyItemRemoved(mlMsgTemplateDel.position);
					}
					else  if(mlMsgTemplateDel.mRet >= 90){
						setDialogBt1(R.string.tip61);
						return;
					}
					else {
						KLCZLog.trace(TAG, mlMsgTemplateDel.mMsg);
						showToast(mlMsgTemplateDel.mMsg);
					}
					break;
				default:
					KLCZLog.trace(TAG, "error : "
							+ MLProtoBase.LookupErrorMessages(msg.what));
					KLCZLog.trace(TAG, "mRet = "
							+ Integer.toString(mlMsgTemplateDel.mRet)
							+ "\nmMsg = " + mlMsgTemplateDel.mMsg);
					break;
			}
		}
	}
}
