/*
 * One page of the home grid: it shows its icons and titles in a GridView and opens a screen for
 * the tapped cell. The creator fills the page through the setters before adding it, and the
 * setters store everything in the fragment arguments. onCreateView reads the lists back from
 * there, so a page restored by the FragmentManager is rebuilt the same way. A tap is routed by
 * comparing the cell's title with the item string resources. Web destinations open in
 * WXPayEntryActivity, with the URL passed as an extra.
 */
package com.garvilor.dyapp.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.activity.KLCZCarSaleActivity;
import com.garvilor.dyapp.activity.KLCZMineActivity;
import com.garvilor.dyapp.activity.KLCZMsgSendActivity;
import com.garvilor.dyapp.activity.KLCZNewsActivity;
import com.garvilor.dyapp.activity.KLCZNotifitionActivity;
import com.garvilor.dyapp.activity.KLCZServiceAndFeedbackActivity;
import com.garvilor.dyapp.adapter.KLCZNewHomeAdapter;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.config.KLCZConsts;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页九宫格的一页：显示本页的图标和标题，点击打开对应的页面
 */
public class KLCZHomeItemFragmen extends Fragment implements AdapterView.OnItemClickListener {

    private static final String TAG = KLCZHomeItemFragmen.class.getSimpleName();

    private static final String ARG_DRAWABLES = "drawables";
    private static final String ARG_TITLES = "titles";
    private static final String ARG_PAGE_INDEX = "pageIndex";

    /**
     * Filled from the arguments in onCreateView; mTitleList also decides where a tap goes.
     */
    private ArrayList<Integer> mDrawableList;
    private ArrayList<String> mTitleList;
    private int mPageIndex;
    private KLCZNewHomeAdapter mAdapter;

    // 页面内容存于 arguments，Activity 重建时 FragmentManager 恢复的页面仍有图标和标题
    private Bundle arguments() {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        return getArguments();
    }

    public void setDrawableList(List<Integer> drawableList) {
        // Copied into an ArrayList because a Bundle stores only ArrayList<Integer>.
        arguments().putIntegerArrayList(ARG_DRAWABLES, new ArrayList<>(drawableList));
    }

    public void setTitleList(ArrayList<String> titleList) {
        arguments().putStringArrayList(ARG_TITLES, titleList);
    }

    public void setPageIndex(int pageIndex) {
        arguments().putInt(ARG_PAGE_INDEX, pageIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The arguments must already hold the lists here; the setters create the Bundle, so they
        // have to run before the view is built.
        mDrawableList = args.getIntegerArrayList(ARG_DRAWABLES);
        mTitleList = args.getStringArrayList(ARG_TITLES);
        mPageIndex = args.getInt(ARG_PAGE_INDEX);
        GridView grid = (GridView) inflater.inflate(R.layout.fragment_home_item, container, false);
        mAdapter = new KLCZNewHomeAdapter(mTitleList, mDrawableList);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(this);
        return grid;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 角标（购物车数量、未读通知）在其他页面改变后回到首页时刷新
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Routing depends on the displayed title, so the order of cells on a page does not matter,
        // only that each title equals one of item1 to item9.
        String title = mTitleList.get(position);
        KLCZLog.trace(TAG, "第" + mPageIndex + "页，点击了" + title);
        Intent intent;
        if (title.equals(getString(R.string.item1))) {
            intent = webIntent(KLCZConsts.ONLINE_STORE_URL);
        } else if (title.equals(getString(R.string.item2))) {
            intent = new Intent(getActivity(), KLCZCarSaleActivity.class);
        } else if (title.equals(getString(R.string.item3))) {
            intent = webIntent(KLCZConsts.SELF_ORDER_URL);
        } else if (title.equals(getString(R.string.item4))) {
            intent = webIntent(KLCZConsts.WALLET_URL);
        } else if (title.equals(getString(R.string.item5))) {
            // The school URL is read from KLCZConfig at tap time, unlike the fixed KLCZConsts
            // addresses.
            intent = webIntent(KLCZConfig.getSchoolUrl());
        } else if (title.equals(getString(R.string.item6))) {
            intent = new Intent(getActivity(), KLCZNotifitionActivity.class);
        } else if (title.equals(getString(R.string.item7))) {
            intent = new Intent(getActivity(), KLCZMineActivity.class);
        } else if (title.equals(getString(R.string.item8))) {
            intent = new Intent(getActivity(), KLCZServiceAndFeedbackActivity.class);
        } else if (title.equals(getString(R.string.item9))) {
            intent = new Intent(getActivity(), KLCZMsgSendActivity.class);
        } else {
            // Any title that matches none of the above opens the news screen.
            intent = new Intent(getActivity(), KLCZNewsActivity.class);
        }
        startActivity(intent);
    }

    /**
     * All web destinations share one activity, and WEBURL carries the address.
     */
    private Intent webIntent(String url) {
        Intent intent = new Intent(getActivity(), WXPayEntryActivity.class);
        intent.putExtra(WXPayEntryActivity.WEBURL, url);
        return intent;
    }
}
