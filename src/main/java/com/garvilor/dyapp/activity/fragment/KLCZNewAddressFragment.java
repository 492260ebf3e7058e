/*
 * Shows a pull-to-refresh list whose rows swipe open one icon button, and prepares address add and
 * edit requests that carry the stored access token. onCreateView finds the list. onActivityCreated
 * has to run after it, because it attaches the swipe menu creator to that list and registers this
 * fragment as its refresh and load-more listener. Each refresh saves the current time as the last
 * refresh time, shows it, and then ends at once; load-more also ends at once. The two inner
 * handlers only log the return code and message of their request when an OK response arrives.
 */
package com.garvilor.dyapp.activity.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvilor.dyapp.KLCZApplication;
import com.garvilor.dyapp.KLCZColorRes;
import com.garvilor.dyapp.R;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLAddAddr;
import com.garvilor.dyapp.net.protos.MLAddrList;
import com.garvilor.dyapp.net.protos.MLDeleteAddr;
import com.garvilor.dyapp.net.protos.MLEditAddr;
import com.garvilor.dyapp.net.protos.MLSearchHotel;
import com.garvilor.dyapp.net.protos.MLSetDefaultAddr;
import com.garvilor.dyapp.util.KLCZDensityUtil;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.PullToRefreshSwipeMenuListView;
import com.garvilor.dyapp.view.RefreshTime;
import com.garvilor.dyapp.view.SwipeMenu;
import com.garvilor.dyapp.view.SwipeMenuCreator;
import com.garvilor.dyapp.view.SwipeMenuItem;
import com.garvilor.dyapp.view.XListView.IXListViewListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @Description: 收货地址添加
 */

public class KLCZNewAddressFragment extends KLCZBaseFragment implements View.OnClickListener,IXListViewListener {
    private  static final String TAG= KLCZNewAddressFragment.class.getSimpleName();
    /**
     * The single shared instance that newInstance hands out; once created it is kept in this
     * static field, so every later call returns the same fragment object.
     */
    private static KLCZNewAddressFragment fragment = null;
    private PullToRefreshSwipeMenuListView mList;
    private TextView mAddNewAddress;
    private View mNoConnView;
    // 搜索酒店列表接口
    private MLSearchHotel mlSearchHotel;
    // 得到地址列表接口
    private MLAddrList mlAddrList;
    // 添加收货地址接口
    private MLAddAddr mlAddAddr;
    // 编辑收货地址接口
    private MLEditAddr mlEditAddr;
    // 删除收货地址接口
    private MLDeleteAddr mlDeleteAddr;
    // 设置默认收货地址接口
    private MLSetDefaultAddr mlSetDefaultAddr;

    public KLCZNewAddressFragment(){}
    /**
     * Creates the fragment on the first call only and returns that stored object from then on.
     */
    public static KLCZNewAddressFragment newInstance(){
        if(fragment == null){
            fragment = new KLCZNewAddressFragment();
        }
        return  fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_addr_manager_list, container, false);
        // mList is set only here and is used later by onActivityCreated, onRefresh and onLoadMore,
        // so those depend on this view having been created first.
        mList = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.xList);
        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list calls this to build each row's swipe menu; every row gets the same single item.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(KLCZColorRes.getColor9()));
                // set item width
                int width = KLCZDensityUtil.dip2px(getActivity(), 90);
                deleteItem.setWidth(width);
                // set a icon
                deleteItem.setIcon(R.mipmap.tgl1_d_8);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        mList.setMenuCreator(creator);
        // Registering this fragment sends the list's pull-down and bottom events to onRefresh and
        // onLoadMore below.
        mList.setXListViewListener(this);

        // 测试抽取的接口: the requests are only made ready. Opening the screen adds or edits no
        // address; that takes the user's input.
        // 添加收货地址
        mlAddAddr = new MLAddAddr();
        // The token is read from KLCZConfig once, at this point; a token stored later does not
        // reach this request object.
        mlAddAddr.setAccessToken(KLCZConfig.getAccessToken());
        KLCZLog.trace("添加地址接口","mlAddAddr");
        MLAddAddrHandler mlAddAddrHandler = new MLAddAddrHandler();

        // 编辑收货地址
        mlEditAddr = new MLEditAddr();
        mlEditAddr.setAccessToken(KLCZConfig.getAccessToken());
        KLCZLog.trace("修改地址接口","mlEditAddr");
        MLEditAddrHandler mlEditAddrHandler = new MLEditAddrHandler();
    }
    @Override
    public void onClick(View v) {

    }
    /**
     * Built with no looper argument, so it runs on the thread that created it, which is the thread
     * running onActivityCreated. It reads mRet and mMsg from the shared mlAddAddr field, and it
     * ignores any msg.what other than MSG_RESP_OK.
     */
    private class MLAddAddrHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ProtoConst.MSG_RESP_OK:
                    KLCZLog.trace(TAG, "地址添加成功：mRet = " + Integer.toString(mlAddAddr.mRet) + "\nmMsg = " + mlAddAddr.mMsg);

                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Works the same way as the add handler, but it reports from the shared mlEditAddr field.
     */
    private class MLEditAddrHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ProtoConst.MSG_RESP_OK:
                    KLCZLog.trace(TAG, "地址修改成功：mRet = " + Integer.toString(mlEditAddr.mRet) + "\nmMsg = " + mlEditAddr.mMsg);
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    public void onRefresh() {
        // The pattern gives month-day and 24-hour time, two digits each, with no year, formatted
        // in the device's default locale.
        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm",
                Locale.getDefault());
        // The time is first saved through the application context and then read back, so the list
        // shows the stored value.
        RefreshTime.setRefreshTime(KLCZApplication.getAppContext(), df.format(new Date()));
        mList.setRefreshTime(RefreshTime.getRefreshTime(KLCZApplication.getAppContext()));
        // There is no list to load here, so the refresh ends immediately, as loading more does.
        mList.stopRefresh();
    }
    @Override
    public void onLoadMore() {
        // As with refresh, there is nothing to load, so the footer is released straight away.
        mList.stopLoadMore();
    }
}
