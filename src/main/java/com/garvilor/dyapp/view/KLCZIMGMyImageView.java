/*
 * Loads a picture into the view with Picasso. It reads from the network when the string starts
 * with "http" and from a file otherwise, decodes at the view's own size, and tags the request with
 * the view's Context so it can be paused or cancelled together with its screen's other requests.
 */
package com.garvilor.dyapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garvilor.dyapp.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * 用 Picasso 显示网络地址或本地路径的图片；请求以 Context 为 tag，滑动时可由 ScrollingPauseLoadManager 暂停
 */
public class KLCZIMGMyImageView extends ImageView {

    public KLCZIMGMyImageView(Context context) {
        super(context);
    }

    public KLCZIMGMyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * uri must not be null. A string starting with "https" also passes the "http" test; any other
     * string is read as a file path.
     */
    public void displayImage(String uri) {
        Picasso picasso = Picasso.with(getContext());
        RequestCreator request = uri.startsWith("http") ? picasso.load(uri) : picasso.load(new File(uri));
        // 按控件大小解码，缩略图裁剪铺满，大图完整显示
        if (getScaleType() == ScaleType.CENTER_CROP) {
            request.fit().centerCrop();
        } else {
            request.fit().centerInside();
        }
        // fit() waits until the view has a size, so this can be called before layout.
        request.placeholder(R.mipmap.img_loading).error(R.mipmap.img_failed).tag(getContext()).into(this);
    }
}
