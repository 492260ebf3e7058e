package com.garvilor.dyapp.view;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons behind one row of a PullToRefreshSwipeMenuListView, in the order they were added;
 * a button's place in this list is the index reported to OnMenuItemClickListener.
 */
public class SwipeMenu {
    final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }
}
