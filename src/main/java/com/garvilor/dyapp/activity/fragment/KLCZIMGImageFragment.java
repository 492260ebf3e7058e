/*
 * Shows a single image whose path or URL arrives in the arguments. KLCZIMGMyFragment's onCreate
 * copies that argument into uri before the view exists, so onViewCreated can hand it straight to
 * KLCZIMGMyImageView.
 */
package com.garvilor.dyapp.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZIMGMyImageView;

import me.xiaopan.androidinjector.InjectExtra;

/**
 * 图片浏览的一页：显示参数 PARAM_REQUIRED_IMAGE_URI 指定的本地路径或网络地址的图片
 */
public class KLCZIMGImageFragment extends KLCZIMGMyFragment {
    private static final String TAG = KLCZIMGImageFragment.class.getSimpleName();

    /**
     * Stays null when the arguments lack this key, because injection skips missing keys.
     */
    @InjectExtra("PARAM_REQUIRED_IMAGE_URI")
    private String uri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        KLCZLog.trace(TAG, "显示图片：" + uri);
        ((KLCZIMGMyImageView) view.findViewById(R.id.image_imageFragment)).displayImage(uri);
    }
}
