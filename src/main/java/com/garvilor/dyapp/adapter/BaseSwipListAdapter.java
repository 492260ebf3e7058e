/*
 * Gives list adapters a per-row switch for sideways swiping, which is on for every row unless a
 * subclass overrides it.
 */
package com.garvilor.dyapp.adapter;

import android.widget.BaseAdapter;

/**
 * 这个类是列表item侧滑的适配器
 * */
public abstract class BaseSwipListAdapter extends BaseAdapter {
	/** 获取滑动状态：是否可以滑动（默认可以） */
	public boolean getSwipEnableByPosition(int position) {
		return true;
	}
}
