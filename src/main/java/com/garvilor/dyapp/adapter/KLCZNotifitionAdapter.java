/*
 * Binds notification messages to list rows and picks each row's icon, label and tap target from
 * the type string in MsgItem.mType ("1" to "4"). The adapter keeps its own list of the messages,
 * which setData replaces before it refreshes the list. For type "3", a tap opens either a web page
 * or the guide-remind screen. If that row's badge is showing, the tap also hides the badge, marks
 * the item read and sends a read-status request. That request goes through one MLMsgReadStatus
 * object created in the constructor, and its reply goes to an inner Handler that only logs.
 */
package com.garvilor.dyapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.activity.KLCZGuidesRemindActivity;
import com.garvilor.dyapp.activity.KLCZImportantNoticeActivity;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.data.MsgItem;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLMsgReadStatus;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.BadgeView;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.garvilor.dyapp.wxapi.WXPayEntryActivity;

import java.util.ArrayList;

/**
 * List adapter for notification messages. The type code in MsgItem.mType picks the icon and label,
 * and what a tap opens.
 */
public class KLCZNotifitionAdapter extends BaseAdapter {

    /**
     * Matched against mType with TextUtils.equals, so a null type matches none of them; a type
     * other than these four gets no icon, label or click set in getView.
     */
    private static final String IMPORTANTREMIND = "1";//1 重要提醒
    private static final String TOURNOTICE = "2";//2 导游提醒
    private static final String PLATFORMINFO = "3";//3 平台资讯
    private static final String UPDATEVERSION = "4";//4 版本升级



    public static final String TAG = KLCZNotifitionAdapter.class.getSimpleName();

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<MsgItem> msgItemArrayList;

    /**
     * One request object serves every row's tap, and its access token is read only once, when the
     * adapter is built.
     */
    private MLMsgReadStatus msgReadStatus;
    /**
     * A Handler built with no Looper argument attaches to the Looper of the thread that runs the
     * constructor, so replies run on that thread.
     */
    private MLMsgReadStatusHandler mMsgReadStatusHandler;

    private class MLMsgReadStatusHandler extends Handler {

