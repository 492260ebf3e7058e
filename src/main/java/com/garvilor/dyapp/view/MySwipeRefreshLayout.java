/*
 * A SwipeRefreshLayout that, once setViewGroup is given a view, asks that view instead of its own
 * child whether content can still scroll up. A nested list therefore scrolls toward its top before
 * a pull starts a refresh.
 */
package com.garvilor.dyapp.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 下拉刷新：内容不是直接子视图时，由 setViewGroup 指定的列表决定能否继续上滑（能上滑就不刷新）
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    private ViewGroup mViewGroup;

    public MySwipeRefreshLayout(Context context) {
        super(context);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewGroup(ViewGroup viewGroup) {
        mViewGroup = viewGroup;
    }

    @Override
    public boolean canChildScrollUp() {
        if (mViewGroup != null) {
            // -1 checks scrolling toward the top; true means the drag scrolls the list and no
            // refresh starts.
            return mViewGroup.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }
}
