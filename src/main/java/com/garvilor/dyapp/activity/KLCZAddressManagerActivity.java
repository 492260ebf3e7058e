/*
 * Shows the user's saved addresses in a swipe-menu list and lets the user open one for editing,
 * add a new one, or delete one through a swipe button and a confirmation dialog. Each onResume
 * clears mAddressList and calls sendRequest. sendRequest either sends an MLAddrList request or,
 * when offline, shows the inherited no-connection view. MLAddrListHandler refills the list with
 * the default address first. A confirmed delete stores the row in mDeletePosition before sending
 * MLDeleteAddr, and MLDeleteAddrHandler removes that row from both the list and the adapter when
 * the server returns mRet 1. When either reply leaves no addresses, an empty JSON object is cached
 * through KLCZConfig.setResponseAddressToServer.
 */
package com.garvilor.dyapp.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvilor.dyapp.KLCZColorRes;
import com.garvilor.dyapp.R;
import com.garvilor.dyapp.adapter.KLCZAddressAdapter;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.data.Address;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLAddrList;
import com.garvilor.dyapp.net.protos.MLDeleteAddr;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZDensityUtil;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZDialog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.garvilor.dyapp.view.PullToRefreshSwipeMenuListView;
import com.garvilor.dyapp.view.PullToRefreshSwipeMenuListView.OnMenuItemClickListener;
import com.garvilor.dyapp.view.SwipeMenu;
import com.garvilor.dyapp.view.SwipeMenuCreator;
import com.garvilor.dyapp.view.SwipeMenuItem;
import com.garvilor.dyapp.view.XListView.IXListViewListener;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class KLCZAddressManagerActivity extends KLCZBaseActivity implements KLCZTitleBarView.OnOptionClickListener,AdapterView.OnItemClickListener,View.OnClickListener,OnMenuItemClickListener,IXListViewListener{
	private final static String TAG = KLCZAddressManagerActivity.class.getSimpleName();
	private KLCZTitleBarView mTitleBarView;
	private TextView mAddAddr;
	private PullToRefreshSwipeMenuListView mList;
	private KLCZAddressAdapter addressAdapter;
	private MLAddrList mlAddrList;
	private MLDeleteAddr mlDeleteAddr;
	public static final String ADDRESSINFO = "AddressInfo";
	/**
	 * Holds the rows in the same order as the adapter, default address first, so menu positions
	 * index straight into it.
	 */
	private ArrayList<Address> mAddressList;
	/**
	 * -1 means no delete is pending; it is set only when the user confirms a delete.
	 */
	private int mDeletePosition = -1;
	/**
	 * Set on every swipe-menu click and read later by the dialog's ok callback, so it always
	 * refers to the last row swiped.
	 */
	private Address mAddress;
	private FrameLayout mDataLayout;
	private LinearLayout mListLayout;
	private View mNoAddressView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addr_manager_list);
		initView();
		initData();
		initListeners();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("地址管理");
		// The reply handler only appends, so the list must be emptied before each refetch or rows
		// would repeat; refetching on every resume also shows changes made in the add and edit
		// screens.
		mAddressList.clear();
		sendRequest();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("地址管理");
	}
	
	private void initView(){
		mTitleBarView = (KLCZTitleBarView)findViewById(R.id.klczTitleBar);
		// mNoConnView and mReload are protected fields of KLCZBaseActivity; initListeners attaches
		// a click listener to mReload, so it must be found here first.
		mNoConnView = findViewById(R.id.view_no_conn);
		mNoAddressView = findViewById(R.id.view_no_address);
		mReload = (TextView)mNoConnView.findViewById(R.id.reload);
		mList = (PullToRefreshSwipeMenuListView) findViewById(R.id.xList);
		mAddAddr = (TextView)findViewById(R.id.addAddress);
		mDataLayout = (FrameLayout)findViewById(R.id.dataLayout);
		mListLayout = (LinearLayout)findViewById(R.id.listLayout);
	}
	
	private void initData(){
		mTitleBarView.setActionType(KLCZTitleBarView.TYPE_BACK);
		mTitleBarView.setTitle(R.string.managerGroupAddr);
		mAddAddr.setVisibility(View.VISIBLE); 
		
		// Created in onCreate, which runs before onResume clears and refills it.
		mAddressList = new ArrayList<Address>();
		
		if(addressAdapter == null){
			addressAdapter = new KLCZAddressAdapter(KLCZAddressManagerActivity.this);
		}
		mList.setAdapter(addressAdapter);
		// Every row gets exactly one menu item, which is why onMenuItemClick only handles index 0.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(KLCZColorRes.getColor9()));
                // set item width
                int width = KLCZDensityUtil.dip2px(KLCZAddressManagerActivity.this, 90);
                deleteItem.setWidth(width);
                // set a icon
                deleteItem.setIcon(R.mipmap.tgl1_d_8);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mList.setMenuCreator(creator);
        
	}
	
	
	private void initListeners(){
		mTitleBarView.setOptionClickListener(this);
		mList.setOnItemClickListener(this);
		mList.setOnMenuItemClickListener(this);
		mAddAddr.setOnClickListener(this);
		// Pull-to-refresh is off; load-more is on, but onLoadMore only stops the footer because a
		// single request returns every address.
		mList.setPullRefreshEnable(false);
		mList.setPullLoadEnable(true);
		mList.setXListViewListener(this);
		mReload.setOnClickListener(this);
	}
	
	/**
	 * A new MLAddrList is built per call, and the handler reads its results from the mlAddrList
	 * field, so the field always points at the latest request.
	 */
	private void sendRequest() {
		if (KLCZCommonUtils.isNetworkConnected(this)) {
			mNoConnView.setVisibility(View.GONE);
			mDataLayout.setVisibility(View.VISIBLE);
			mlAddrList = new MLAddrList();
			MLAddrListHandler mlAddrListHandler = new MLAddrListHandler();
			mlAddrList.SendRequest(mlAddrListHandler);
		} else {
			showToast(R.string.tip46);
			KLCZLog.trace(TAG, getString(R.string.tip46));
			mNoConnView.setVisibility(View.VISIBLE);
			mDataLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onOptionClick(int action) {
		switch(action){
		case KLCZTitleBarView.ACTION_BACK:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Positions here are one past the index in mAddressList, so position 1 maps to the first
		// address; onMenuItemClick uses its position without this offset.
		KLCZLog.trace(TAG, "选择了的地址为:" + mAddressList.get(position - 1).addr);
		Intent intent = new Intent(this, KLCZEditAddrActivity.class);
		intent.putExtra(ADDRESSINFO, mAddressList.get(position - 1));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.addAddress:
			KLCZLog.trace(TAG, "点击了'添加新地址'的按钮");
			Intent intent = new Intent(this, KLCZAddAddrActivity.class);
			startActivity(intent);
			break;
		case R.id.reload:
			KLCZLog.trace(TAG, "点击了重新加载的按钮");
			sendRequest();
			break;
		}
	}

	@Override
	public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
		// The swipe menu passes the data index directly, so no offset is subtracted here.
		mAddress = mAddressList.get(position);
		switch (index) {
        case 0:
        	new KLCZDialog(this, new KLCZDialog.DialogClicker() {
				
				@Override
				public void ok() {
					KLCZLog.trace(TAG, "删除的地址是：" + mAddress.addr);

					if(mlDeleteAddr == null){
						mlDeleteAddr = new MLDeleteAddr();
					}
					// Remembered for the reply handler because the delete request carries only
					// deli_id, not the row.
					mDeletePosition = position;
					MLDeleteAddrHandler mlDeleteAddrHandler = new MLDeleteAddrHandler();
					mlDeleteAddr.SendRequest(mlDeleteAddrHandler,mAddress.deli_id);
					// The progress dialog stays up until MLDeleteAddrHandler dismisses it at the
					// start of its reply handling.
					showProgressBar(KLCZAddressManagerActivity.this,R.string.loading_deleteTuanInfo);
				}
				
				@Override
				public void cancel() {
				}
			}).setCancelTextColor(getResources().getColorStateList(R.color.selector_text_color4))
			.setOKTextColor(getResources().getColorStateList(R.color.selector_text_color4))
			  .setDialogTitle(getString(R.string.deleteAddrTip))
			.hideDialogContent()
			  .show();
        	
            break;
        }
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Ends the load-more footer at once because there is never a further page to fetch.
		mList.stopLoadMore();
	}
	
	/**
	 * Runs on the thread that created it and reads mRet, mMsg and mAddress from the mlAddrList
	 * field.
	 */
	private class MLAddrListHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case ProtoConst.MSG_RESP_OK:
				KLCZLog.trace(TAG, "mRet = "+ Integer.toString(mlAddrList.mRet) + "\n" + "mMsg = " + mlAddrList.mMsg+"mlAddrList.mAddress 数量是："+mlAddrList.mAddress.size());
				if (mlAddrList.mAddress.size() == 0) {
					/* 缓存没有地址的标志 */
					JsonObject resAddress = new JsonObject();
					String addrJson = resAddress.toString();
					KLCZConfig.setResponseAddressToServer(addrJson);
					
					mNoAddressView.setVisibility(View.VISIBLE);
					mListLayout.setVisibility(View.GONE);
				} else {
					mNoAddressView.setVisibility(View.GONE);
					mListLayout.setVisibility(View.VISIBLE);
					
					// Default addresses go to index 0 and the rest are appended in server order:
					// A, B(default), C gives B, A, C; with two defaults, the later one ends up
					// first.
					for(Address addr : mlAddrList.mAddress){
						if(addr.is_default_addr == 1){
							mAddressList.add(0, addr);
						}else{
							mAddressList.add(addr);
						}
					}
					addressAdapter.setAddressList(mAddressList);
				}
				
				break;
			default:
				// Any code other than MSG_RESP_OK hides the list behind the empty-address view and shows
				// a failure toast.
				mNoAddressView.setVisibility(View.VISIBLE);
				mListLayout.setVisibility(View.GONE);
				showToast("获取数据失败");
				KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlAddrList.mRet)
						+ "\n" + "mMsg = " + mlAddrList.mMsg);
				break;
			}
		}
		
	}
	
	private class MLDeleteAddrHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the switch so every reply code, including errors, ends the spinner.
			dismissProgressBar();
			switch(msg.what){
			case ProtoConst.MSG_RESP_OK:
				KLCZLog.trace(TAG, "地址删除成功："+"mRet = "+ Integer.toString(mlDeleteAddr.mRet) + "\n" + "mMsg = " + mlDeleteAddr.mMsg);
				// Only mRet 1 counts as a successful delete; any other value clears the pending
				// position and leaves the list unchanged.
				if (mlDeleteAddr.mRet == 1) {
					if (mDeletePosition != -1) {
						// The list and the adapter are both updated at the same index so they stay
						// in step without a refetch.
						mAddressList.remove(mDeletePosition);
						addressAdapter.deleteItem(mDeletePosition);
						
						/* 缓存没有地址的标志 */
						if (mAddressList.size() == 0) {
							JsonObject resAddress = new JsonObject();
							String addrJson = resAddress.toString();
							KLCZConfig.setResponseAddressToServer(addrJson);
						}
					}
				}else{
					mDeletePosition = -1;
				}
				
				break;
			// This reply code shows the same tip46 toast used when the device is offline.
			case ProtoConst.MSG_NO_RET_MSG_ERR:
				showToast(R.string.tip46);
				break;
				default:
					KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
					KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlDeleteAddr.mRet)+ "\n" + "mMsg = " + mlDeleteAddr.mMsg);
					break;
			}
		}
		
	}

}
