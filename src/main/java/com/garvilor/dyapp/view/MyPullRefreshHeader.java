/*
 * A centred TextView, as wide as its parent and one title bar high, used as a PullRefreshLayout
 * header. PullRefreshLayout calls onStateChanged, which picks one of three prompts.
 */
package com.garvilor.dyapp.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvilor.dyapp.KLCZColorRes;
import com.garvilor.dyapp.R;

/**
 * 下拉刷新头：显示"下拉刷新"、"松开刷新"、"正在加载"
 */
public class MyPullRefreshHeader extends TextView implements PullRefreshLayout.RefreshHeader {

    public MyPullRefreshHeader(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.titleBarHeight)));
        setGravity(Gravity.CENTER);
        setTextColor(KLCZColorRes.getColor2());
        // Sets the pull prompt right away, so the header has text before the layout reports any
        // state.
        onStateChanged(PullRefreshLayout.STATE_PULL);
    }

    @Override
    public void onStateChanged(int state) {
        if (state == PullRefreshLayout.STATE_REFRESHING) {
            setText(R.string.refreshing);
        } else if (state == PullRefreshLayout.STATE_RELEASE) {
            setText(R.string.releaseToRefresh);
        } else {
            setText(R.string.pullToRefresh);
        }
    }
}
