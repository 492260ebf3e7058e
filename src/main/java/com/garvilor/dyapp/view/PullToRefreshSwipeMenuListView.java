/*
 * Wraps the caller's adapter so each row becomes a SwipeRow. A SwipeRow holds the row view plus a
 * bar of menu buttons placed just past its right edge. dispatchTouchEvent slides a row by
 * scrolling it horizontally: a sideways drag on a row that may swipe cancels the list's own
 * handling and moves the row, and on release the row snaps fully open or shut at half the menu
 * width. mOpenRow tracks the one row left open. A new touch, a menu click or reuse of that row for
 * another position clears it. The gesture state fields are set on ACTION_DOWN and read until
 * ACTION_UP or ACTION_CANCEL.
 */
package com.garvilor.dyapp.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.garvilor.dyapp.adapter.BaseSwipListAdapter;

/**
 * An XListView whose rows slide left to show a menu built by the SwipeMenuCreator. A tap on a menu
 * button reports the row's adapter position (the refresh header not counted) and the button's
 * index. Rows for which a BaseSwipListAdapter answers getSwipEnableByPosition false don't slide.
 * A touch beside an open menu closes it.
 */
public class PullToRefreshSwipeMenuListView extends XListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * How far a finger must move sideways before a touch becomes a swipe.
     */
    private final int mSlop;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mMenuListener;
    private ListAdapter mAdapter;
    /**
     * Row under the current ACTION_DOWN; null when the touch is off every row, on the header or
     * footer, or on a row that may not swipe.
     */
    private SwipeRow mTouchRow;
    /**
     * Set only where a swipe ends open, and cleared by closeOpenRow or when its view is rebound.
     */
    private SwipeRow mOpenRow;
    private float mDownX;
    private float mDownY;
    /**
     * The row's scroll at ACTION_DOWN, so dragging an open row continues from where it is.
     */
    private int mDownScroll;
    /**
     * True once this gesture moves a row; from then on the list gets no more events until the
     * gesture ends.
     */
    private boolean mSwiping;
    /**
     * True for a gesture whose ACTION_DOWN only closed an open menu; its later events are all
     * swallowed.
     */
    private boolean mEating;

    public PullToRefreshSwipeMenuListView(Context context) {
        this(context, null);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mMenuListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        super.setAdapter(adapter == null ? null : new MenuAdapter());
    }

    /**
     * Rows of any adapter other than a BaseSwipListAdapter always swipe; position is the caller's
     * adapter position.
     */
    private boolean swipeEnabled(int position) {
        return !(mAdapter instanceof BaseSwipListAdapter)
                || ((BaseSwipListAdapter) mAdapter).getSwipEnableByPosition(position);
    }

    private void closeOpenRow() {
        if (mOpenRow != null) {
            // scrollTo hides the menu immediately, with no animation.
            mOpenRow.scrollTo(0, 0);
            mOpenRow = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mSwiping = false;
                // pointToPosition gives a list position, and subtracting the first visible one
                // gives the child index. A touch off every row gives -1, which getChildAt answers
                // with null here.
                View child = getChildAt(pointToPosition((int) x, (int) y) - getFirstVisiblePosition());
                mTouchRow = child instanceof SwipeRow && swipeEnabled(((SwipeRow) child).mPosition) ? (SwipeRow) child : null;
                // Only the open menu's own buttons take a touch; anywhere else the touch just closes it.
                mEating = mOpenRow != null && (mOpenRow != mTouchRow || x < mOpenRow.getWidth() - mOpenRow.getScrollX());
                if (mEating) {
                    closeOpenRow();
                    // Returning without calling super hides the down from the list, so no click,
                    // press or scroll starts.
                    return true;
                }
                mDownX = x;
                mDownY = y;
                mDownScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mEating) {
                    return true;
                }
                // A swipe needs more sideways movement than the slop and more sideways than
                // vertical. With slop 16, dx 20 and dy 10 start one, but dx 20 and dy 25 don't.
                if (!mSwiping && mTouchRow != null && Math.abs(x - mDownX) > mSlop
                        && Math.abs(x - mDownX) > Math.abs(y - mDownY)) {
                    mSwiping = true;
                    // A cancel ends the list's pressed state and any pending click or scroll for
                    // this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    // Dragging left raises the scroll. A down at x 400 on a shut row followed by a
                    // move to x 300 gives 100, clamped to the range 0 to the menu width.
                    int scroll = (int) (mDownScroll + mDownX - x);
                    mTouchRow.scrollTo(Math.max(0, Math.min(mTouchRow.mMenuView.getWidth(), scroll)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mEating) {
                    mEating = false;
                    return true;
                }
                if (mSwiping) {
                    mSwiping = false;
                    int menuWidth = mTouchRow.mMenuView.getWidth();
                    // With a 200 px menu, a scroll of 101 snaps open to 200 and a scroll of 100
                    // snaps shut to 0.
                    boolean open = mTouchRow.getScrollX() > menuWidth / 2;
                    mTouchRow.scrollTo(open ? menuWidth : 0, 0);
                    mOpenRow = open ? mTouchRow : null;
                    return true;
                }
                break;
        }
        // Events not swallowed above, including moves before a swipe starts, go to the list's
        // normal handling, so taps and vertical scrolling work as usual.
        return super.dispatchTouchEvent(ev);
    }

    /** The caller's adapter, each row wrapped in a SwipeRow with its menu. */
    private class MenuAdapter implements WrapperListAdapter {
        /**
         * A new row with a fresh menu from mMenuCreator is built only when there is no view to
         * reuse. A reused row keeps its old menu and passes its old content as convertView to the
         * caller's adapter. Because a reused row now shows another position, it is scrolled shut
         * and stops counting as the open row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row = (SwipeRow) convertView;
            if (row == null) {
                SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                row = new SwipeRow(mAdapter.getView(position, null, parent), menu);
            } else {
                View content = mAdapter.getView(position, row.getChildAt(0), parent);
                // If the caller's adapter returns a different view, it replaces child 0 so the
                // menu stays child 1.
                if (content != row.getChildAt(0)) {
                    row.removeViewAt(0);
                    row.addView(content, 0);
                }
                if (row == mOpenRow) {
                    mOpenRow = null;
                }
                row.scrollTo(0, 0);
            }
            // Reset on every bind, so menu clicks and swipeEnabled use the row's current position.
            row.mPosition = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }

    /** One row: the caller's view at full width, the menu laid out just right of it. */
    private class SwipeRow extends ViewGroup {
        /**
         * Caller's adapter position from the last bind, reported by menu clicks.
         */
        int mPosition;
        final SwipeMenu mMenu;
        final LinearLayout mMenuView;

        /**
         * Child 0 is the content and child 1 the menu bar. Buttons follow the menu's item order,
         * each as wide as its item's width and as tall as the row; the index captured for each is
         * its place in that order.
         */
        SwipeRow(View content, SwipeMenu menu) {
            super(PullToRefreshSwipeMenuListView.this.getContext());
            mMenu = menu;
            addView(content);
            mMenuView = new LinearLayout(getContext());
            for (int i = 0; i < menu.mItems.size(); i++) {
                SwipeMenuItem item = menu.mItems.get(i);
                ImageView button = new ImageView(getContext());
                button.setBackground(item.mBackground);
                button.setScaleType(ImageView.ScaleType.CENTER);
                if (item.mIcon != 0) {
                    button.setImageResource(item.mIcon);
                }
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu shuts before the listener runs, so a listener that changes the
                        // data finds no row open.
                        closeOpenRow();
                        if (mMenuListener != null) {
                            mMenuListener.onMenuItemClick(mPosition, mMenu, index);
                        }
                    }
                });
                mMenuView.addView(button, new LinearLayout.LayoutParams(item.mWidth, LayoutParams.MATCH_PARENT));
            }
            addView(mMenuView);
        }

        /**
         * The row is exactly as wide as the list gives it and as tall as its content. A positive
         * layout height is used exactly; otherwise the content measures unbounded. The menu is
         * measured at its natural width and that height.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            View content = getChildAt(0);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams lp = content.getLayoutParams();
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = content.getMeasuredHeight();
            mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            getChildAt(0).layout(0, 0, r - l, b - t);
            // The menu starts at the row's right edge, so it only shows as the row scrolls left. A
            // 480 px row with a 200 px menu places it at 480 to 680.
            mMenuView.layout(r - l, 0, r - l + mMenuView.getMeasuredWidth(), b - t);
        }
    }
}
