/*
 * Shows the user's saved addresses so one can be picked while placing an order. Each onResume
 * checks the network and, if connected, sends an address list request. Its handler rebuilds
 * mAddressList with default addresses first and gives it to the adapter. Offline, it shows a
 * no-connection view whose reload button retries. Picking a row stores that address as JSON
 * through KLCZConfig.setResponseAddressToServer and closes. Backing out after a reply with no
 * addresses stores an empty JSON object instead. The title bar text opens address management and
 * the temporary address row opens its editor.
 */
package com.garvilor.dyapp.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvilor.dyapp.KLCZColorRes;
import com.garvilor.dyapp.R;
import com.garvilor.dyapp.adapter.KLCZAddressAdapter;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.data.Address;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLAddrList;
import com.garvilor.dyapp.receiver.KLCZAddTempAddrReceiver;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 地址列表（下单选择地址）
 */
public class KLCZAddressListActivity extends KLCZBaseActivity implements KLCZTitleBarView.OnOptionClickListener,
		AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = KLCZAddressListActivity.class.getSimpleName();
	
	private KLCZTitleBarView mTitleBarView;
	private View mTempAddress;
	private ImageView mImageIcon;
	private TextView mTempText;
	private ListView mList;
	/**地址列表提交*/
	private MLAddrList mlAddrList;
	
	/**地址列表适配器*/
	private KLCZAddressAdapter addressAdapter;
	/**地址列表*/
	private ArrayList<Address> mAddressList;
	
	/**注册"添加临时地址"成功的Receiver*/
	private KLCZAddTempAddrReceiver addrReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);
		initView();
		initData();
		initListeners();
	}

	@Override
	public void onResume(){
		super.onResume();
		//友盟
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("地址列表");
		// The request is sent on every resume, so the list is fetched again after returning from
		// the management or temporary address screens.
		sendRequest();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		//友盟
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("地址列表");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**获得布局中的控件*/
	private void initView() {
		mTitleBarView = (KLCZTitleBarView) findViewById(R.id.klczTitleBar);
		// The no-connection view and its reload button; sendRequest toggles this view against the
		// list.
		mNoConnView = findViewById(R.id.view_no_conn);
		mReload = (TextView) mNoConnView.findViewById(R.id.reload);
		mTempAddress = findViewById(R.id.tempAddress);
		mImageIcon = (ImageView) mTempAddress.findViewById(R.id.imageIcon);
		mTempText = (TextView) mTempAddress.findViewById(R.id.title);
		mList = (ListView) findViewById(R.id.xList);
	}

	/**初始化监听*/
	private void initListeners() {
		mTitleBarView.setOptionClickListener(this);
		mTempAddress.setOnClickListener(this);
		mList.setOnItemClickListener(this);
		mReload.setOnClickListener(this);
	}

	/**初始化数据*/
	private void initData() {
		mTitleBarView.setActionType(KLCZTitleBarView.TYPE_BACK | KLCZTitleBarView.TYPE_TEXT_ACTION);
		mTitleBarView.setTitle(R.string.selectgroupAddr);
		mTitleBarView.setTextActionText(R.string.manager);
		mTitleBarView.setActionTextColor(KLCZColorRes.getColor3());
		mImageIcon.setVisibility(View.GONE);
		mTempText.setText(R.string.tempAddress);
		mAddressList = new ArrayList<Address>();
		// The adapter starts empty and is filled when the reply handler calls setAddressList.
		if (addressAdapter == null) {
			addressAdapter = new KLCZAddressAdapter(this);
		}
		mList.setAdapter(addressAdapter);
		//注册'添加临时地址成功'的广播接收器
		addrReceiver = new KLCZAddTempAddrReceiver();
		// KLCZAddTempAddrReceiver handles this broadcast action for as long as the receiver stays
		// registered.
		registerReceiver(addrReceiver, new IntentFilter("com.garvilor.dyapp.addTempAddressSuccess"));
	}
	
	/**发送请求*/
	private void sendRequest(){
		if (KLCZCommonUtils.isNetworkConnected(this)) {
			mNoConnView.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
			// A new request object is made each time; its handler keeps the one it was made
			// with, so an earlier reply reads its own request.
			mlAddrList = new MLAddrList();
			MLAddrListHandler mlAddrListHandler = new MLAddrListHandler();
			mlAddrList.SendRequest(mlAddrListHandler);
		} else {
			showToast(R.string.tip46);
			KLCZLog.trace(TAG, getString(R.string.tip46));
			mNoConnView.setVisibility(View.VISIBLE);
			mList.setVisibility(View.GONE);
		}
	}
	@Override
	public void onOptionClick(int action) {
		switch (action) {
		// Back closes the screen and the text action opens address management.
		case KLCZTitleBarView.ACTION_BACK:
			//地址列表为空时回传空地址
			//如果没有请求到地址列表，不做处理
			if(mlAddrList!=null&& mlAddrList.mAddress.size() == 0){
				JsonObject resAddress = new JsonObject();
				String addrJson = resAddress.toString();
				KLCZConfig.setResponseAddressToServer(addrJson);
			}
			finish();
			break;
		case KLCZTitleBarView.ACTION_TEXT_ACTION:
			Intent intent = new Intent(this, KLCZAddressManagerActivity.class);
			startActivity(intent);
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mAddressList, which holds the same default-first order that was handed
		// to the adapter.
		Address address = mAddressList.get(position);
		KLCZLog.trace(TAG, "选择了的地址为:"+mAddressList.get(position).addr);
		// Gson serializes the whole Address object, not just its addr text.
		String addrJson = new Gson().toJson(address);
		KLCZConfig.setResponseAddressToServer(addrJson);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tempAddress:
			KLCZLog.trace(TAG, "点击了'临时收货地址'的按钮");
			Intent intent = new Intent(this, KLCZEditTempAddrActivity.class);
			startActivity(intent);
			break;
		case R.id.reload:
			sendRequest();
			break;
		}
	}

	private class MLAddrListHandler extends Handler {
		/**
		 * This field has the same name as the outer field, so inside the handler mlAddrList always
		 * means the request captured when the handler was built.
		 */
		private final MLAddrList mlAddrList = KLCZAddressListActivity.this.mlAddrList;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ProtoConst.MSG_RESP_OK: {
				KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlAddrList.mRet) + "\nmMsg = " + mlAddrList.mMsg);
				//数据保存到mAddressList中，默认地址排在首位
				mAddressList.clear();
				for(Address addr:mlAddrList.mAddress){
					if(addr.is_default_addr == 1){
						mAddressList.add(0, addr);
					}else{
						mAddressList.add(addr);
					}
				}
				addressAdapter.setAddressList(mAddressList);
				break;
			}
			default: {
				// On failure the previous list and adapter contents stay as they were; the error
				// is only logged.
				KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
				KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlAddrList.mRet) 
									+ "\nmMsg = " + mlAddrList.mMsg);
				break;
			}
			};
		};
	};
}
