/*
 * A small red badge with white text built on TextView, so callers set its content with setText.
 * The (Context, View) constructor changes the view tree: it removes the target from its parent and
 * puts a FrameLayout in its place. The target fills that layout and the badge sits at its top-end
 * corner. Both constructors apply the same styling in init. setBadgeMargin only works inside that
 * FrameLayout.
 */
package com.garvilor.dyapp.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.util.KLCZDensityUtil;

/**
 * 角标：红底白字的小圆角标签。
 * 用 (Context, View target) 创建时，把 target 换进一个 FrameLayout，角标压在它的右上角，初始隐藏；
 * 在布局中直接使用时就是一个普通的红点/数字标签。
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BadgeView(Context context, View target) {
        super(context);
        init();
        // Starts hidden until show() is called.
        setVisibility(View.GONE);
        // With a null target or one not yet attached to a parent, nothing is wrapped and the badge
        // stays detached.
        ViewGroup parent = target == null ? null : (ViewGroup) target.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout container = new FrameLayout(context);
            // The container takes the target's old index and layout params, so the sibling order
            // and the target's size and position stay the same.
            parent.addView(container, index, lp);
            container.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Added after the target so it is drawn on top of it.
            container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
    }

    private void init() {
        int pad = KLCZDensityUtil.dip2px(getContext(), 4);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(getResources().getColor(R.color.color_9));
        // The 10dp corner radius is more than half of the 16dp minimum height, so a short badge is
        // drawn as a circle or pill.
        bg.setCornerRadius(KLCZDensityUtil.dip2px(getContext(), 10));
        setBackgroundDrawable(bg);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setMinWidth(KLCZDensityUtil.dip2px(getContext(), 16));
        setMinHeight(KLCZDensityUtil.dip2px(getContext(), 16));
        // Horizontal padding only, so longer numbers widen the pill while its height stays at the
        // 16dp minimum.
        setPadding(pad, 0, pad, 0);
    }

    /** 角标离目标右边和上边的距离（像素）。 */
    public void setBadgeMargin(int horizontal, int vertical) {
        // The margins apply only when the badge sits in a FrameLayout, as the target constructor
        // arranges; otherwise the call does nothing.
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            lp.setMargins(0, vertical, horizontal, 0);
            setLayoutParams(lp);
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
