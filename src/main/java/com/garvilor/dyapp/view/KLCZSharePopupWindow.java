/*
 * Pop-up share menu that dims the host Activity while open and shares a web page to WeChat chats
 * or Moments through the WeChat SDK. Callers set the title, content, detail URL and picture link
 * before the user taps. A share tap creates a fresh MLBitmapLoaderHandler, which gets either the
 * picture downloaded by MLProtoBase.GetRemoteBitmap or, when no link is set, an immediate failure
 * message. The handler builds the request in buildWeixinMsg, using the launcher icon when no
 * picture arrived, and sends it. Dimming starts in the constructor and is undone in onDismiss.
 */
package com.garvilor.dyapp.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class KLCZSharePopupWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {
    private static final String TAG = KLCZSharePopupWindow.class.getSimpleName();
    /**
     * Must be an Activity: the constructor casts the context, and backgroundAlpha needs its
     * window.
     */
    private Activity mContext;
    private View rootView;

    private final TextView mCancle;
    private final TextView mShareWeChat;
    private final TextView mShareWeChatMoments;

    /**
     * Created and registered with the app id in the constructor; every handler sends through this
     * instance.
     */
    private IWXAPI mWXApi;
    /**
     * Thumbnail edge in pixels; any source image is scaled to 150×150 whatever its aspect ratio.
     */
    private static final int THUMB_SIZE = 150;

    private String shareTitle;//分享标题
    private String shareContent;//分享内容
    private String shareDetailUrl;//分享的链接
    private String sharePicLink;//分享的图片

    public KLCZSharePopupWindow(final Context context) {
        super(context);
        // A non-Activity context throws ClassCastException here.
        this.mContext = (Activity) context;
        if (mWXApi == null) {
            mWXApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", false);
            mWXApi.registerApp("YOUR_WX_APP_ID");
        }
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.view_share_popup_window, null);
        this.setContentView(rootView);
        // PopupWindow needs a non-null background for outside touches to dismiss it on older
        // Android versions.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setOutsideTouchable(true);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setAnimationStyle(R.style.myPopWinTheme);
        // Dims the Activity when the popup is constructed, not when it is shown.
        backgroundAlpha(0.5f);

        mCancle = (TextView) rootView.findViewById(R.id.cancle);
        mShareWeChat = (TextView) rootView.findViewById(R.id.shareWeChat);
        mShareWeChatMoments = (TextView) rootView.findViewById(R.id.shareWeChatMoments);
        setOnClickListener();
    }

    /**
     * 设置点击监听事件
     **/
    private void setOnClickListener() {
        mShareWeChat.setOnClickListener(this);
        mShareWeChatMoments.setOnClickListener(this);
        mCancle.setOnClickListener(this);
        // The dismiss listener restores the Activity's brightness, so it has to cover every way of
        // closing, including outside touches.
        setOnDismissListener(this);
    }

    /**
     * 通过设置背景的透明度，使popupWindow背景的亮度变暗
     **/
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        // Window alpha 0.5 draws the Activity half transparent, which looks dimmed; 1 is fully
        // opaque.
        lp.alpha = bgAlpha;
        mContext.getWindow().setAttributes(lp);
    }

    /**
     * 处理点击事件
     **/
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.shareWeChat:
                KLCZLog.trace(TAG, "点击了分享给朋友的按钮");
                //向服务器发送请求下载图片
                sendDownLoadImgRequest(false);
                // The download carries on after dismiss, because the handler reads only the share
                // fields and mWXApi, not the popup's views.
                this.dismiss();
                break;
            case R.id.shareWeChatMoments:
                //向服务器发送请求下载图片
                sendDownLoadImgRequest(true);
                this.dismiss();
                break;
            case R.id.cancle:
                this.dismiss();
                break;
        }
    }

    /**
     * 向服务器发送请求下载图片
     *
     * @param isFriendTimeLine 要发送给朋友,true:朋友圈 false:微信联系人
     **/
    public void sendDownLoadImgRequest(boolean isFriendTimeLine) {
        // A new handler per tap keeps each request's chat or Moments flag separate; it binds to
        // the Looper of the thread running onClick.
        MLBitmapLoaderHandler mBitmapLoaderHandler = new MLBitmapLoaderHandler();
        mBitmapLoaderHandler.setFlag(isFriendTimeLine);
        if (TextUtils.isEmpty(sharePicLink)) {
            // With no picture link, the failure branch still runs asynchronously through the same
            // handler, so both paths share the default-icon fallback.
            mBitmapLoaderHandler.sendEmptyMessage(ProtoConst.MSG_BITMAP_FAILED);
        } else {
            MLProtoBase.GetRemoteBitmap(mBitmapLoaderHandler, sharePicLink);
        }
    }

    /**
     * 构建分享到微信的消息
     *
     * @param isTimeline true:分享到朋友圈  false:分享给微信好友
     **/
    private SendMessageToWX.Req buildWeixinMsg(final String url, final String title,
                                               String content, final Bitmap bmp, boolean isTimeline) {
        SendMessageToWX.Req wxReq = null;
        // Returns null when url or content is empty; title is not checked.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(content)) {
            KLCZLog.trace(TAG, "share to wx failed, url or content is empty");
            return wxReq;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        Bitmap thumbBmp = null;
        if (bmp == null) {
            Bitmap iconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
            // The launcher icon is the thumbnail whenever no downloaded picture is passed in.
            thumbBmp = Bitmap.createScaledBitmap(iconBitmap, THUMB_SIZE, THUMB_SIZE, true);
            iconBitmap.recycle();
        } else {
            thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        }
        msg.thumbData = KLCZCommonUtils.bmpToByteArray(thumbBmp, true);
        wxReq = new SendMessageToWX.Req();
        wxReq.transaction = buildTransaction("webpage");
        wxReq.message = msg;
        // WXSceneTimeline posts to Moments; WXSceneSession sends to a single chat.
        wxReq.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        return wxReq;
    }

    /**
     * 处理分享图片下载结果的Handler
     **/
    private class MLBitmapLoaderHandler extends Handler {
        /**
         * Holds the request most recently built by this handler.
         */
        SendMessageToWX.Req wxReq;

        /**
         * true targets Moments and false a chat; set right after construction, before any message
         * arrives.
         */
        private boolean flag;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // MSG_BITMAP_OK carries the Bitmap in msg.obj; any other what, including
                // MSG_BITMAP_FAILED, takes the default branch.
                case ProtoConst.MSG_BITMAP_OK:
                    KLCZLog.trace(TAG, "分享图片下载成功");
                    //成功
                    Bitmap bitmap = (Bitmap) msg.obj;
                    wxReq = buildWeixinMsg(shareDetailUrl, shareTitle, shareContent, bitmap, flag);
                    // The boolean from sendReq is only logged and never reaches the caller.
                    boolean wxRsp1 = mWXApi.sendReq(wxReq);
                    KLCZLog.trace(TAG, wxRsp1 ? "分享成功" : "分享失败");
                    break;
                default:
                    //失败则分享带默认图标分享
                    KLCZLog.trace(TAG, mContext.getString(R.string.server_download_headimage_err));
                    wxReq = buildWeixinMsg(shareDetailUrl, shareTitle, shareContent, null, flag);
                    boolean wxRsp2 = mWXApi.sendReq(wxReq);
                    KLCZLog.trace(TAG, wxRsp2 ? "分享成功" : "分享失败");
                    break;
            }
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }
    }

    /**
     * Appends the current millisecond time to the type, e.g. "webpage" at 1234 ms gives
     * "webpage1234"; a null type gives just the digits.
     */
    private String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setSharePicLink(String sharePicLink) {
        this.sharePicLink = sharePicLink;
    }

    public void setShareDetailUrl(String shareDetailUrl) {
        this.shareDetailUrl = shareDetailUrl;
    }

    /**
     * Runs on every dismissal, from a button or an outside touch, and undoes the constructor's
     * dimming.
     */
    @Override
    public void onDismiss() {
        backgroundAlpha(1f);
    }
}
