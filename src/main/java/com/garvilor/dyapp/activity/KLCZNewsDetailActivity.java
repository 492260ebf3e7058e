/*
 * Shows the details of one place, passed in the Intent as a News object: its name, a category
 * badge, an underlined address, a list of phone numbers, peak and off-peak prices and hours, and
 * notes. It also lets the user add the place to a server-side collection or remove it. onCreate
 * runs initView, initData and initListeners in that order. initData chooses the starting collected
 * state, either from a "col_id" extra or by asking the server for the collection list. isCollected
 * and mColId are shared by the three response handlers and onClick, and each request object and
 * its handler is created on first use and then reused.
 */
package com.garvilor.dyapp.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.config.KLCZConsts;
import com.garvilor.dyapp.data.CollectionNews;
import com.garvilor.dyapp.data.News;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLNewsCollectionAdd;
import com.garvilor.dyapp.net.protos.MLNewsCollectionDel;
import com.garvilor.dyapp.net.protos.MLNewsCollectionList;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KLCZNewsDetailActivity extends KLCZBaseActivity implements
		KLCZTitleBarView.OnOptionClickListener, View.OnClickListener {
	private static final String TAG = KLCZNewsDetailActivity.class
			.getSimpleName();
	private KLCZTitleBarView mTitleBar;
	private TextView mNewstitle;
	private TextView mAttr;
	private TextView mAddress;
	private ListView mPhoneList;
    private TextView mBusyPrice;
    private TextView mOffPrice;
    private TextView mBusyTime;
    private TextView mOffTime;
    private TextView mRemark;
    private LinearLayout mRemarkLayout;
    private LinearLayout mPriceLayout;
    private LinearLayout mTimeLayout;
    private View mPriceTimeLine;
    private View mPriceLine;
    private View mTimeLine;
	private MLNewsCollectionList mlNewsCollectionList;
	private MLNewsCollectionAdd mlNewsCollectionAdd;
	private MLNewsCollectionDel mlNewsCollectionDel;
	private MLNewsCollectionListHandler mlNewsCollectionListHandler;
	private MLNewsCollectionAddHandler mlNewsCollectionAddHandler;
	private MLNewsCollectionDelHandler mlNewsCollectionDelHandler;
	/**
	 * Tells onClick whether a click removes the place (true) or adds it (false). It is set in
	 * initData and changed by the list, add and delete handlers.
	 */
	private boolean isCollected;
	private TextView mCollection;
	/**
	 * Id and type of the shown place, copied from the News in initData. The list handler matches
	 * on both values, and the add request sends both.
	 */
	private String mInfoId;
	private int mInfoType;
	/**
	 * Collection id needed to remove the place. It comes from the "col_id" extra, from a matching
	 * list entry or from a successful add response, and is never null because initData maps a null
	 * extra to "".
	 */
	private String mColId;
	/**
	 * Intent extra key under which callers put the Serializable News to display.
	 */
	public static final String NEWS = "NEWs";
	// Re-enables the collection button after the click throttle delay
	private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                mCollection.setEnabled(true);
            }
        }
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lcznews_detail);
		initView();
		initData();
		initListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking; onPageStart here and onPageEnd in onPause bracket each visible
		// period of the screen.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("地点详情");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("地点详情");
	}

	private void initView() {
		mTitleBar = (KLCZTitleBarView) findViewById(R.id.klczTitleBar);
		mNewstitle = (TextView) findViewById(R.id.title);
		mAttr = (TextView) findViewById(R.id.attr);
		mCollection = (TextView) findViewById(R.id.collection);
		mAddress = (TextView) findViewById(R.id.address);
		mPhoneList = (ListView) findViewById(R.id.phoneList);
        mBusyPrice = (TextView) findViewById(R.id.busy_price);
        mOffPrice = (TextView) findViewById(R.id.off_peice);
        mBusyTime = (TextView) findViewById(R.id.busy_time);
        mOffTime = (TextView) findViewById(R.id.off_time);
        mRemark = (TextView) findViewById(R.id.remark);
        mRemarkLayout = (LinearLayout) findViewById(R.id.remark_layoutF);
        mPriceLayout = (LinearLayout) findViewById(R.id.price_layout);
        mTimeLayout = (LinearLayout) findViewById(R.id.timeLayout);
        mPriceTimeLine = findViewById(R.id.price_time_line);
        mPriceLine = findViewById(R.id.priceLine);
        mTimeLine = findViewById(R.id.timeLine);
	}

	@SuppressWarnings("deprecation")
	private void initData() {
		mTitleBar.setTitle(R.string.addrDetail);
		mTitleBar.setActionType(KLCZTitleBarView.TYPE_BACK);
		mAddress.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mAddress.getPaint().setAntiAlias(true);
		Intent intent = getIntent();
		if (intent != null) {
			News news = (News) intent.getSerializableExtra(NEWS);
			// getStringExtra is called twice; a missing extra becomes "" so the later
			// TextUtils.isEmpty checks and the delete request never see null.
			mColId = intent.getStringExtra("col_id") == null ? "" : intent.getStringExtra("col_id");
			mNewstitle.setText(news.mInfoData.mName);
			String attr = "";
			// Types 1 to 5 each set a label and a colored badge. Any other type leaves the text
			// empty and keeps the layout's default background.
			switch (news.mInfoType) {
			case 1:
				attr = getString(R.string.jingdian);
				mAttr.setBackgroundResource(R.drawable.rectangle_border23_fill23_radius4);
				break;
			case 2:
				attr = getString(R.string.canting);
				mAttr.setBackgroundResource(R.drawable.rectangle_border22_fill22_radius4);
				break;
			case 3:
				attr = getString(R.string.shangdian);
				mAttr.setBackgroundResource(R.drawable.rectangle_border24_fill24_radius4);
				break;
			case 4:
				attr = getString(R.string.yanchu);
				mAttr.setBackgroundResource(R.drawable.rectangle_border25_fill25_radius4);
				break;
			case 5:
				attr = getString(R.string.jiaoyong);
				mAttr.setBackgroundResource(R.drawable.rectangle_border26_fill26_radius4);
				break;
			}
			mAttr.setText(attr);
			mAddress.setText(news.mInfoData.mAddress);

			setPhone(news.mInfoData.mTelList);
            setPriceAndTime(news);
            if(!TextUtils.isEmpty(news.mInfoData.mNotes)){
                mRemarkLayout.setVisibility(View.VISIBLE);
                mRemark.setText(news.mInfoData.mNotes);
            }else{
                mRemarkLayout.setVisibility(View.GONE);
            }
			mInfoType = news.mInfoType;
			mInfoId = news.mInfoId;
			KLCZLog.trace(TAG, "mInfoId = " + mInfoId + ",,,mColId = " + mColId);
			// A list lookup happens only when there is an id and no collection id. For example, id
			// "42" with no col_id sends the list request with isCollected false. A non-empty
			// col_id marks the place collected with no network call. An empty id is also treated
			// as collected, and mColId then stays "" unless a col_id was passed.
			if(!TextUtils.isEmpty(mInfoId)&&TextUtils.isEmpty(mColId)){
				isCollected = false;
				sendCollectionListRequest();
			}else{
				isCollected = true;
				setCollectionUI();
			}
			
		}
	}

    /**
     * Each of the four fields is hidden when empty; the separators and group layouts then follow
     * from which fields remain. For example, with only a busy price and an off-peak time,
     * mPriceLine is hidden (one price), both layouts show, mTimeLine is hidden (one time), and
     * mPriceTimeLine shows because neither group is entirely empty.
     */
    private void setPriceAndTime(News news) {

        final boolean noBusyPrice = TextUtils.isEmpty(news.mInfoData.mBusyTicket);
        final boolean noOffPrice = TextUtils.isEmpty(news.mInfoData.mOffTicket);
        final boolean noBusyTime = TextUtils.isEmpty(news.mInfoData.mBusyVisit);
        final boolean noOffTime = TextUtils.isEmpty(news.mInfoData.mOffVisit);

        if (noBusyPrice) {
            mBusyPrice.setVisibility(View.GONE);
        } else {
            mBusyPrice.setVisibility(View.VISIBLE);
            mBusyPrice.setText(getString(R.string.busy_price, news.mInfoData.mBusyTicket.trim()));
        }
        if (noOffPrice) {
            mOffPrice.setVisibility(View.GONE);
        } else {
            mOffPrice.setVisibility(View.VISIBLE);
            mOffPrice.setText(getString(R.string.off_price, news.mInfoData.mOffTicket.trim()));
        }
        if (noBusyTime) {
            mBusyTime.setVisibility(View.GONE);
        } else {
            mBusyTime.setVisibility(View.VISIBLE);
            mBusyTime.setText(getString(R.string.busy_time, news.mInfoData.mBusyVisit.trim()));
        }
        if (noOffTime) {
            mOffTime.setVisibility(View.GONE);
        } else {
            mOffTime.setVisibility(View.VISIBLE);
            mOffTime.setText(getString(R.string.off_time, news.mInfoData.mOffVisit.trim()));
        }

        if (!noBusyPrice && !noOffPrice) {
            mPriceLine.setVisibility(View.VISIBLE);
        } else {
            mPriceLine.setVisibility(View.GONE);
        }

        if (noBusyPrice && noOffPrice) {
            mPriceLayout.setVisibility(View.GONE);
        } else {
            mPriceLayout.setVisibility(View.VISIBLE);
        }

        if (!noBusyTime && !noOffTime) {
            mTimeLine.setVisibility(View.VISIBLE);
        } else {
            mTimeLine.setVisibility(View.GONE);
        }

        if (noBusyTime && noOffTime) {
            mTimeLayout.setVisibility(View.GONE);
        } else {
            mTimeLayout.setVisibility(View.VISIBLE);
        }

        // The line between the price and time groups appears only when both groups are visible.
        if ((noBusyPrice && noOffPrice) || (noBusyTime && noOffTime)) {
            mPriceTimeLine.setVisibility(View.GONE);
        } else {
            mPriceTimeLine.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Each number becomes one row map under the key "name", which the SimpleAdapter binds to text1
	 * of the autolink row layout. An empty list gives an empty ListView.
	 */
	private void setPhone(ArrayList<String> mTelList) {
		List<Map<String, String>> mData = new ArrayList<Map<String, String>>();
		for (String tel : mTelList) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", tel);
			mData.add(map);
		}
		mPhoneList.setAdapter(new SimpleAdapter(this, mData,
				R.layout.view_textview_tel_autolink, new String[] { "name" },
				new int[] { android.R.id.text1 }));
	}

	private void initListeners() {
		mTitleBar.setOptionClickListener(this);
		mCollection.setOnClickListener(this);
		mAddress.setOnClickListener(this);
	}

	@Override
	public void onOptionClick(int action) {
		switch (action) {
		// Only the back action is handled, and it closes the screen. Other actions are ignored.
		case KLCZTitleBarView.ACTION_BACK:
			finish();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collection:
			if(KLCZCommonUtils.isNetworkConnected(this)){
				if(isCollected){
					if(!TextUtils.isEmpty(mColId)){
						KLCZLog.trace(TAG, "取消收藏");
						sendDelCollectionRequest();
					}else{
						KLCZLog.trace(TAG, "colid 为空");
					}
				}else{
					KLCZLog.trace(TAG, "添加收藏");
					sendAddCollectionRequest();
				}
                // The button is disabled on every connected click, even when no request went out,
                // and mHandler re-enables it one second later with message 1. This stops repeated
                // taps from sending duplicate add or delete requests.
                mCollection.setEnabled(false);
                mHandler.sendEmptyMessageDelayed(1,KLCZConsts.ONE_SECOND);
			}else {
				showToast(R.string.tip46);
			}
			break;
		case R.id.address:
			// The trimmed address text is passed on as the map search string.
			KLCZCommonUtils.jumpToMap(this,mAddress.getText().toString().trim());
			break;
		}
	}

	/**
	 * Shows the collected or not-collected style of the button from isCollected. The add and
	 * delete handlers set the same two styles directly.
	 */
	private void setCollectionUI(){

		if(isCollected){
			mCollection.setBackgroundResource(R.drawable.rounded_rectangle_border3_fill3_radius25);
			mCollection.setText(R.string.hasCollected);
		}else{
			mCollection.setBackgroundResource(R.drawable.rectangle_border5_fill0_radius16);
			mCollection.setText(R.string.colleation);
		}
	}
	/**
	 * Runs when the collection list request finishes. The progress bar is dismissed first on every
	 * outcome.
	 */
	private class MLNewsCollectionListHandler extends Handler {
		private final String TAG = MLNewsCollectionListHandler.class
				.getSimpleName();

		@Override
		public void handleMessage(Message msg) {
			dismissProgressBar();
			switch (msg.what) {
			case ProtoConst.MSG_RESP_OK:
				KLCZLog.trace(TAG, "mRet = "
						+ Integer.toString(mlNewsCollectionList.mRet)
						+ "\nmMsg = " + mlNewsCollectionList.mMsg +"\n mlist = "+ mlNewsCollectionList.mCollectionNews);
				// mRet 1 means success. The first entry whose id and type both match supplies
				// mColId and sets isCollected. If nothing matches, isCollected keeps the false
				// value set by initData.
				if(mlNewsCollectionList.mRet == 1){
					for(CollectionNews news: mlNewsCollectionList.mCollectionNews){
						if(TextUtils.equals(news.mInfoId, mInfoId)&&news.mInfoType == mInfoType){
							mColId = news.mColID;
							isCollected = true;
							break;
						}
					}
					setCollectionUI();

				}else if(mlNewsCollectionList.mRet >= 90){
					setDialogBt1(R.string.tip61);
				}else{
					KLCZLog.trace(TAG, mlNewsCollectionList.mMsg);
					showToast(mlNewsCollectionList.mMsg);
				}
				break;
			// Any what other than MSG_RESP_OK is an error code resolved by LookupErrorMessages. Button
			// state and isCollected stay as they were.
			default:
				KLCZLog.trace(TAG, "error : "
						+ MLProtoBase.LookupErrorMessages(msg.what));
				KLCZLog.trace(TAG, "mRet = "
						+ Integer.toString(mlNewsCollectionList.mRet)
						+ "\nmMsg = " + mlNewsCollectionList.mMsg);
				break;
			}
		}
	}

	/**
	 * Handles the add response. On success it switches the button to the collected style and
	 * stores the collection id the server returned, which a later delete sends.
	 */
	private class MLNewsCollectionAddHandler extends Handler {
		private final String TAG = MLNewsCollectionAddHandler.class
				.getSimpleName();

		@Override
		public void handleMessage(Message msg) {
			dismissProgressBar();
			switch (msg.what) {
			case ProtoConst.MSG_RESP_OK:
				KLCZLog.trace(TAG, "mRet = "
						+ Integer.toString(mlNewsCollectionAdd.mRet)
						+ "\nmMsg = " + mlNewsCollectionAdd.mMsg);
				if(mlNewsCollectionAdd.mRet == 1){
					showToast("收藏成功");
					mCollection.setBackgroundResource(R.drawable.rounded_rectangle_border3_fill3_radius25);
					mCollection.setText(R.string.hasCollected);
					isCollected = true;
					mColId = mlNewsCollectionAdd.mColID;
				}else if(mlNewsCollectionAdd.mRet >= 90){
					setDialogBt1(R.string.tip61);
				}else{
					KLCZLog.trace(TAG, mlNewsCollectionAdd.mMsg);
					showToast(mlNewsCollectionAdd.mMsg);
				}
				break;
			default:
				KLCZLog.trace(TAG, "error : "
						+ MLProtoBase.LookupErrorMessages(msg.what));
				KLCZLog.trace(TAG, "mRet = "
						+ Integer.toString(mlNewsCollectionAdd.mRet)
						+ "\nmMsg = " + mlNewsCollectionAdd.mMsg);
				break;
			}
		}
	}

	/**
	 * Handles the delete response. On success it returns the button to the uncollected style.
	 * mColId keeps its old value, but onClick reads it only while isCollected is true, and a later
	 * successful add replaces it.
	 */
	private class MLNewsCollectionDelHandler extends Handler {
		private final String TAG = MLNewsCollectionDelHandler.class
				.getSimpleName();

		@Override
		public void handleMessage(Message msg) {
			dismissProgressBar();
			switch (msg.what) {
			case ProtoConst.MSG_RESP_OK:
				KLCZLog.trace(TAG, "mRet = "
						+ Integer.toString(mlNewsCollectionDel.mRet)
						+ "\nmMsg = " + mlNewsCollectionDel.mMsg);
				if(mlNewsCollectionDel.mRet == 1){
					showToast("取消收藏成功");
					mCollection.setBackgroundResource(R.drawable.rectangle_border5_fill0_radius16);
					mCollection.setText(R.string.colleation);
					isCollected = false;
				}else if(mlNewsCollectionDel.mRet >= 90){
					setDialogBt1(R.string.tip61);
				}else{
					KLCZLog.trace(TAG, mlNewsCollectionDel.mMsg);
					showToast(mlNewsCollectionDel.mMsg);
				}
				break;
			default:
				KLCZLog.trace(TAG, "error : "
						+ MLProtoBase.LookupErrorMessages(msg.what));
				KLCZLog.trace(TAG, "mRet = "
						+ Integer.toString(mlNewsCollectionDel.mRet)
						+ "\nmMsg = " + mlNewsCollectionDel.mMsg);
				break;
			}
		}
	}

	/**
	 * The access token is set again on each send, so a reused request object always carries the
	 * current token. The progress bar shown here is dismissed by the handler when the response
	 * arrives.
	 */
	private void sendCollectionListRequest() {
		if (mlNewsCollectionList == null) {
			mlNewsCollectionList = new MLNewsCollectionList();
		}
		if (mlNewsCollectionListHandler == null) {
			mlNewsCollectionListHandler = new MLNewsCollectionListHandler();
		}
		mlNewsCollectionList.setAccessToken(KLCZConfig.getAccessToken());
		mlNewsCollectionList.SendRequest(mlNewsCollectionListHandler);
		showProgressBar(this);
	}

	/**
	 * Sends mColId as the item to remove. onClick calls this only when mColId is non-empty.
	 */
	private void sendDelCollectionRequest() {
		if (mlNewsCollectionDel == null) {
			mlNewsCollectionDel = new MLNewsCollectionDel();
		}
		if (mlNewsCollectionDelHandler == null) {
			mlNewsCollectionDelHandler = new MLNewsCollectionDelHandler();
		}
		mlNewsCollectionDel.setAccessToken(KLCZConfig.getAccessToken());
		mlNewsCollectionDel.SendRequest(mlNewsCollectionDelHandler, mColId);
		showProgressBar(this);
	}

	/**
	 * Same lazy creation and token refresh as the other two send methods.
	 */
	private void sendAddCollectionRequest() {
		if (mlNewsCollectionAdd == null) {
			mlNewsCollectionAdd = new MLNewsCollectionAdd();
		}
		if (mlNewsCollectionAddHandler == null) {
			mlNewsCollectionAddHandler = new MLNewsCollectionAddHandler();
		}
		mlNewsCollectionAdd.setAccessToken(KLCZConfig.getAccessToken());
		// The add request goes out only for a non-empty id and a type from 1 to 5, the same five
		// categories handled in initData. The progress bar is shown only when it goes out.
		if(!TextUtils.isEmpty(mInfoId)&&(mInfoType>0&&mInfoType<6)) {
			mlNewsCollectionAdd.SendRequest(mlNewsCollectionAddHandler,
			mInfoId, mInfoType);
			showProgressBar(this);
		}
	}

}
