/*
 * Shows the user's groups in a list and lets each row be edited, deleted after confirmation, or
 * used to send a message. The list is fetched again every time the screen resumes. Requests go out
 * through the MLMsgTuanList and MLMsgTuanDel objects, and two Handler subclasses read the parsed
 * fields back off those same objects when responses arrive. The list object's mTuans is the shared
 * state: onEdit reads it, and a successful delete removes the row from both it and the adapter. A
 * missing connection or a failed list request swaps the data layout for the no-connection view,
 * whose reload button repeats the request.
 */
package com.garvilor.dyapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.adapter.DividerItemSpace16Decoration;
import com.garvilor.dyapp.adapter.KLCZTuanMsgAdapter;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.data.Tuan;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLMsgTuanDel;
import com.garvilor.dyapp.net.protos.MLMsgTuanList;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZDensityUtil;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZDialog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * 短信群发页面
 */
public class KLCZMsgSendActivity extends KLCZBaseActivity implements KLCZTitleBarView.OnOptionClickListener, KLCZTuanMsgAdapter.TuanMsgListener, View.OnClickListener {

	private static final String TAG = KLCZMsgSendActivity.class.getSimpleName();
	private KLCZTitleBarView mTitleBar;
	private RecyclerView mTuanListView;
	private LinearLayoutManager mLayoutManager;
	private KLCZTuanMsgAdapter tuanAdapter;
	/**
	 * Created lazily on the first request and reused for every refresh, so mRet, mMsg and mTuans
	 * always hold the latest list result.
	 */
	private MLMsgTuanList mlMsgTuanList;
	private MLMsgTuanListHandler mlMsgTuanListHandler;
	private TextView mTip;
	private FrameLayout mDataLayout;
	/**
	 * Created once and reused for every delete; it carries back the row position given to
	 * SendRequest as mPosition, which the delete handler uses to drop that row.
	 */
	private MLMsgTuanDel mlMsgTuanDel;
	private MLMsgTuanDelHandler mlMsgTuanDelHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_klczmsg_send);
		initView();
		initData();
		initListeners();
	}

	private void initView() {
		mTitleBar = (KLCZTitleBarView) findViewById(R.id.klczTitleBar);
		mTuanListView = (RecyclerView) findViewById(R.id.tuanList);
		mNoConnView = findViewById(R.id.view_no_conn);
		mReload = (TextView) mNoConnView.findViewById(R.id.reload);
		mTip =(TextView)findViewById(R.id.tip);
		mDataLayout =(FrameLayout)findViewById(R.id.dataLayout);
	}

	private void initData() {
		mTitleBar.setTitle(R.string.sendAllMsg);
		// back image plus text action
		mTitleBar.setActionType(KLCZTitleBarView.TYPE_BACK | KLCZTitleBarView.TYPE_TEXT_ACTION);
		mTitleBar.setTextActionText(R.string.msgTemplateManeger);
		mTuanListView.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(this);
		mTuanListView.setLayoutManager(mLayoutManager);
		int dividerHeight=KLCZDensityUtil.dip2px(this, 16);
		mTuanListView.addItemDecoration(new DividerItemSpace16Decoration(RecyclerView.VERTICAL,dividerHeight));
		tuanAdapter = new KLCZTuanMsgAdapter(this);
		mTuanListView.setAdapter(tuanAdapter);
		mlMsgTuanDel=new MLMsgTuanDel();
		mlMsgTuanDelHandler=new MLMsgTuanDelHandler();
		// The delete request gets its token here and again before every send.
		mlMsgTuanDel.setAccessToken(KLCZConfig.getAccessToken());
	}

	private void initListeners() {
		mTitleBar.setOptionClickListener(this);
		mReload.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("短信群发");
		// Fetching here rather than in onCreate refreshes the list whenever the user comes back
		// from the edit, send or template screens.
		sendTuanListRequest();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("短信群发");
	}
	/**
	 * Checks connectivity first; without it nothing is sent, a toast appears and the no-connection
	 * view replaces the data layout. The token is reset on every call so a refreshed token is
	 * picked up, and the progress bar shown here is dismissed by the handler on any response.
	 */
	private void sendTuanListRequest() {
		if(KLCZCommonUtils.isNetworkConnected(this)){
			mNoConnView.setVisibility(View.GONE);
			mDataLayout.setVisibility(View.VISIBLE);
			if (mlMsgTuanList == null)
				mlMsgTuanList = new MLMsgTuanList();
			if (mlMsgTuanListHandler == null)
				mlMsgTuanListHandler = new MLMsgTuanListHandler();
			mlMsgTuanList.setAccessToken(KLCZConfig.getAccessToken());
			mlMsgTuanList.SendRequest(mlMsgTuanListHandler);
			showProgressBar(this);
		}else{
			showToast(R.string.tip46);
			KLCZLog.trace(TAG, getString(R.string.tip46));
			mNoConnView.setVisibility(View.VISIBLE);
			mDataLayout.setVisibility(View.GONE);
		}		
	}

	private class MLMsgTuanListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressBar();
			switch (msg.what) {
			// Only MSG_RESP_OK reads the parsed response fields; any other value is treated as an error
			// code and passed to LookupErrorMessages.
			case ProtoConst.MSG_RESP_OK:
				KLCZLog.trace(TAG, "mRet = "
						+ Integer.toString(mlMsgTuanList.mRet) + "\nmMsg = "
						+ mlMsgTuanList.mMsg);
				if (mlMsgTuanList.mRet == 1) {
					tuanAdapter.setData(mlMsgTuanList.mTuans);
					// The tip appears once there are at least three groups: 3 rows show it, 2 rows
					// hide it.
					if(mlMsgTuanList.mTuans.size()>=3)
						mTip.setVisibility(View.VISIBLE);
					else
						mTip.setVisibility(View.GONE);
				} else {
					// 90 and above: token error
					if(mlMsgTuanList.mRet>=90){
						setDialogBt1(R.string.tip61);
					}else{
						KLCZLog.trace(TAG, mlMsgTuanList.mMsg);
						showToast(mlMsgTuanList.mMsg);						
					}
				}
				break;
			// Any other code counts as a failed request, so the data layout gives way to the
			// reload view.
			default:
				showToast(R.string.tip90);
				mNoConnView.setVisibility(View.VISIBLE);
				mDataLayout.setVisibility(View.GONE);
				KLCZLog.trace(TAG,
						"error : " + MLProtoBase.LookupErrorMessages(msg.what));
				KLCZLog.trace(TAG, "mRet = "
						+ Integer.toString(mlMsgTuanList.mRet) + "\nmMsg = "
						+ mlMsgTuanList.mMsg);
				break;
			}

		}
	}
	
	private class MLMsgTuanDelHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressBar();
			switch (msg.what) {
			case ProtoConst.MSG_RESP_OK:
				KLCZLog.trace(TAG, "mRet = "
						+ Integer.toString(mlMsgTuanDel.mRet) + "\nmMsg = "
						+ mlMsgTuanDel.mMsg);
				if (mlMsgTuanDel.mRet == 1) {
					showToast("删除成功");
					// Both the response list and the adapter drop the same position, so later
					// onEdit indexes into mTuans still match the rows on screen. The tip is then
					// rechecked: going from 3 rows to 2 hides it.
					mlMsgTuanList.mTuans.remove(mlMsgTuanDel.mPosition);
					tuanAdapter.deleteData(mlMsgTuanDel.mPosition);
					if(mlMsgTuanList.mTuans.size()>=3)
						mTip.setVisibility(View.VISIBLE);
					else
						mTip.setVisibility(View.GONE);
				} else {
					// 90 and above: token error
					if(mlMsgTuanDel.mRet>=90){
						setDialogBt1(R.string.tip61);
					}else{
						KLCZLog.trace(TAG, mlMsgTuanDel.mMsg);
						showToast(mlMsgTuanDel.mMsg);						
					}
				}
				break;
			// A failed delete is only logged; the row stays in the list and the user sees no
			// message.
			default:
				KLCZLog.trace(TAG,
						"error : " + MLProtoBase.LookupErrorMessages(msg.what));
				KLCZLog.trace(TAG, "mRet = "
						+ Integer.toString(mlMsgTuanDel.mRet) + "\nmMsg = "
						+ mlMsgTuanDel.mMsg);
				break;
			}

		}
	}

	@Override
	public void onOptionClick(int action) {
		switch (action) {
		case KLCZTitleBarView.ACTION_BACK:
			// back
			finish();
			break;
		case KLCZTitleBarView.ACTION_TEXT_ACTION:
			// text action
			KLCZCommonUtils.jumpToSpecificActivity(this, KLCZTemplateSelectActivity.class);
			break;
		default:
			KLCZLog.trace(TAG, "错误事件处理");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload:
			sendTuanListRequest();
			break;
		default:
			break;
		}
	}

	@Override
	public void onEdit(int position) {
		// Reads the row from the list response by adapter position and passes its id, name and
		// contact fields to the add-customer screen in EDIT mode.
		Tuan tuan=mlMsgTuanList.mTuans.get(position);
		Intent intent=new Intent(this, KLCZAddCustomerActivity2.class);
		intent.putExtra("optionMode", KLCZAddCustomerActivity2.EDIT);
		intent.putExtra("TuanID", tuan.mTuanId);
		intent.putExtra("TUAN_NAME",tuan.mTuanName);
		intent.putExtra("JD_TEL",tuan.mJDTel);
		intent.putExtra("JD_NAME",tuan.mJDName);
		startActivity(intent);
	}

	@Override
	public void onDelete(final int position) {
		new KLCZDialog(this, new KLCZDialog.DialogClicker() {
			@Override
			public void ok() {
				KLCZLog.trace(TAG, "点击了删除按钮");
				mlMsgTuanDel.setAccessToken(KLCZConfig.getAccessToken());
				mlMsgTuanDel.SendRequest(mlMsgTuanDelHandler, mlMsgTuanList.mTuans.get(position).mTuanId,position);
				showProgressBar(KLCZMsgSendActivity.this);
			}

			@Override
			public void cancel() {
			}
		}).setDialogTitle(R.string.deleteTuanTip)
				.setCancelText(R.string.cancle).setCancelBgDrawable(R.drawable.selector_border5_fill0_radius25_to_fill17)
				.setOKBgDrawable(R.drawable.selector_border5_fill0_radius25_to_fill17)
				.setOkText(R.string.delete).hideDialogContent().show();
	}

	@Override
	public void onSend(int position) {
		Intent intent=new Intent(this, KLCZSendMsgActivity.class);
		// Takes the row from the adapter's data rather than mTuans; only the id and name go to the
		// send screen.
		Tuan tuan=tuanAdapter.getData().get(position);
		intent.putExtra("TUAN_ID", tuan.mTuanId);
		intent.putExtra("TUAN_NAME", tuan.mTuanName);
		startActivity(intent);
		
	}
}
