package com.garvilor.dyapp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: its background, icon and width in pixels.
 */
public class SwipeMenuItem {
    Drawable mBackground;
    int mIcon;
    int mWidth;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public void setIcon(int resId) {
        mIcon = resId;
    }

    public void setWidth(int width) {
        mWidth = width;
    }
}
