/*
 * Lays out two children for pull-to-refresh: the one implementing RefreshHeader sits just above
 * the other, and both shift down by offset while dragging or by the header's full height while
 * refreshing. onInterceptTouchEvent takes over a downward drag once the content is at its top, and
 * onTouchEvent turns the drag into offset and header states. On release it either calls
 * startRefresh or snaps back through stopRefresh. The refreshing flag blocks new drags until
 * stopRefresh clears it and resets offset to 0.
 */
package com.garvilor.dyapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 下拉刷新布局：内容控件滚到顶部后继续下拉，超过刷新头的高度松手即刷新。
 * 实现了 RefreshHeader 的子控件作为刷新头显示在内容上方，另一个子控件为内容。
 */
public class PullRefreshLayout extends ViewGroup {
    public static final int STATE_PULL = 0;
    public static final int STATE_RELEASE = 1;
    public static final int STATE_REFRESHING = 2;

    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    /**
     * Pixels the children are pushed down during a drag, never below 0; onLayout ignores it while
     * refreshing.
     */
    private int offset;
    /**
     * Y of the last handled event, shared by interception and onTouchEvent so the drag continues
     * from the takeover point.
     */
    private float lastY;
    private int touchSlop;

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** 刷新头，随状态改变显示 */
    public interface RefreshHeader {
        void onStateChanged(int state);
    }

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /** 显示刷新头并回调 onRefresh */
    public void startRefresh() {
        refreshing = true;
        setState(STATE_REFRESHING);
        // requestLayout makes onLayout move the content down by the full header height.
        requestLayout();
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    public void stopRefresh() {
        refreshing = false;
        offset = 0;
        setState(STATE_PULL);
        requestLayout();
    }

    /**
     * Returns the first child implementing RefreshHeader, or null. With no header, the height
     * counts as 0 and states go nowhere.
     */
    private View getHeader() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RefreshHeader) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Only the first child that isn't a RefreshHeader is positioned as content.
     */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            if (!(getChildAt(i) instanceof RefreshHeader)) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private int getHeaderHeight() {
        View header = getHeader();
        return header == null ? 0 : header.getMeasuredHeight();
    }

    private void setState(int state) {
        View header = getHeader();
        if (header != null) {
            ((RefreshHeader) header).onStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The header keeps its own layout height resolved against the parent's spec, while the
            // content is forced to this layout's full height.
            child.measure(width, child instanceof RefreshHeader ? getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height)
                    : MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 刷新时整个刷新头露出，下拉时按拉动的距离露出
        int top = refreshing ? getHeaderHeight() : offset;
        View header = getHeader();
        View content = getContent();
        if (header != null) {
            // The header's bottom meets the content's top, so at top 0 it sits fully above the
            // visible area. With a 120 px header and offset 60, the header spans -60 to 60 and the
            // content starts at 60.
            header.layout(0, top - header.getMeasuredHeight(), r - l, top);
        }
        if (content != null) {
            content.layout(0, top, r - l, top + b - t);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getContent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 内容已在顶部且向下拉时接管触摸
                if (!refreshing && ev.getY() - lastY > touchSlop && content != null && !content.canScrollVertically(-1)) {
                    // Moving lastY to the takeover point keeps the slop distance out of offset.
                    lastY = ev.getY();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing, touches aren't consumed, so offset can't change until stopRefresh.
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                // Consuming the down keeps the following moves coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // 阻尼：拉动距离的一半
                offset = Math.max(0, offset + (int) ((ev.getY() - lastY) / 2));
                lastY = ev.getY();
                // With a 120 px header, an offset of 120 or more shows the release prompt.
                setState(offset >= getHeaderHeight() ? STATE_RELEASE : STATE_PULL);
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // offset > 0 stops a layout with no header (height 0) from refreshing on a plain
                // tap.
                if (offset > 0 && offset >= getHeaderHeight()) {
                    startRefresh();
                } else {
                    stopRefresh();
                }
                return true;
        }
        return false;
    }
}
