package com.garvilor.dyapp.view;

/**
 * Fills the swipe menu of each row of a PullToRefreshSwipeMenuListView.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
