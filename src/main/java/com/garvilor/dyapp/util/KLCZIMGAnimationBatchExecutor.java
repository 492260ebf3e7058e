/*
 * Plays one animation resource on each view in turn, starting each one index times delay later:
 * with delay 100, three views start at 0, 100 and 200 ms. Visibility is switched when start runs,
 * not when each animation ends.
 */
package com.garvilor.dyapp.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * 依次对一组控件播放显示或隐藏的动画，每个控件比前一个晚 delay 毫秒
 */
public class KLCZIMGAnimationBatchExecutor {
    private Context context;
    private int showAnimId;
    private int hiddenAnimId;
    private int delay;
    private View[] views;

    public KLCZIMGAnimationBatchExecutor(Context context, int showAnimId, int hiddenAnimId, int delay, View... views) {
        this.context = context;
        this.showAnimId = showAnimId;
        this.hiddenAnimId = hiddenAnimId;
        this.delay = delay;
        this.views = views;
    }

    public void start(boolean show) {
        for (int i = 0; i < views.length; i++) {
            // A new Animation is loaded per view because each needs its own start offset; a shared
            // instance would hold only the last one.
            Animation animation = AnimationUtils.loadAnimation(context, show ? showAnimId : hiddenAnimId);
            animation.setStartOffset(i * delay);
            // 隐藏的控件在动画结束前仍会被绘制
            views[i].setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            views[i].startAnimation(animation);
        }
    }
}
