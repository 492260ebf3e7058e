/*
 * Lets the user write a message template's name and body and save it to the server, either as a
 * new template or as an edit of an existing one. onCreate reads the intent, and a non-empty
 * TEMPLATE_ID switches to edit mode, which changes the title bar, the analytics page name and the
 * save button style. A text watcher copies both fields into title and content on every change, and
 * the save click sends those copies through a reused add or update request object. That request's
 * Handler subclass gets the reply, hides the progress bar and closes the screen on success. Both
 * back paths go through a confirm dialog unless both fields are empty.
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
import com.garvilor.dyapp.net.protos.MLMsgTemplateAdd;
import com.garvilor.dyapp.net.protos.MLMsgTemplateUpdate;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZDialog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

/**
 * 新增/编辑模板界面
 */
public class KLCZAddNewTemplateActivity extends KLCZBaseActivity 
	implements KLCZTitleBarView.OnOptionClickListener,View.OnClickListener{
	private static final String TAG = KLCZAddNewTemplateActivity.class.getSimpleName();
	/**
	 * Intent extra keys read in initData; a caller passing a non-empty TEMPLATE_ID opens the
	 * screen in edit mode with TITLE and BODY pre-filled.
	 */
	public static final String TEMPLATE_ID = "TEMPLATE_ID";
	public static final String TITLE = "TITLE";
	public static final String BODY = "BODY";
	/**umeng统计*/
	private String mUmengTitle;
	
	private KLCZTitleBarView mTitleBar;
	/**模板名称、模板内容-控件*/
	private EditText mTemplateName,mTemplateContent;
	/**保存*/
	private TextView mSave;
	/**根布局*/
	private LinearLayout mRootLayout;
	/**修改模板提交对象*/
	private MLMsgTemplateUpdate mLMsgTemplateUpdate;
	/**修改模板处理机*/
	private MLMsgTemplateUpdateHandler mLMsgTemplateUpdateHandler;
	/**添加模板提交对象*/
	private MLMsgTemplateAdd mlMsgTemplateAdd;
	/**添加模板处理机*/
	private MLMsgTemplateAddHandler mlMsgTemplateAddHandler;
	
	/**模板ID-编辑有值*/
	private String templateId;
	/**模板名称-编辑有值*/
	private String title;
	/**模板内容*/
	private String content;
	/**当前是否编辑模板模式*/
	private boolean isUpdateMode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_klczadd_new_template);
		
		// initView must run first because initData writes into the views; listeners are added
		// last, so the setText calls in initData do not trigger MyWatcher.
		initView();
		initData();
		initListeners();
	}
	
	/**友盟统计*/
	@Override
	protected void onResume() {
		super.onResume();
		//友盟
		MobclickAgent.onResume(this);
		// mUmengTitle is set in initData during onCreate, so it already holds the page name for
		// edit or add mode here.
		MobclickAgent.onPageStart(mUmengTitle);
	}
	
	/**友盟统计*/
	@Override
	protected void onPause() {
		super.onPause();
		//友盟
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(mUmengTitle);
	}
	/**获取控件*/
	private void initView() {
		mTitleBar = (KLCZTitleBarView) findViewById(R.id.klczTitleBar);
		mTemplateName = (EditText) findViewById(R.id.templateName);
		mTemplateContent = (EditText) findViewById(R.id.templateContent);
		mSave = (TextView) findViewById(R.id.save);
		mRootLayout = (LinearLayout) findViewById(R.id.rootLayout);
	}
	
	/**初始化数据*/
	private void initData() {
		// getStringExtra returns null for a missing extra, so these defaults are overwritten and
		// the fields can end up null in add mode; later checks use TextUtils.isEmpty, which treats
		// null as empty.
		title = "";
		content = "";
		//得到Intent传递过来的值
		Intent intent = getIntent();
		templateId = intent.getStringExtra(TEMPLATE_ID);
		title = intent.getStringExtra(TITLE);
		content = intent.getStringExtra(BODY);
		//得到模板名称并显示
		mTemplateName.setText(title);
		mTemplateContent.setText(content);
		//有模板ID时是编辑模板模式
		if(!TextUtils.isEmpty(templateId)){
			KLCZLog.error(TAG, "当前是编辑模板模式");
			isUpdateMode = true;
			mTitleBar.setTitle(R.string.editTemplate);
			mUmengTitle = "编辑模板";
			//设置光标的位置
			mTemplateName.setSelection(title.length());
			mSave.setBackgroundResource(R.drawable.selector_border3_fill3_radius25);
			mSave.setTextColor(getResources().getColorStateList(R.color.selector_text_color4));
		}else{
			KLCZLog.error(TAG, "当前是添加模板模式");
			isUpdateMode = false;
			mTitleBar.setTitle(R.string.addNewTemplate);
			mUmengTitle = "添加模板";
		}
		mTitleBar.setActionType(KLCZTitleBarView.TYPE_BACK);
	}
	/**初始化监听器*/
	private void initListeners() {
		mTitleBar.setOptionClickListener(this);
		mSave.setOnClickListener(this);
		mRootLayout.setOnClickListener(this);
		// Each field gets its own watcher, but every watcher rereads both fields, so editing
		// either one refreshes both title and content.
		mTemplateName.addTextChangedListener(new MyWatcher());
		mTemplateContent.addTextChangedListener(new MyWatcher());
	}
	@Override
	public void onOptionClick(int action) {
		switch(action){
		case KLCZTitleBarView.ACTION_BACK://回退
			backTip();
			break;
		default:
			break;
		}
		
	}
	@Override
	public void onBackPressed() {
		backTip();
	}
	/**
	 * 回退提示
	 */
	private void backTip(){
		// With both fields empty there is nothing to lose, so the screen closes without asking.
		if(TextUtils.isEmpty(mTemplateName.getText())&&
				TextUtils.isEmpty(mTemplateContent.getText())){
			finish();
		}else{
			// OK closes the screen and drops the typed text; cancel leaves the user on the screen
			// with the text kept.
			new KLCZDialog(this, new KLCZDialog.DialogClicker() {
				@Override
				public void ok() {
					finish();
				}
				@Override
				public void cancel() {
				}
			}).setDialogTitle(R.string.addNewTemplateTip)
			.setCancelBgDrawable(R.drawable.selector_border5_fill0_radius25_to_fill17)
			.setOKBgDrawable(R.drawable.selector_border5_fill0_radius25_to_fill17)
			.setOkText(R.string.back)
			.setCancelText(R.string.noToClear)
			.hideDialogContent().show();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rootLayout://隐藏键盘
			KLCZCommonUtils.hideInputState(this);
			break;
		case R.id.save://保存
			//如果标题不少于50字，给提示
			if(!TextUtils.isEmpty(title)&&title.length()<50){
				if(isUpdateMode){
					KLCZLog.trace(TAG, "编辑新模板了");
					//执行修改请求
					sendUpdateRequest();	
				}else{
					KLCZLog.trace(TAG, "添加新模板了");
					//执行添加请求
					sendAddRequest();
				}
				
			}else if(!TextUtils.isEmpty(title)){
				showToast(R.string.msgTip4);
			}
			break;
		}
	}
	/**执行编辑模板请求*/
	private void sendUpdateRequest() {
		// The request object and its handler are made once and reused on later saves; the handler
		// reads mRet and mMsg from this same object when the reply arrives.
		if(mLMsgTemplateUpdate == null){
			mLMsgTemplateUpdate = new MLMsgTemplateUpdate();
		}
		if(mLMsgTemplateUpdateHandler==null){
			mLMsgTemplateUpdateHandler = new MLMsgTemplateUpdateHandler();
		}
		// The access token is read again on every send.
		mLMsgTemplateUpdate.setAccessToken(KLCZConfig.getAccessToken());
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("title", title);
		jsonObject.addProperty("body", content);
		// The body is a JSON object with "title" and "body" keys; the template ID goes to
		// SendRequest as a separate argument.
		String temData = new Gson().toJson(jsonObject);
		mLMsgTemplateUpdate.SendRequest(mLMsgTemplateUpdateHandler, temData, templateId);
		// Shown after sending; each handler dismisses it first, so both success and failure
		// replies hide it.
		showProgressBar(this);
	}
	/**发送添加模板请求*/
	private void sendAddRequest() {
		if (mlMsgTemplateAddHandler ==null) {
			mlMsgTemplateAddHandler = new MLMsgTemplateAddHandler();
		}
		if(mlMsgTemplateAdd==null){
			mlMsgTemplateAdd = new MLMsgTemplateAdd();
		}
		mlMsgTemplateAdd.setAccessToken(KLCZConfig.getAccessToken());
		// If either field is empty, no request is sent and no progress bar is shown.
		if(!TextUtils.isEmpty(title)&&!TextUtils.isEmpty(content)){
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("title", title);
			jsonObject.addProperty("body", content);
			String strJson = new Gson().toJson(jsonObject);
			mlMsgTemplateAdd.SendRequest(mlMsgTemplateAddHandler,strJson);
			showProgressBar(this);
		}
	}
	
	/**
	 * 修改模板回调
	 *
	 */
	private class MLMsgTemplateUpdateHandler extends Handler {
		private final String TAG = MLMsgTemplateUpdateHandler.class.getSimpleName(); 
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the switch so every branch, including failures, removes the
			// spinner.
			dismissProgressBar();
			switch(msg.what) {
				// MSG_RESP_OK means the call came back and the result is in mRet. 1 shows a toast
				// and closes the screen, 90 or more shows the tip61 dialog, and any other value
				// shows the server message.
				case ProtoConst.MSG_RESP_OK: {
					KLCZLog.trace(TAG, "mRet = " + Integer.toString(mLMsgTemplateUpdate.mRet)
							+ "\nmMsg = " + mLMsgTemplateUpdate.mMsg);
					if(mLMsgTemplateUpdate.mRet == 1){
						showToast("保存成功");
						finish();
					}else if(mLMsgTemplateUpdate.mRet >= 90){
						setDialogBt1(R.string.tip61);
					}else{
						KLCZLog.trace(TAG, mLMsgTemplateUpdate.mMsg);
						showToast(mLMsgTemplateUpdate.mMsg);
					}
					break;
				}
				// Any msg.what other than MSG_RESP_OK lands here; LookupErrorMessages turns the
				// code into text for the log only, while the user sees a fixed failure toast.
				default: {
					showToast("更新模板失败");
					KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
					KLCZLog.trace(TAG, "mRet = " + Integer.toString(mLMsgTemplateUpdate.mRet)
									+ "\nmMsg = " + mLMsgTemplateUpdate.mMsg);
					break;
				}
			};		
		};	
	};
	
	/**
	 * 添加模板回调
	 *
	 */
	private class MLMsgTemplateAddHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressBar();
			switch(msg.what) {
				// Same mapping as the update reply: mRet 1 closes the screen, 90 or above shows
				// the tip61 dialog, anything else shows the server message.
				case ProtoConst.MSG_RESP_OK: {
					KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlMsgTemplateAdd.mRet)
							+ "\nmMsg = " + mlMsgTemplateAdd.mMsg);
					if(mlMsgTemplateAdd.mRet == 1){
						showToast("添加成功");
						finish();
					}else if(mlMsgTemplateAdd.mRet >= 90){
						setDialogBt1(R.string.tip61);
					}else{
						KLCZLog.trace(TAG, mlMsgTemplateAdd.mMsg);
						showToast(mlMsgTemplateAdd.mMsg);
					}
					break;
				}
				default: {
					showToast("添加模板失败");
					KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
					KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlMsgTemplateAdd.mRet)
									+ "\nmMsg = " + mlMsgTemplateAdd.mMsg);
					break;
				}
			};
		};
	};
	/**
	 * EditText监听器
	 *
	 */
	class MyWatcher implements TextWatcher{
		@Override
		public void afterTextChanged(Editable s) {
			//得到内容
			title = mTemplateName.getText().toString();
			content = mTemplateContent.getText().toString();
			//设置按钮背景
			if(!TextUtils.isEmpty(title)&&!TextUtils.isEmpty(content)){
				mSave.setBackgroundResource(R.drawable.selector_border3_fill3_radius25);
				mSave.setTextColor(getResources().getColorStateList(R.color.selector_text_color4));
			}else{
				mSave.setBackgroundResource(R.drawable.rounded_rectangle_border6_fill6_radius25);
				mSave.setTextColor(KLCZColorRes.getColor0());
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
}
