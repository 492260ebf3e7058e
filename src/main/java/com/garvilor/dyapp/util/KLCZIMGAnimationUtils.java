/*
 * Shows or hides a view with a 300 ms alpha fade. The visibility is changed before the fade
 * starts, so a gone view leaves the layout at once while its fade still runs.
 */
package com.garvilor.dyapp.util;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * 通过透明度动画显示或隐藏控件
 */
public class KLCZIMGAnimationUtils {
    private static final int DURATION = 300;

    public static void visibleViewByAlpha(View view) {
        view.setVisibility(View.VISIBLE);
        startAlpha(view, 0f, 1f);
    }

    public static void goneViewByAlpha(View view) {
        // 设为 GONE 后，动画结束前控件仍会被绘制
        view.setVisibility(View.GONE);
        startAlpha(view, 1f, 0f);
    }

    private static void startAlpha(View view, float from, float to) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }
}
