/*
 * Draws an ImageView with rounded corners by clipping the canvas to a rounded rectangle the size
 * of the view before the normal drawing. The radius starts at 0, so corners stay square until
 * setRectRadius is called.
 */
package com.garvilor.dyapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：按 setRectRadius 设置的半径（像素）裁出圆角
 */
public class KLCZRoundImageView extends ImageView {
    private float mRadius;
    private Path mClipPath = new Path();
    private RectF mRect = new RectF();

    public KLCZRoundImageView(Context context) {
        super(context);
    }

    public KLCZRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRectRadius(float radius) {
        mRadius = radius;
        // invalidate makes onDraw run again with the new radius.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw, so a change of size is picked up with no extra hook.
        mRect.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        // save and restore keep the clip from affecting whatever draws on this canvas afterwards.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