        public MLMsgReadStatusHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // Every code other than MSG_RESP_OK takes the error branch, and its text comes from
            // LookupErrorMessages; both branches only log mRet and mMsg from the shared request
            // object.
            switch(msg.what) {
                case ProtoConst.MSG_RESP_OK:
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(msgReadStatus.mRet) + "\n" + "mMsg = " + msgReadStatus.mMsg);
                    break;
                default:
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(msgReadStatus.mRet) + "\n" + "mMsg = " + msgReadStatus.mMsg);
                    break;
            }
        }
    }

    public KLCZNotifitionAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.msgItemArrayList = new ArrayList<>();
        this.msgReadStatus = new MLMsgReadStatus();
        this.msgReadStatus.setAccessToken(KLCZConfig.getAccessToken());
        this.mMsgReadStatusHandler = new MLMsgReadStatusHandler();
    }

    /**
     * The given list's items are copied into the adapter's own list, so the caller's list can
     * change later without the adapter seeing it.
     */
    public KLCZNotifitionAdapter(Context context, ArrayList<MsgItem> msgItemList) {
        this(context);
        this.msgItemArrayList.clear();
        this.msgItemArrayList.addAll(msgItemList);
    }

    /**
     * ArrayList.addAll throws NullPointerException on a null list, so callers must pass an empty
     * list rather than null.
     */
    public void setData(ArrayList<MsgItem> msgItemList){
        this.msgItemArrayList.clear();
        this.msgItemArrayList.addAll(msgItemList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return msgItemArrayList.size();
    }

    @Override
    public MsgItem getItem(int position) {
        return msgItemArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the row position, so it changes whenever the list is replaced.
        return position;
    }

    class Holder{
        ImageView item_icon;
        TextView item_type;
        TextView item_title;
        TextView item_content;
        TextView item_date;
        BadgeView badgeView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MsgItem msgItem = getItem(position);
        final Holder holder;
        if(convertView == null){
            holder = new Holder();
            convertView = inflater.inflate(R.layout.item_notifition, null);
            holder.item_icon = (ImageView) convertView.findViewById(R.id.notifition_icon);
            holder.item_type = (TextView) convertView.findViewById(R.id.notifitionType);
            holder.item_title = (TextView) convertView.findViewById(R.id.title);
            holder.item_content = (TextView) convertView.findViewById(R.id.content);
            holder.item_date = (TextView) convertView.findViewById(R.id.notifitionDate);
            // The badge is found by the id bmapView in item_notifition.
            holder.badgeView = (BadgeView) convertView.findViewById(R.id.bmapView);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }

        // This runs on every bind because rows are recycled; a value of 1 shows the badge and any
        // other value hides it.
        if(msgItem.mReadStatus == 1){
            holder.badgeView.setVisibility(View.VISIBLE);
        }else {
            holder.badgeView.setVisibility(View.GONE);
        }

        // A recycled row drops the click of the row it showed before.
        convertView.setOnClickListener(null);
        if (TextUtils.equals(IMPORTANTREMIND,msgItem.mType)) {//重要提醒跳转回执页面
            holder.item_icon.setImageResource(R.mipmap.tz1_dy_16);
            holder.item_type.setText(context.getString(R.string.importantNotice));
            // The listener captures this bind's msgItem, so a row that is later rebound gets a new
            // listener pointing at its new item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, KLCZImportantNoticeActivity.class);
                    intent.putExtra("message",msgItem);
                    context.startActivity(intent);
                }
            });
        }else  if (TextUtils.equals(TOURNOTICE,msgItem.mType)) {//导游提醒直接跳转那卖提醒页面
            holder.item_icon.setImageResource(R.mipmap.tz1_dy_15);
            holder.item_type.setText(context.getString(R.string.guide_remind));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, KLCZGuidesRemindActivity.class);
                    intent.putExtra("message",msgItem);
                    context.startActivity(intent);
                }
            });
        }else  if (TextUtils.equals(PLATFORMINFO,msgItem.mType)) {
            holder.item_icon.setImageResource(R.mipmap.tz1_dy_17);
            holder.item_type.setText(context.getString(R.string.platformInfo));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null or empty mH5Url opens the guide-remind screen with the whole item;
                    // any other value opens WXPayEntryActivity with the URL under "WebUrl" and a
                    // back-style title bar.
                    if(TextUtils.isEmpty(msgItem.mH5Url)){
                        Intent intent = new Intent(context, KLCZGuidesRemindActivity.class);
                        intent.putExtra("message",msgItem);
                        context.startActivity(intent);
                    }else{
                        Intent intent = new Intent(context, WXPayEntryActivity.class);
                        intent.putExtra("WebUrl", msgItem.mH5Url);
                        intent.putExtra("showFlag", KLCZTitleBarView.TYPE_BACK);
                        context.startActivity(intent);
                    }
                    // Only a badged item triggers a request. The item is marked read too, so a
                    // repeat tap sends nothing more and a rebound row shows no badge.
                    if(msgItem.mReadStatus == 1){
                        msgItem.mReadStatus = 0;
                        holder.badgeView.setVisibility(View.GONE);
                        // The request carries the item's mId, and its result arrives in
                        // mMsgReadStatusHandler.
                        msgReadStatus.SendRequest(mMsgReadStatusHandler, msgItem.mId);
                    }
                }
            });
        }else  if (TextUtils.equals(UPDATEVERSION,msgItem.mType)) {
            holder.item_icon.setImageResource(R.mipmap.tz1_dy_17);
            holder.item_type.setText(context.getString(R.string.versionUpdate));
        }
        // The send time is shown with minute precision in 24-hour form, for example "yyyy-MM-dd
        // HH:mm" gives four-digit year, then month, day, hour and minute.
        holder.item_date.setText(MLProtoBase.ConvertLongDateToString(msgItem.mSendTime,"yyyy-MM-dd HH:mm"));
        // Title and content are set for every row, whatever its type.
        holder.item_title.setText(msgItem.mTitle);

        holder.item_content.setText(msgItem.mContent);


        return convertView;
    }


}
