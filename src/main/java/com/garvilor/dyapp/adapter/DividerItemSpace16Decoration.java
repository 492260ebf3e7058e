/*
 * Spacing is applied per item through getItemOffsets and depends only on the item's adapter
 * position and the orientation given at construction.
 */
package com.garvilor.dyapp.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项之间留出固定的空白：竖向列表（orientation 1）在每行下方，横向列表在每项右侧，最后一项不留。
 */
public class DividerItemSpace16Decoration extends RecyclerView.ItemDecoration {

    private int mOrientation;
    private int mSpace;

    public DividerItemSpace16Decoration(int orientation, int space) {
        mOrientation = orientation;
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Example with 5 items: positions 0 to 3 get mSpace and position 4 gets none; a view with
        // no adapter position, such as one being removed, also gets none.
        if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, mSpace);
        } else {
            outRect.set(0, 0, mSpace, 0);
        }
    }
}
