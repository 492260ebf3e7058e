/*
 * Adds its own collapsible header panel as list position 0 and a "more" footer button as the last
 * row. At the top of the list, touch moves resize the panel by the raw drag divided by PULL_RATIO
 * while keeping the list at position 0. A release at or past mHeaderHeight sets mRefreshing and
 * calls onRefresh, and the panel stays open until stopRefresh. At the end of the list, upward
 * drags add to mPullUp, and a release past half of mHeaderHeight calls startLoadMore, as a footer
 * tap does. mRefreshing and mLoading each block a repeat call until cleared.
 */
package com.garvilor.dyapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-down refresh header and a load-more footer. The header is added in the
 * constructor, so it is list position 0 and the caller's own headers and rows follow it; the footer
 * is added with the adapter. Pulling the header past its height and letting go calls onRefresh
 * (until stopRefresh); once load-more is enabled, tapping the footer or pulling up at the end of
 * the list calls onLoadMore (until stopLoadMore).
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * A 90 px finger drag changes the header by 50 px.
     */
    private static final float PULL_RATIO = 1.8f;
    private final LinearLayout mHeaderContent;
    private final TextView mHeaderHint;
    private final TextView mHeaderTime;
    private final LinearLayout mFooter;
    private final TextView mFooterHint;
    /** The header height that starts a refresh and is kept while it runs. */
    private final int mHeaderHeight;
    private IXListViewListener mListener;
    private boolean mPullRefresh = true;
    private boolean mPullLoad;
    private boolean mRefreshing;
    private boolean mLoading;
    /**
     * True while the current touch is resizing the header; the rest of that gesture stays with the
     * header.
     */
    private boolean mPulling;
    private boolean mFooterAdded;
    /**
     * -1 means no touch is being tracked; the next event then becomes its own reference.
     */
    private float mLastY = -1;
    /**
     * Upward drag in pixels gathered while the last row is showing; cleared on each down and
     * release.
     */
    private float mPullUp;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60 dp in pixels, for example 180 at density 3; it also sets the footer button's height.
        mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setOrientation(LinearLayout.VERTICAL);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHeaderHint = new TextView(context);
        mHeaderTime = new TextView(context);
        mHeaderContent.addView(mHeaderHint);
        mHeaderContent.addView(mHeaderTime);
        LinearLayout header = new LinearLayout(context);
        // Height 0 hides the panel; setHeaderHeight changes this LayoutParams height.
        header.addView(mHeaderContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Not selectable, and added in the constructor so it comes before any header the caller
        // adds.
        addHeaderView(header, null, false);

        mFooterHint = new TextView(context);
        mFooterHint.setGravity(Gravity.CENTER);
        mFooterHint.setText("查看更多");
        // Stays hidden until setPullLoadEnable(true).
        mFooterHint.setVisibility(GONE);
        mFooterHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        mFooter = new LinearLayout(context);
        mFooter.addView(mFooterHint, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, before the first adapter, so it stays the last row.
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooter, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoad = enable;
        mFooterHint.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText("最后更新：" + time);
    }

    public void stopRefresh() {
        // Does nothing unless a refresh is running; otherwise the panel collapses at once.
        if (mRefreshing) {
            mRefreshing = false;
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        // Clears the flag with no check and restores the footer text, allowing the next load.
        mLoading = false;
        mFooterHint.setText("查看更多");
    }

    private void startLoadMore() {
        // Ignored when load-more is off or a load is running, so repeated taps or pulls give one
        // onLoadMore.
        if (mPullLoad && !mLoading) {
            mLoading = true;
            mFooterHint.setText("正在加载…");
            if (mListener != null) {
                mListener.onLoadMore();
            }
        }
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
        // A negative height from dragging back up is clamped to 0.
        lp.height = Math.max(0, height);
        mHeaderContent.setLayoutParams(lp);
        if (mRefreshing) {
            mHeaderHint.setText("正在刷新…");
        } else {
            // With mHeaderHeight at 180, a height of 180 or more shows the release prompt.
            mHeaderHint.setText(lp.height >= mHeaderHeight ? "松开刷新" : "下拉刷新");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The first event after a release has no earlier y, so it serves as its own reference and
        // gives dy 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive dy means the finger moved down since the last event.
                float dy = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int height = mHeaderContent.getLayoutParams().height;
                // The panel resizes at the top of the list when it is already open or the finger
                // moves down. An open panel therefore also shrinks as the finger moves back up.
                if (mPullRefresh && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
                    if (!mPulling) {
                        // The list stops treating this touch as a tap or a scroll.
                        mPulling = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    // From height 0, a dy of 90 gives 50 px.
                    setHeaderHeight((int) (height + dy / PULL_RATIO));
                    // Keeps the header row at the top while its height changes.
                    setSelection(0);
                    // Returning before super keeps the list from scrolling with the same drag.
                    return true;
                }
                // Counts only upward moves while the last item, the footer, is visible;
                // subtracting a negative dy adds the distance.
                if (getLastVisiblePosition() == getCount() - 1 && dy < 0) {
                    mPullUp -= dy;
                }
                break;
            // Up, cancel and any other action end the gesture.
            default:
                mLastY = -1;
                if (mPulling) {
                    mPulling = false;
                    if (!mRefreshing && mHeaderContent.getLayoutParams().height >= mHeaderHeight) {
                        mRefreshing = true;
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    }
                    // A running refresh holds the panel at full height; a short drag snaps it back
                    // to 0.
                    setHeaderHeight(mRefreshing ? mHeaderHeight : 0);
                    // After a header drag the list gets a cancel instead of the real up, so no row
                    // click fires.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                } else if (mPullUp > mHeaderHeight / 2) {
                    startLoadMore();
                }
                mPullUp = 0;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
