/*
 * Maps the drawable into the view as viewX = mTransX + mScale * drawableX, and likewise for y.
 * initPosition sets the starting zoom and position, and runs only once both a drawable and a view
 * size exist, whichever comes last. Drags and pinches change the translation and scale, and
 * keepCropCovered then clamps them so the image always covers the crop frame. getCropImage draws
 * through the same mapping, shifted so the crop frame's corner lands at the bitmap origin.
 */
package com.garvilor.dyapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * 图片裁剪控件：控件中央是固定大小的裁剪框，图片可拖动、双指缩放，但始终盖满裁剪框；
 * getCropImage 返回裁剪框内的图片，大小与裁剪框相同（像素）。
 */
public class KLCZCropImageView extends View {
    /**
     * Upper zoom limit relative to mMinScale: with a minimum of 0.5, pinching stops at 2.0.
     */
    private static final float MAX_ZOOM = 4f;
    private Drawable mDrawable;
    private int mCropWidth;
    private int mCropHeight;
    private Rect mCropRect = new Rect();
    /**
     * Screen pixels per drawable pixel.
     */
    private float mScale;
    private float mMinScale;
    /**
     * View position of the drawable's top-left corner.
     */
    private float mTransX;
    private float mTransY;
    /**
     * Pointer position from the previous event, used to compute drag deltas.
     */
    private float mLastX;
    private float mLastY;
    private Paint mMaskPaint = new Paint();
    private Paint mBorderPaint = new Paint();
    private ScaleGestureDetector mScaleDetector;

    public KLCZCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskPaint.setColor(0x99000000);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped between mMinScale and four times it, so no pinch can shrink the image
                // below covering the frame.
                float scale = Math.max(mMinScale, Math.min(mMinScale * MAX_ZOOM, mScale * detector.getScaleFactor()));
                // 以双指中点为中心缩放
                mTransX = detector.getFocusX() - (detector.getFocusX() - mTransX) * scale / mScale;
                mTransY = detector.getFocusY() - (detector.getFocusY() - mTransY) * scale / mScale;
                // mScale changes only after both offsets used the old value in scale / mScale.
                // Tracing focus x 100, mTransX 0 and a zoom from 1 to 2: mTransX becomes -100, and
                // drawable x 100 stays under the fingers at -100 + 2·100 = 100.
                mScale = scale;
                // Clamped after zooming so that zooming out near an edge cannot open a gap inside
                // the frame.
                keepCropCovered();
                return true;
            }
        });
    }

    /**
     * @param cropWidth  裁剪框宽（像素）
     * @param cropHeight 裁剪框高（像素）
     */
    public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
        mDrawable = drawable;
        mCropWidth = cropWidth;
        mCropHeight = cropHeight;
        // Bounds are set to the intrinsic size so that canvas scaling alone decides the drawn
        // size. The drawable must not be null.
        mDrawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        initPosition();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change recentres the image and resets the zoom and pan.
        initPosition();
    }

    /** 裁剪框居中，图片以刚好盖满裁剪框的比例居中显示 */
    private void initPosition() {
        // Returns until both the drawable and a laid-out size exist; whichever call comes second
        // does the setup.
        if (mDrawable == null || getWidth() == 0) {
            return;
        }
        // Centres the crop frame; a frame wider than the view gets a negative left.
        int left = (getWidth() - mCropWidth) / 2;
        int top = (getHeight() - mCropHeight) / 2;
        mCropRect.set(left, top, left + mCropWidth, top + mCropHeight);
        int w = mDrawable.getIntrinsicWidth();
        int h = mDrawable.getIntrinsicHeight();
        // The larger ratio makes both sides cover the frame: an 800×600 image with a 300×300 frame
        // gives max(0.375, 0.5) = 0.5, a 400×300 image.
        mMinScale = Math.max((float) mCropWidth / w, (float) mCropHeight / h);
        mScale = mMinScale;
        // Centres the scaled image on the frame; in the example above, 50 px hang past each side
        // horizontally.
        mTransX = mCropRect.centerX() - w * mScale / 2;
        mTransY = mCropRect.centerY() - h * mScale / 2;
        invalidate();
    }

    private void keepCropCovered() {
        // Keeps the image's left edge at or before the frame's left and its right edge at or past
        // the frame's right. With a frame from 100 to 400 and a scaled width of 400, mTransX stays
        // within [0, 100].
        mTransX = Math.min(mCropRect.left, Math.max(mCropRect.right - mDrawable.getIntrinsicWidth() * mScale, mTransX));
        mTransY = Math.min(mCropRect.top, Math.max(mCropRect.bottom - mDrawable.getIntrinsicHeight() * mScale, mTransY));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDrawable == null) {
            // Returning false lets touches pass to the parent until an image is set.
            return false;
        }
        // The detector sees every event first, so isInProgress reflects the current gesture before
        // any panning.
        mScaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Only a single finger with no pinch in progress pans; otherwise the pinch and the drag
        // would both move the image.
        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
            mTransX += event.getX() - mLastX;
            mTransY += event.getY() - mLastY;
            keepCropCovered();
        }
        // 抬起一根手指后从剩下的手指处继续拖动
        int index = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        // Updated on every event, including DOWN, so the first MOVE measures from the touch-down
        // point.
        mLastX = event.getX(index);
        mLastY = event.getY(index);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawable == null) {
            return;
        }
        // The image transform is undone by restore, so the mask and border below are drawn in
        // plain view coordinates.
        canvas.save();
        canvas.translate(mTransX, mTransY);
        canvas.scale(mScale, mScale);
        mDrawable.draw(canvas);
        canvas.restore();
        // 裁剪框外加半透明遮罩
        canvas.drawRect(0, 0, getWidth(), mCropRect.top, mMaskPaint);
        // The four rectangles tile everything outside the frame without overlapping, so the mask
        // has an even shade.
        canvas.drawRect(0, mCropRect.bottom, getWidth(), getHeight(), mMaskPaint);
        canvas.drawRect(0, mCropRect.top, mCropRect.left, mCropRect.bottom, mMaskPaint);
        canvas.drawRect(mCropRect.right, mCropRect.top, getWidth(), mCropRect.bottom, mMaskPaint);
        // Drawn last so the white border sits over both the image and the mask.
        canvas.drawRect(mCropRect, mBorderPaint);
    }

    /** 裁剪框内的图片；未设置图片时为 null */
    public Bitmap getCropImage() {
        if (mDrawable == null) {
            return null;
        }
        // The output is always exactly the frame size in pixels; zoom changes which region is
        // captured, not the size of the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(mCropWidth, mCropHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting by the frame's top-left turns view coordinates into bitmap coordinates, so the
        // pixel at the frame's corner becomes (0, 0).
        canvas.translate(mTransX - mCropRect.left, mTransY - mCropRect.top);
        canvas.scale(mScale, mScale);
        mDrawable.draw(canvas);
        return bitmap;
    }
}
