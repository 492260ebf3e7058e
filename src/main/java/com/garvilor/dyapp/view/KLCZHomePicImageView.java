/*
 * Receives Picasso load results and shows a loaded image as this layout's background. It also
 * writes the same bitmap to the path from KLCZCommonUtils.getHomeTopImgPath and logs whether the
 * save succeeded. Failures and the placeholder phase are ignored, so the background keeps whatever
 * it had before.
 */
package com.garvilor.dyapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class KLCZHomePicImageView extends LinearLayout implements Target {
    private static final String TAG = KLCZHomePicImageView.class.getSimpleName();

    public KLCZHomePicImageView(Context context) {
        super(context);
    }

    public KLCZHomePicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KLCZHomePicImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // As a background drawable the bitmap is stretched to fill the layout's bounds. Picasso
        // holds a Target only weakly, so this view must stay referenced until loading finishes.
        setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
        boolean isSaveSuccess = KLCZCommonUtils.saveBitmap2file(bitmap, KLCZCommonUtils.getHomeTopImgPath());
        if (!isSaveSuccess) {
            KLCZLog.trace(TAG, "头图保存本地失败");
        } else {
            KLCZLog.trace(TAG, "头图保存本地成功");
        }
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {

    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }
}
