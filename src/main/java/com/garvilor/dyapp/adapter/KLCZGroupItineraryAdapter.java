/*
 * Shows a list of remote pictures, each in a square ImageView whose side is the screen width less
 * twice the space16 dimension. The constructor copies the given URLs into the adapter's own list,
 * so later changes to the caller's list are not seen. Each getView call tags the row's ImageView
 * with its URL and starts a download through MLProtoBase.GetRemoteBitmap, handing it a fresh
 * handler that holds that view and URL. The handler sets the bitmap only while the view's tag
 * still equals its URL.
 */
package com.garvilor.dyapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvilor.dyapp.KLCZApplication;
import com.garvilor.dyapp.R;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.util.KLCZLog;

import java.util.ArrayList;

/**
 * 行程单适配器
 */
public class KLCZGroupItineraryAdapter extends BaseAdapter {

    private static final String TAG = KLCZGroupItineraryAdapter.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> mUrls;
    private int mImgSize;

    public KLCZGroupItineraryAdapter(Context context, ArrayList<String> urls) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        mUrls = new ArrayList<>();
        mUrls.clear();
        mUrls.addAll(urls);
    }

    @Override
    public int getCount() {
        return mUrls.size();
    }

    @Override
    public String getItem(int position) {
        return mUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.item_itinerary, null);
            holder.itineraryItem = (ImageView) convertView.findViewById(R.id.itineraryItem);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Recomputed on every bind. For example, a 1080 px wide screen with space16 at 32 px gives
        // 1080 - 2 * 32 = 1016 px, and the cast drops any fraction.
        mImgSize = (int) (KLCZApplication.getScreenWidth() - context.getResources().getDimension(R.dimen.space16) * 2);
        KLCZLog.trace(TAG, "图片的高度是：" + mImgSize);
        // LinearLayout params with the same width and height keep every picture square.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(mImgSize, mImgSize);
        holder.itineraryItem.setLayoutParams(ll);
        // A row bound to another picture drops the old one. The ImageView is tagged with its URL,
        // so only the reply for the picture bound last is shown.
        if (!mUrls.get(position).equals(holder.itineraryItem.getTag())) {
            holder.itineraryItem.setImageDrawable(null);
            holder.itineraryItem.setTag(mUrls.get(position));
        }
        // A new handler is made and a download requested on every bind, even when the row already
        // shows this URL. A recycled row can therefore have several replies in flight, and the tag
        // check in the handler decides which one is shown.
        MLBitmapLoaderHandler mBitmapLoaderHandler = new MLBitmapLoaderHandler(holder.itineraryItem, mUrls.get(position));
        MLProtoBase.GetRemoteBitmap(mBitmapLoaderHandler, mUrls.get(position));
        return convertView;
    }

    class Holder {
        public ImageView itineraryItem;
    }

    private class MLBitmapLoaderHandler extends Handler {
        /**
         * The view this reply is meant for. It may have been rebound to another URL by the time
         * the reply arrives.
         */
        private ImageView mImageView = null;
        private String mUrl;
        private static final String TAG = "行程单图片下载";

        public MLBitmapLoaderHandler(ImageView mImageView, String url) {
            this.mImageView = mImageView;
            this.mUrl = url;
        }

        @Override
        public void handleMessage(Message msg) {
            // Code 1016 carries the Bitmap in obj and 1017 marks a failed download. Any other code is
            // looked up as a protocol error and only logged.
            switch (msg.what) {
                // 图片下载完成
                case ProtoConst.MSG_BITMAP_OK: {
                    // For this code the cast expects msg.obj to hold a Bitmap.
                    Bitmap bitmap = (Bitmap) msg.obj;
                    // Say a row is bound to URL A and then recycled for URL B. The late reply for
                    // A fails this test and is dropped, so B's picture is never overwritten.
                    if (mUrl.equals(mImageView.getTag())) {
                        mImageView.setImageBitmap(bitmap);
                    }
                }
                break;
                // 图片下载失败
                case ProtoConst.MSG_BITMAP_FAILED:
                    KLCZLog.trace(TAG, "error : bitmap download failed !");
                    break;
                default:
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    break;
            }
        }
    }
}
