/*
 * Wraps a GestureDetector so that only a confirmed single tap, one not followed by a second tap,
 * reaches the supplied listener. The owner must pass every touch event to onTouchEvent, or no tap
 * is ever detected.
 */
package com.garvilor.dyapp.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class KLCZIMGSingleTapDetector extends GestureDetector.SimpleOnGestureListener {

    private OnSingleTapListener onSingleTapListener;
    private GestureDetector gestureDetector;

    public KLCZIMGSingleTapDetector(Context context, OnSingleTapListener onSingleTapListener) {
        this.onSingleTapListener = onSingleTapListener;
        this.gestureDetector = new GestureDetector(context, this);

    }

    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }


    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // Without a listener, the event falls back to the default handler, which reports it as not
        // handled.
        if (onSingleTapListener != null) {
            onSingleTapListener.onSingleTapUp(event);
            return true;
        }
        return super.onSingleTapConfirmed(event);
    }


    public interface OnSingleTapListener {
        boolean onSingleTapUp(MotionEvent event);
    }

}
