/*
 * Sets up process-wide services at startup and hands them out through static and instance
 * accessors. onCreate stores the instance, opens preferences and logging, then starts the push and
 * map SDKs. Every static helper reads through that stored instance, so the helpers work only after
 * onCreate has run. Network calls go through one lazily built Volley queue, which the image loader
 * also uses, so both share one queue and its disk cache.
 */
package com.garvilor.dyapp;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.util.KLCZPreferences;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口：打开本地配置和日志，初始化推送和地图，持有全局的 Volley 请求队列和图片加载器
 */
public class KLCZApplication extends Application {

    /**
     * Set once in onCreate; every static helper below dereferences it.
     */
    private static KLCZApplication mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        KLCZPreferences.initPreferences(this);
        KLCZLog.init();
        JPushInterface.init(this);
        SDKInitializer.initialize(this);
    }

    public static KLCZApplication getInstance() {
        return mInstance;
    }

    public static Context getAppContext() {
        return mInstance.getApplicationContext();
    }

    public static Resources getMLResources() {
        return mInstance.getResources();
    }

    public static int getScreenWidth() {
        return getMLResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getMLResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Built on first use and reused afterwards, so every request and image load shares this one
     * queue.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * The tag lets callers cancel a group of requests together through Volley's cancelAll(tag).
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // LruCache counts entries here, not bytes, so at most 20 decoded bitmaps stay in
            // memory and the least recently used one is evicted first.
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    /**
     * Empties Volley's response cache on the shared queue, creating the queue first if needed; the
     * result is always true.
     */
    public boolean clearRequestCache() {
        getRequestQueue().getCache().clear();
        return true;
    }
}
