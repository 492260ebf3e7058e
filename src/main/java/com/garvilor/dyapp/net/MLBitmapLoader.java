/*
 * Turns the result of a Volley image request into Handler messages. A loaded bitmap goes out as
 * MSG_BITMAP_OK with the Bitmap in obj, and any error goes out as an empty MSG_BITMAP_FAILED. When
 * the handler is null, both outcomes are dropped.
 */
package com.garvilor.dyapp.net;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class MLBitmapLoader implements ImageLoader.ImageListener {
	public Handler mBitmapHandler;
	
	public MLBitmapLoader(Handler bmpHandler) {
		this.mBitmapHandler = bmpHandler;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		if(mBitmapHandler != null) {
			mBitmapHandler.sendEmptyMessage(ProtoConst.MSG_BITMAP_FAILED);
		}
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		if(mBitmapHandler != null) {
			Bitmap mybmp = response.getBitmap();
			// Volley's ImageLoader can call onResponse with a null bitmap while the request is
			// still in flight (isImmediate true on a cache miss). Skipping that call means only
			// the later call, which carries the real image, is reported.
			if(mybmp != null) {
				Message msg = new Message();
				msg.what = ProtoConst.MSG_BITMAP_OK;
				msg.obj = mybmp;
				mBitmapHandler.sendMessage(msg);
			}
		}
	}
}
