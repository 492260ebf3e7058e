/*
 * Lets the user pick a bank from a list fetched from the server, and saves the chosen name and
 * code through KLCZConfig when the title bar's confirm action is tapped. initData creates two
 * empty lists and sends one MLBankInfo request with the access token. MLBankInfoHandler fills the
 * name and code lists in the same order and binds the names to the ListView. A row tap records the
 * name and code at that index. Confirming with nothing selected shows a single-button notice and
 * keeps the screen open.
 */
package com.garvilor.dyapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLBankInfo;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZDialog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class KLCZBankNameActivity extends KLCZBaseActivity implements KLCZTitleBarView.OnOptionClickListener,AdapterView.OnItemClickListener{
	private final static String TAG = KLCZBankNameActivity.class.getSimpleName();	
	private KLCZTitleBarView mTitleBarView;
	private ListView mBankNameListView;
	private MLBankInfo mDYBankInfo;
	/**
	 * Parallel to mBankCode: index i in both lists describes the same bank.
	 */
	private ArrayList<String> mBankName;
	private ArrayList<String> mBankCode;
	/**
	 * Both stay null until a row is tapped.
	 */
	private String mSelectedBankName, mSelectedBankCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_name);
		initView();
		initData();
		initListeners();		
	}

	private void initView(){
		mTitleBarView = (KLCZTitleBarView)findViewById(R.id.klczTitleBar);
		mBankNameListView = (ListView)findViewById(R.id.lv_bankName);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("选择银行");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("选择银行");
	}
	
	private void initData(){
		mTitleBarView.setTitle(R.string.selectBankName);
		// The two flags are OR'd so the bar shows both the back button and the text action.
		mTitleBarView.setActionType(KLCZTitleBarView.TYPE_BACK | KLCZTitleBarView.TYPE_TEXT_ACTION);
		mTitleBarView.setTextActionText(R.string.sure);
		mBankName = new ArrayList<String>();
		mBankCode = new ArrayList<String>();
		sendBankInfoRequest();
	}

	private void initListeners(){
		mTitleBarView.setOptionClickListener(this);
		mBankNameListView.setOnItemClickListener(this);
	}
	
   /**
    * Called once, from initData; when offline only a toast appears, and this screen has no reload
    * button, so the list stays empty.
    */
   private void sendBankInfoRequest() {
	   mDYBankInfo = new MLBankInfo();
	   MLBankInfoHandler mDYBankInfoHandler = new MLBankInfoHandler();
       if (KLCZCommonUtils.isNetworkConnected(this)) {
           mDYBankInfo.setAccessToken(KLCZConfig.getAccessToken());
           mDYBankInfo.SendRequest(mDYBankInfoHandler);
       } else {
    	   showToast(R.string.tip46);
       }
   }
	
	@Override
	public void onOptionClick(int action) {
		switch(action){
		case KLCZTitleBarView.ACTION_BACK://点击返回按钮
			finish();
			break;
		case KLCZTitleBarView.ACTION_TEXT_ACTION://点击确定按钮
			// TextUtils.isEmpty is true for null, so confirming before any row is tapped falls to
			// the dialog branch.
			if (!TextUtils.isEmpty(mSelectedBankName)) {
				KLCZConfig.setBankName(mSelectedBankName);
				KLCZConfig.setBankCode(String.valueOf(mSelectedBankCode));
				finish();
			} else {
				// Both callbacks are empty; the dialog shows only the cancel button, relabelled
				// with the sure text, so it acts as a plain notice.
				new KLCZDialog(this, new KLCZDialog.DialogClicker() {
					@Override
					public void ok() {//点击确定按钮
					}
					@Override
					public void cancel() {//点击取消按钮
					}
				}).setDialogTitle(R.string.tip74).hideDialogContent()
						.setCancelTextColor(getResources().getColorStateList(R.color.selector_text_color4))
						.setCancelText(R.string.sure)
						.hideBtnOk().show();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A plain ListView with no header, so position indexes the parallel lists directly.
		mSelectedBankName = mBankName.get(position);
		mSelectedBankCode = mBankCode.get(position);
		KLCZLog.trace(TAG, "选择的银行卡是：" + " = " + mSelectedBankName+ "\t 银行code = "+mSelectedBankCode);
	}
	
	private class MLBankInfoHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
	        switch (msg.what) {
	            case ProtoConst.MSG_RESP_OK:
	                KLCZLog.trace(TAG, "mRet = "+ Integer.toString(mDYBankInfo.mRet) + "\n" + "mMsg = " + mDYBankInfo.mMsg);
                    // mRet 1 is success; any other value shows the server's mMsg in a long toast.
                    switch (mDYBankInfo.mRet) {
	                    case 1:
	                		KLCZLog.trace(TAG, "获取银行信息成功了,参数信息是：" +mDYBankInfo.mBanks.toString());
	                        	// Appending is enough because the request is sent only once per
	                        	// screen, so the lists start empty.
	                        	for(MLBankInfo.BankInfo bank : mDYBankInfo.mBanks){
	                        		mBankName.add(bank.mBankName);
	                        		mBankCode.add(bank.mBankCode);
	                        	}
	                        	// The adapter is built over mBankName, so a row position equals
	                        	// its index in both lists.
	                        	ArrayAdapter<String> adapter = new ArrayAdapter<String>(KLCZBankNameActivity.this,R.layout.bank_info,mBankName);
	                        	mBankNameListView.setAdapter(adapter);
	                    	break;
	                        default:
	                            KLCZLog.trace(TAG, mDYBankInfo.mMsg);
	                            Toast.makeText(KLCZBankNameActivity.this, mDYBankInfo.mMsg, Toast.LENGTH_LONG).show();
							 break;
	                }
	                break;
	            // Transport-level failures are only logged; the user sees an empty list.
	            default:
	            	KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
	            	KLCZLog.trace(TAG, "mRet = " + Integer.toString(mDYBankInfo.mRet)+ "\n" + "mMsg = " + mDYBankInfo.mMsg);
	                break;
	        }
		}
	}
}
