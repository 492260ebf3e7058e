/*
 * Only Picasso requests tagged with this same Context object are paused. Every state other than
 * SETTLING calls resumeTag, even when nothing was paused.
 */
package com.garvilor.dyapp.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.squareup.picasso.Picasso;

/**
 * 列表惯性滑动时暂停本页面（以 Context 为 tag）的图片加载，停下或手指拖动时恢复
 */
public class ScrollingPauseLoadManager extends RecyclerView.OnScrollListener {
    private Context context;

    public ScrollingPauseLoadManager(Context context) {
        this.context = context;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            Picasso.with(context).pauseTag(context);
        } else {
            Picasso.with(context).resumeTag(context);
        }
    }
}
