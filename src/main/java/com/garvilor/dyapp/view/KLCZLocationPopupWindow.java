/*
 * A popup that shows one customer's name, gender, avatar, last location time and distance, built
 * from a YkItem and a global tuan id. The constructor inflates the layout, makes the background
 * transparent so touches outside dismiss it, and fills the views. Clicks go through onClick: the
 * phone icon starts a call to mTel01, and tapping the card opens KLCZCustomerInfoActivity with the
 * customer id, the tuan id and EDITABLE set to 1. The constructor does not set the distance, so
 * the caller fills it with setDistance.
 */
package com.garvilor.dyapp.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.activity.KLCZCustomerInfoActivity;
import com.garvilor.dyapp.data.YkItem;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;

public class KLCZLocationPopupWindow extends PopupWindow implements View.OnClickListener {

	private Context mContext;
	private View rootView;
	private LinearLayout popupWindowLayout;
	private CircleImageView userHeadImg;
	private TextView userName, sex, time;
	private ImageView ivPhoneNum;
	private TextView distence;
	/**
	 * The constructor reads fields from this item directly, so the user passed in must not be
	 * null.
	 */
	private YkItem mUser;
	private String mGlobalTuanId;

	/**
	 * 显示客户位置信息的弹窗
	 */
	public KLCZLocationPopupWindow(Context context, YkItem user, String globalTuanId) {
		super(context);
		this.mContext = context;
		this.mUser = user;
		this.mGlobalTuanId = globalTuanId;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Because the layout is inflated without a parent, its root layout params are not applied.
		// The popup's own width and height settings below decide its size.
		rootView = inflater.inflate(R.layout.view_location_popup_window, null);
		// 导入布局
		setContentView(rootView);
		// 设置PopupWindow的背景
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 设置点击PopupWindow以外的区域是PopupWindow消失
		setOutsideTouchable(true);
		// 设置WIndow的宽高
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// 获取控件
		popupWindowLayout = (LinearLayout) rootView.findViewById(R.id.popupWindowLayout);
		userHeadImg = (CircleImageView) rootView.findViewById(R.id.userHeadImg);
		userName = (TextView) rootView.findViewById(R.id.userName);
		sex = (TextView) rootView.findViewById(R.id.sex);
		time = (TextView) rootView.findViewById(R.id.time);
		ivPhoneNum = (ImageView) rootView.findViewById(R.id.ivPhoneNum);
		distence = (TextView) rootView.findViewById(R.id.distence);

		// 设置控件的显示和点击事件
		userName.setText(mUser.mName);
		// Any gender value other than YkItem.FEMALE, including unset ones, shows the male text and
		// the male avatar.
		if (mUser.mGender == YkItem.FEMALE) {
			sex.setText(R.string.female);
			userHeadImg.setImageResource(R.mipmap.tz1_dy_22_1);
		} else {
			sex.setText(R.string.male);
			userHeadImg.setImageResource(R.mipmap.tz1_dy_22);
		}
		// The last location time is shown to the minute, for example as 2-digit month, day, hour
		// and minute after a 4-digit year.
		time.setText(MLProtoBase.ConvertLongDateToString(mUser.mLastLocationTime, "yyyy-MM-dd HH:mm"));
		setOnClickListener();
	}

	private void setOnClickListener() {
		ivPhoneNum.setOnClickListener(this);
		popupWindowLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the two views registered in setOnClickListener reach this switch, and any other id
		// does nothing.
		switch (v.getId()) {
		case R.id.ivPhoneNum:
			//打电话
			KLCZCommonUtils.jumpToCallActivity(mContext, mUser.mTel01);
			break;

		case R.id.popupWindowLayout:
			//跳到客户信息界面
			Intent intent = new Intent(mContext, KLCZCustomerInfoActivity.class);
			intent.putExtra("mGlobalYKId", mUser.mId);
			intent.putExtra("mGlobalTuanId", this.mGlobalTuanId);
			// EDITABLE is passed as an int extra, so the receiving activity must read it as an
			// int.
			intent.putExtra("EDITABLE", 1);
			mContext.startActivity(intent);
			break;
		}
	}

	public void setDistance(double distance) {
		// The resource tip23 supplies the format pattern, so its specifier decides the decimal
		// places and any unit shown. String.format uses the default locale here, which can change
		// the decimal separator.
		String strDistence = String.format(mContext.getString(R.string.tip23), distance);
		KLCZLog.trace("设置的距离是：", strDistence);
		this.distence.setText(strDistence);
	}

}
