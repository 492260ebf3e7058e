/*
 * Sets each ViewPager page's alpha, shift and scale from its position. Only a page strictly
 * between 0 and 1 is pinned in place, faded and shrunk; every other page is reset to full size.
 */
package com.garvilor.dyapp.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页效果：左滑出的页面照常移动，右边进入的页面从后方淡入并放大
 */
public class KLCZIMGDepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position <= 0 || position >= 1) {
            // 当前页、左边的页面和屏幕外的页面保持原样
            page.setAlpha(position < -1 || position >= 1 ? 0 : 1);
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);
        } else {
            // 抵消默认的滑动，让页面留在原处淡出并缩小
            page.setAlpha(1 - position);
            page.setTranslationX(page.getWidth() * -position);
            // At position 0.5 this gives alpha 0.5 and scale 0.75 + 0.25 × 0.5 = 0.875.
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
