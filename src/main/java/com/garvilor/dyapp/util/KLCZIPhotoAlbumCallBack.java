package com.garvilor.dyapp.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Hands back an image together with its target view and its storage path.
 */
public interface KLCZIPhotoAlbumCallBack {

    /**
     *
     * @param resultImg 显示结果图的控件
     * @param thumb     图片
     * @param filePath  当前图片的存储路径
     */
    void resultImgCall(ImageView resultImg, Bitmap thumb, String filePath);
}
