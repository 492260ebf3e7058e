/*
 * Pages the home grid by handing out the fragments it is given, one per page.
 */
package com.garvilor.dyapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garvilor.dyapp.activity.fragment.KLCZHomeItemFragmen;

import java.util.ArrayList;

/**
 * 首页九宫格的分页适配器，每页一个 KLCZHomeItemFragmen
 */
public class KLCZHomeItemAdapter extends FragmentPagerAdapter {

    private ArrayList<KLCZHomeItemFragmen> mFragmentList = new ArrayList<>();

    public KLCZHomeItemAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Keeps the caller's list rather than a copy; getItem is consulted only for pages the
     * FragmentManager does not already hold.
     */
    public void setFragmentList(ArrayList<KLCZHomeItemFragmen> fragmentList) {
        mFragmentList = fragmentList;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
